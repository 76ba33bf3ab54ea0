package com.belronor.android.framework.map.settings.geodata;

import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;

import java.util.Map;

/**
 * One geodata overlay definition of the map layers document: its id and the provider that serves
 * it, with the provider's parameters.
 */
public class GeoLayer {
    private String id;
    private String providerName;
    /**
     * Null until set; the map is kept as given.
     */
    private Map<String, String> parameters;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    /**
     * @return the provider named by the definition, or null when it names none
     */
    public ITilesDataProvider getProvider() {
        // The name is looked up again on every call. It is not checked when it is set.
        return providerName == null ? null : ITilesDataProvider.valueOf(providerName);
    }
}
