/*
 * Immutable holder of the strings a gateway request carries. The constructor is package-private,
 * so code outside this package obtains instances through RequestParamsBuilder.
 */
package com.belronor.android.framework.map.util.gateway;

/**
 * Defines the gateway request parameters.
 */
public class RequestParams {
    private final String appId;
    private final String accountId;
    private final String requestType;
    private final String userAgent;
    private final String language;

    RequestParams(String appId, String accountId, String requestType, String userAgent, String language) {
        this.appId = appId;
        this.accountId = accountId;
        this.requestType = requestType;
        this.userAgent = userAgent;
        this.language = language;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getAppId() {
        return appId;
    }

    public String getLanguage() {
        return language;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getAccountId() {
        return accountId;
    }

}
