/*
 * Fixed path of the update package's partial file, inside the update download directory.
 */
package cc.sylerel.framework.updateplugin.inter;

import cc.sylerel.framework.updateplugin.core.BaseModule;

import java.io.File;

public interface Constant {

    /** 更新包下载的临时(断点)文件 */
    File TEMP_FILE = new File(BaseModule.getInstance().getDownloadBasePath(), "update.tmp");
}
