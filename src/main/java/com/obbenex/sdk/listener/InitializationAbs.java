/*
 * Links a Context to a broadcast receiver that calls onInitConnectorSuccess when an intent with
 * action dkmsdk.action.initialization arrives. Subclasses supply that callback and
 * onInitConnectorFailure, which this class never calls. onCreateAbs registers and onDestroyAbs
 * unregisters, so the two are paired on the same instance.
 */
package com.obbenex.sdk.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class InitializationAbs {

    private Context mContext;
    public BroadcastReceiver mInitListener = null;

    public InitializationAbs(Context context) {
        this.mContext = context;
    }


    public void onCreateAbs() {

        registerInitListener();
    }


    public void onDestroyAbs() {
        unregisterInitListener();
    }

    public abstract void onInitConnectorSuccess();

    public abstract void onInitConnectorFailure();

    protected void registerInitListener() {

        // The receiver object is built once and reused, but registerReceiver runs on every call,
        // so each register is expected to be matched by one unregister.
        if (mInitListener == null) {
            mInitListener = new BroadcastReceiver() {
                @Override

                public void onReceive(final Context context, final Intent intent) {
                    String action = intent.getAction();
                    if ("dkmsdk.action.initialization".equals(action)) {
                        onInitConnectorSuccess();
                    }
                }
            };
        }
        mContext.registerReceiver(mInitListener, new IntentFilter("dkmsdk.action.initialization"));
    }

    protected void unregisterInitListener() {
        if (mInitListener != null) {
            mContext.unregisterReceiver(mInitListener);
            // Clearing the field lets a later register build a fresh receiver and makes a second
            // unregister do nothing.
            mInitListener = null;
        }
    }
}
