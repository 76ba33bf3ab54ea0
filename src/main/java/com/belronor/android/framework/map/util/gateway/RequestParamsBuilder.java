/*
 * Collects the request fields through chained setters, and build creates a RequestParams from
 * them. Starting from an existing RequestParams copies all its fields, so a caller can change one
 * field and build a new instance; a null argument starts with every field null.
 */
package com.belronor.android.framework.map.util.gateway;

public class RequestParamsBuilder {
    private String appId;
    private String accountId;
    private String requestType;
    private String userAgent;
    private String language;

    public RequestParamsBuilder(RequestParams p) {
        if (p != null) {
            setAppId(p.getAppId());
            setAccountId(p.getAccountId());
            setRequestType(p.getRequestType());
            setUserAgent(p.getUserAgent());
            setLanguage(p.getLanguage());
        }

    }

    /**
     * Each call creates a new instance from the current fields, so the builder can be changed and
     * built again.
     */
    public RequestParams build() {
        return new RequestParams(appId, accountId, requestType, userAgent, language);
    }

    public RequestParamsBuilder setRequestType(String requestType) {
        this.requestType = requestType;
        return this;
    }

    public RequestParamsBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public RequestParamsBuilder setLanguage(String language) {
        this.language = language;
        return this;
    }

    public RequestParamsBuilder setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public RequestParamsBuilder setAccountId(String accountId) {
        this.accountId = accountId;
        return this;
    }

}
