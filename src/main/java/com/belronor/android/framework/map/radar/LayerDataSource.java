/*
 * Holds a tiles data provider, an ID and a parameter map, and derives the source's name,
 * description and availability by passing the parameters to the provider's aggregator. Equality
 * and hashing use only the ID and parameters, so two sources that differ only by provider compare
 * equal.
 */
package com.belronor.android.framework.map.radar;

import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;

import java.util.Map;

public class LayerDataSource {

    ITilesDataProvider provider;

    String id;

    private Map<String, String> parameters;

    public ITilesDataProvider getProvider() {
        return provider;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    /**
     * Null when no provider is set; otherwise whatever the aggregator derives from the parameters,
     * which may itself be null.
     */
    public String getName() {
        String ret = null;
        ITilesDataProvider dp = provider;
        if (dp != null) {
            Map<String, String> processedParameters = parameters;
            ret = dp.getAggregator().getName(processedParameters);
        }

        return ret;
    }

    public String getId() {
        return id;
    }

    /**
     * Same lookup as getName but through the aggregator's description; null when no provider is
     * set.
     */
    public String getDescription() {
        String r = null;

        if (provider != null) {
            r = provider.getAggregator().getDescription(parameters);
        }

        return r;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        LayerDataSource other = (LayerDataSource) obj;

        if (parameters == null) {
            if (other.parameters != null)
                return false;
        } else if (!parameters.equals(other.parameters))
            return false;

        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;

        return true;
    }

    /**
     * True only when a provider is set, it reports ready, and its aggregator yields a non-null
     * name for the parameters; a ready provider whose aggregator returns null for these parameters
     * gives false.
     */
    public boolean isAvailable() {
        boolean ret = false;

        if (provider != null) {
            if (provider.isReady()) {
                Map<String, String> processedParameters = parameters;
                String value = provider.getAggregator().getName(processedParameters);

                if (value != null) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    public void setProvider(ITilesDataProvider provider) {
        this.provider = provider;
    }

    /**
     * The map is stored as given, so later changes the caller makes to it also change the name,
     * description, equality and hash of this source.
     */
    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((parameters == null) ? 0 : parameters.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /**
     * The ID is part of equals and hashCode, so change it only while the source is not held in a
     * hash-based collection.
     */
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()
                + " [id = " + id
                + "; dataProvider = " + provider
                + "; dataProviderParameters = " + parameters
                + "]";
    }
}
