/*
 * Stand-in for the Urban Airship SDK's AirshipConfigOptions (no Urban Airship artifact is served
 * here): the app's credentials for takeOff, built with its Builder; the shared UAirship keeps
 * them.
 */
package com.urbanairship;

public class AirshipConfigOptions {
    public final String productionAppKey;
    public final String productionAppSecret;
    public final String gcmSender;
    public final boolean inProduction;

    private AirshipConfigOptions(Builder builder) {
        productionAppKey = builder.productionAppKey;
        productionAppSecret = builder.productionAppSecret;
        gcmSender = builder.gcmSender;
        inProduction = builder.inProduction;
    }

    public static class Builder {
        private String productionAppKey;
        private String productionAppSecret;
        private String gcmSender;
        private boolean inProduction;

        public Builder setProductionAppKey(String appKey) {
            productionAppKey = appKey;
            return this;
        }

        public Builder setProductionAppSecret(String appSecret) {
            productionAppSecret = appSecret;
            return this;
        }

        public Builder setGcmSender(String sender) {
            gcmSender = sender;
            return this;
        }

        public Builder setInProduction(boolean inProduction) {
            this.inProduction = inProduction;
            return this;
        }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions(this);
        }
    }
}
