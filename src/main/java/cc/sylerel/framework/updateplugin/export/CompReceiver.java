/*
 * Receives a tap on the completion notification and passes the file named by the intent's entity
 * to the system installer.
 */
package cc.sylerel.framework.updateplugin.export;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cc.sylerel.framework.updateplugin.entity.DownloadEntity;
import cc.sylerel.framework.updateplugin.utils.ToolsUtils;

/**
 * 点击下载完成通知: 安装下载的文件
 */
public class CompReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadEntity entity = (DownloadEntity) intent.getSerializableExtra("DownloadEntity");
        // An intent without the entity extra is ignored silently.
        if (entity != null) {
            ToolsUtils.installPackage(entity.getTargetApkFile());
        }
    }
}
