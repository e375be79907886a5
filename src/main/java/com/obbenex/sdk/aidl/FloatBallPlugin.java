/*
 * Forwards float-ball commands to the binder AidlManager holds for "AkSDK_FloatBall", caching it
 * in mFloatBallIPublic. The constructor tries the lookup once, when the singleton is created; each
 * method retries it only while the cache is null, so an early miss is repaired on a later call.
 * Once cached, the proxy is kept even if AidlManager later rebinds or clears that plugin. Any
 * exception, including one from the remote call, is printed and swallowed.
 */
package com.obbenex.sdk.aidl;

import cc.sylerel.IPublic;

public class FloatBallPlugin {
    private static final FloatBallPlugin INSTANCE = new FloatBallPlugin();

    private IPublic mFloatBallIPublic = null;

    private FloatBallPlugin() {
        this.initFloatBallIPlugin();
    }

    public static FloatBallPlugin getInstance() {
        return INSTANCE;
    }

    private void initFloatBallIPlugin() {
        this.mFloatBallIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_FloatBall");
    }

    public void closeFloat() {
        try {
            if (this.mFloatBallIPublic == null) {
                // Looked up again on each call until a binder is found.
                this.initFloatBallIPlugin();
            }

            // Still null means the plugin is not bound yet; the command is dropped, not queued.
            if (this.mFloatBallIPublic != null) {
                this.mFloatBallIPublic.closeFloat();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void floatPause() {
        try {
            if (this.mFloatBallIPublic == null) {
                this.initFloatBallIPlugin();
            }

            if (this.mFloatBallIPublic != null) {
                this.mFloatBallIPublic.floatPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void floatStart() {
        try {
            if (this.mFloatBallIPublic == null) {
                this.initFloatBallIPlugin();
            }

            if (this.mFloatBallIPublic != null) {
                this.mFloatBallIPublic.floatStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void initFloatBall() {
        try {
            if (this.mFloatBallIPublic == null) {
                this.initFloatBallIPlugin();
            }

            if (this.mFloatBallIPublic != null) {
                this.mFloatBallIPublic.initFloatBall();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showFloatBall() {
        try {
            if (this.mFloatBallIPublic == null) {
                this.initFloatBallIPlugin();
            }

            if (this.mFloatBallIPublic != null) {
                this.mFloatBallIPublic.showFloatBall();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
