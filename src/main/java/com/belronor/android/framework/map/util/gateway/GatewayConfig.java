/*
 * Holds a gateway URL and a one-slot array of endpoint credentials, with a selected index choosing
 * which endpoint the app ID and account ID getters read. The copy constructor copies the URL and
 * the endpoint references, and a null source fills in defaults instead.
 */
package com.belronor.android.framework.map.util.gateway;

/**
 * Defines the gateway configuration.
 */
public class GatewayConfig {

    /**
     * Non-static inner class, so each Endpoint keeps a reference to the GatewayConfig that created
     * it.
     */
    public class Endpoint {
        public String appId;
        public String accountId;
    }

    private int selectedIndex = 0;
    private String url;
    /**
     * One slot, so index 0 is the only valid index for the setters and for setSelectedIndex; any
     * other index throws ArrayIndexOutOfBoundsException when used.
     */
    private final Endpoint[] endpoints = new Endpoint[1];

    public GatewayConfig(GatewayConfig other) {
        if (other != null) {
            url = other.url;
            // Copies references, so the copy shares Endpoint objects with the source, and setAppId
            // on one changes both. selectedIndex is not copied and starts at 0.
            System.arraycopy(other.endpoints, 0, endpoints, 0, endpoints.length);
        } else {
            setDefaults();
        }
    }

    private void setDefaults() {
        url = "http://na-api.mobile.inrix.com/MobileGateway/Mobile.ashx";
        // The endpoint must exist before setAppId and setAccountId write to it.
        endpoints[0] = new Endpoint();
        setAppId(0, "YOUR_APP_ID");
        setAccountId(0, "YOUR_ACCOUNT_ID");
    }

    public String getUrl() {
        return url;
    }

    public String getAppId() {
        return endpoints[selectedIndex].appId;
    }

    public String getAccountId() {
        return endpoints[selectedIndex].accountId;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public GatewayConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public GatewayConfig setAppId(int i, String appId) {
        endpoints[i].appId = appId;
        return this;
    }

    public GatewayConfig setAccountId(int i, String accountId) {
        endpoints[i].accountId = accountId;
        return this;
    }
}
