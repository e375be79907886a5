package com.obbenex.sdk.activity;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import cc.sylerel.framework.util.ResourcesUtil;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.adapter.QuickAccountInfoAdapter;

/**
 * The saved platform accounts (name, password, last server and role), shown to a partner's
 * player whose login moved to the platform's own; ProxyChangeDkmPlugin opens it once.
 */
public class DkmQuickAccountInfoPage extends DkmBaseDialogAct {

    /**
     * Built in the constructor, so the list holds DKMPlatform's accounts as they are when the page
     * is made. An account saved later shows only in a new page.
     */
    public DkmQuickAccountInfoPage(Context context) {
        super(context);
        setContentView(ResourcesUtil.getLayoutId(context, "dkm_quick_account_info_page"));
        ListView list = (ListView) findViewById(ResourcesUtil.getViewID(context, "dkm_quick_account_info_list"));
        list.setAdapter(new QuickAccountInfoAdapter(context, DKMPlatform.getInstance().getmAllUsers()));
        findViewById(ResourcesUtil.getViewID(context, "dkm_quick_account_info_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
