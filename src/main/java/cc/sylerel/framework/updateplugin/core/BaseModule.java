/*
 * Process-wide singleton that holds the update screen's handler and resolves the directory where
 * update packages are saved.
 */
package cc.sylerel.framework.updateplugin.core;

import android.os.Handler;

import cc.sylerel.framework.updateplugin.utils.ToolsUtils;

/**
 * 更新模块的公共部分
 */
public class BaseModule {

    /** 更新界面的处理者, 由界面设置; 收到下载状态消息 (0 失败, 1 进度, 2 暂停, 3 完成, 5 地址错误, 6 大小未知) */
    public static Handler mainHandler;

    private static final BaseModule INSTANCE = new BaseModule();

    private BaseModule() {
    }

    public static BaseModule getInstance() {
        return INSTANCE;
    }

    /** 更新包的保存目录 */
    public String getDownloadBasePath() {
        // Resolved again on each call, and the directory is created if it is absent.
        return ToolsUtils.getDownloadBaseDir("update").getAbsolutePath();
    }
}
