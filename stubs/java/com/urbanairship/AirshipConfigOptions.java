/*
 * Stand-in for the Urban Airship SDK's AirshipConfigOptions (no Urban Airship artifact is served
 * here): the app's credentials for takeOff, built with its Builder; the shared UAirship keeps
 * them. The sender and production switch are taken and dropped: nothing here reads them.
 */
package com.urbanairship;

public class AirshipConfigOptions {
    public final String productionAppKey;
    public final String productionAppSecret;

    private AirshipConfigOptions(Builder builder) {
        productionAppKey = builder.productionAppKey;
        productionAppSecret = builder.productionAppSecret;
    }

    public static class Builder {
        private String productionAppKey;
        private String productionAppSecret;

        public Builder setProductionAppKey(String appKey) {
            productionAppKey = appKey;
            return this;
        }

        public Builder setProductionAppSecret(String appSecret) {
            productionAppSecret = appSecret;
            return this;
        }

        public Builder setGcmSender(String sender) {
            return this;
        }

        public Builder setInProduction(boolean inProduction) {
            return this;
        }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions(this);
        }
    }
}
