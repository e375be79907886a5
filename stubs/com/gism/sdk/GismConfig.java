// Stand-in for the UC Gism attribution SDK's GismConfig: keeps what its builder was told.
package com.gism.sdk;

import android.content.Context;

public class GismConfig {
    public final Context context;
    public final String appID;
    public final String appName;
    public final String appChannel;

    private GismConfig(Builder builder) {
        context = builder.context;
        appID = builder.appID;
        appName = builder.appName;
        appChannel = builder.appChannel;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String appID;
        private String appName;
        private String appChannel;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder appID(String appID) {
            this.appID = appID;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder appChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public GismConfig build() {
            return new GismConfig(this);
        }
    }
}
