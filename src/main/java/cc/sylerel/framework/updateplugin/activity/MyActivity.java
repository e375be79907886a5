/*
 * Screen that starts the plugin download when launched with the type extra "pluginUpdate", and
 * ignores the back key until the update manager allows it to close.
 */
package cc.sylerel.framework.updateplugin.activity;

import android.app.Activity;
import android.os.Bundle;

import cc.sylerel.framework.updateplugin.manager.PluginUpdateUIManager;

/**
 * 强制更新时显示插件下载进度的界面
 */
public class MyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Other launch types show the screen without starting any download.
        if ("pluginUpdate".equals(getIntent().getStringExtra("type"))) {
            PluginUpdateUIManager.INST().pluginDownload(this);
        }
    }

    @Override
    public void onBackPressed() {
        // 下载完成前不能关闭
        if (PluginUpdateUIManager.INST().canClose()) {
            super.onBackPressed();
        }
    }
}
