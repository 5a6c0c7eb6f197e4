/*
 * Settings for Monetize.init, filled through the fluent Builder. The constructor copies the
 * builder's fields, so later changes to the builder do not reach a built config. Unset fields keep
 * Java defaults: null strings and false flags.
 */
package com.tapdb.monetize;

public class MonetizeConfig {
    /**
     * Passed by Monetize to each RewardedVideoAd it creates.
     */
    public final String appId;
    /**
     * Sent as appName in RewardUtils.baseParams; the key is left out while no config exists.
     */
    public final String appName;
    public final boolean useTextureView;
    /**
     * Copied to Logger.debugEnabled by Monetize.init.
     */
    public final boolean debug;

    public MonetizeConfig(Builder builder) {
        this.appId = builder.appId;
        this.appName = builder.appName;
        this.useTextureView = builder.useTextureView;
        this.debug = builder.debug;
    }

    public static class Builder {
        public String appId;
        public String appName;
        public boolean useTextureView;
        public boolean debug;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        /**
         * false plays the video on a SurfaceView, true on a TextureView.
         */
        public Builder useTextureView(boolean useTextureView) {
            // Passed as is to each RewardedVideoAd that Monetize creates.
            this.useTextureView = useTextureView;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public MonetizeConfig build() {
            return new MonetizeConfig(this);
        }
    }
}
