/*
 * Click listener for the update screen's close button, given the clicked view.
 */
package cc.sylerel.framework.updateplugin.inter;

import android.view.View;

/**
 * 更新界面关闭按钮的点击回调
 */
public interface ICloseViewCallback {

    void onClick(View v);
}
