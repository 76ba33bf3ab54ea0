/*
 * Gives access to gateway request settings: URL, request parameters, offline state, version and
 * gateway configuration.
 */
package com.belronor.android.framework.map.util.gateway;

import com.belronor.android.framework.map.util.Layer;

public interface RequestSettings extends Layer {

    public void setUrl(String url);

    public RequestParams getRequestParams();

    public boolean isOffline();

    public String getVersion();

    public GatewayConfig getGatewayConfig();
}
