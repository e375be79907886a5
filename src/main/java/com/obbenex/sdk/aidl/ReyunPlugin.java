/*
 * Gives host code typed entry points for the REYUN plugin: each method fetches that binder by name
 * and forwards its arguments unchanged to the IPublic method of the same name. Nothing is
 * validated or converted here; null strings and any float values go through as given. Any
 * exception from the lookup or the remote call is printed and dropped, and a call made while no
 * binder is held is lost rather than queued. The field keeps only the latest lookup and is read
 * nowhere else.
 */
package com.obbenex.sdk.aidl;

import cc.sylerel.IPublic;

/**
 * Each call reads the binder AidlManager holds for "AkSDK_REYUN" at that moment; until
 * AidlManager.initReYun() has bound it, every method does nothing.
 */
public class ReyunPlugin {
    /**
     * Eager singleton; its only field is overwritten on every call.
     */
    private static final ReyunPlugin INSTANCE = new ReyunPlugin();

    private IPublic mReyunIPublic = null;

    private ReyunPlugin() {
    }

    public static ReyunPlugin getInstance() {
        return INSTANCE;
    }

    public void exitSdk() {
        try {
            // Looked up again on each call, so a binder replaced by AidlManager is used from the
            // next call on.
            this.mReyunIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_REYUN");
            if (this.mReyunIPublic != null) {
                // Only forwards the call; this class does not clear its field or change
                // AidlManager's registry.
                this.mReyunIPublic.exitSdk();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void initWithKeyAndChannelId(String appkey, String channelId) {
        try {
            this.mReyunIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_REYUN");
            if (this.mReyunIPublic != null) {
                // Key and channel id are handed over as strings; this class keeps no copy of them.
                this.mReyunIPublic.initWithKeyAndChannelId(appkey, channelId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onLoginBtn(String data) {
        try {
            this.mReyunIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_REYUN");
            if (this.mReyunIPublic != null) {
                this.mReyunIPublic.onLoginBtn(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onLoginInter(String data) {
        try {
            this.mReyunIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_REYUN");
            if (this.mReyunIPublic != null) {
                this.mReyunIPublic.onLoginInter(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onRegisterBtn(String data) {
        try {
            this.mReyunIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_REYUN");
            if (this.mReyunIPublic != null) {
                this.mReyunIPublic.onRegisterBtn(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onRegisterInter(String data) {
        try {
            this.mReyunIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_REYUN");
            if (this.mReyunIPublic != null) {
                this.mReyunIPublic.onRegisterInter(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setEvent(String data) {
        try {
            this.mReyunIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_REYUN");
            if (this.mReyunIPublic != null) {
                // data is passed through as one string; any structure inside it is up to the
                // caller and the plugin.
                this.mReyunIPublic.setEvent(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setGameEvent(String package_id, String event) {
        try {
            this.mReyunIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_REYUN");
            if (this.mReyunIPublic != null) {
                // Both are strings, so the compiler cannot catch them being swapped; they go out
                // as package_id, then event.
                this.mReyunIPublic.setGameEvent(package_id, event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setGamePayment(String paymentType, String transactionId, String type, String amount, String currencyType, float currencyAmount, float virtualCurrencyAmount, String iapName, int iapCount) {
        try {
            this.mReyunIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_REYUN");
            if (this.mReyunIPublic != null) {
                // Nine arguments in declared order; amount is a String while currencyAmount and
                // virtualCurrencyAmount are floats, and none is converted into another.
                this.mReyunIPublic.setGamePayment(paymentType, transactionId, type, amount, currencyType, currencyAmount, virtualCurrencyAmount, iapName, iapCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setGamePaymentStart(String paymentType, String transactionId, String type, String amount, String currencyType, float currencyAmount, float virtualCurrencyAmount, String iapName, int iapCount) {
        try {
            this.mReyunIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_REYUN");
            if (this.mReyunIPublic != null) {
                // Same nine arguments as setGamePayment, in the same order, so both calls can be
                // given identical values.
                this.mReyunIPublic.setGamePaymentStart(paymentType, transactionId, type, amount, currencyType, currencyAmount, virtualCurrencyAmount, iapName, iapCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setLoginSuccessBusiness(String aid) {
        try {
            this.mReyunIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_REYUN");
            if (this.mReyunIPublic != null) {
                // aid goes out as given; null is not filtered.
                this.mReyunIPublic.setLoginSuccessBusiness(aid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setPayment(String transactionId, String iapName, String paymentType, float currencyAmount) {
        try {
            this.mReyunIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_REYUN");
            if (this.mReyunIPublic != null) {
                // currencyAmount is a float, so amounts are carried at float precision.
                this.mReyunIPublic.setPayment(transactionId, iapName, paymentType, currencyAmount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setPaymentStart(String transactionId, String iapName, String paymentType, float currencyAmount) {
        try {
            this.mReyunIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_REYUN");
            if (this.mReyunIPublic != null) {
                // Same shape as setPayment, forwarded the same way.
                this.mReyunIPublic.setPaymentStart(transactionId, iapName, paymentType, currencyAmount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setRegisterWithAccountID(String aid) {
        try {
            this.mReyunIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_REYUN");
            if (this.mReyunIPublic != null) {
                // As with setLoginSuccessBusiness, aid is forwarded unchecked.
                this.mReyunIPublic.setRegisterWithAccountID(aid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
