/*
 * Stores a device id in preferences and holds a parsed GatewayConfig, RequestParams and layer
 * tiles URL. The inner parser binds SAX listeners on the element it is given: the GatewayConfig is
 * filled in place as elements arrive, while the request parameters and tiles URL are staged in the
 * parser and copied over in its getName step. getRequestParams and getGatewayConfig expose the
 * parsed objects only while the layer manager's config reports traffic, and return null otherwise.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;

import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.util.gateway.GatewayConfig;
import com.belronor.android.framework.map.util.gateway.RequestParams;
import com.belronor.android.framework.map.util.gateway.RequestParamsBuilder;
import com.belronor.android.framework.map.util.gateway.RequestSettings;

import org.xml.sax.Attributes;

import com.sydania.news.R;
import app.map.util.Holder;

class InrixPreferences extends BasePreferenceStore implements RequestSettings {
    /**
     * Preference key read from a string resource; setUrl, clearDeviceId and getVersion all use it.
     */
    private final String deviceIdKey;
    private String layerTilesUrl;
    private RequestParams inrixConfig;
    private GatewayConfig inrixSettings;

    /**
     * A new parser is made on each createParser call, so its staged fields start null for every
     * parse.
     */
    private class InrixParser extends XmlElementHandler<String> {
        private String layerTilesUrl;
        private RequestParams tesseraConfig;

        private void parseInrix(Element settings) {
            Element inrix = settings.getChild("Inrix");
            inrix.setElementListener(new ElementListener() {
                @Override
                public void end() {
                }

                @Override
                public void start(Attributes attributes) {
                    // Created only if none exists yet, seeded from getGatewayConfig, which is null
                    // unless traffic is on; a later opening of the element keeps the existing
                    // object.
                    if (inrixSettings == null) {
                        inrixSettings = new GatewayConfig(getGatewayConfig());
                    }
                }
            });
            inrix.getChild("Domain").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    // Relies on start having run for the enclosing element, which creates
                    // inrixSettings before any child text arrives.
                    inrixSettings.setUrl(body);
                }
            });
            // Only one NAIPConfig child is bound, and it writes slot 0 of the app and account ids.
            parseNaipConfig(inrix.getChild("NAIPConfig"), 0);
        }

        private void parseNaipConfig(Element naip, final int index) {
            naip.getChild("MobileToken").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    inrixSettings.setAppId(index, body);
                }
            });
            naip.getChild("VendorID").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    inrixSettings.setAccountId(index, body);
                }
            });
        }

        private void parseLayerTiles(Element uiConfig) {
            uiConfig.getChild("LayerTilesURL").setTextElementListener(new TextElementListener() {
                @Override
                public void end(String body) {
                    // For a body of "tiles" the staged value becomes "tiles/en-us/".
                    layerTilesUrl = body + "/en-us/";
                }

                @Override
                public void start(Attributes attributes) {
                    // Cleared on each opening so a value from an earlier element is not kept.
                    layerTilesUrl = null;
                }
            });
        }

        private void parseTessera(Element maps) {
            final Element tessera = maps.getChild("Tessera");
            // The holder gives the anonymous listeners one shared, replaceable builder per opened
            // element.
            final Holder<RequestParamsBuilder> holder = new Holder<RequestParamsBuilder>();

            tessera.setElementListener(new ElementListener() {
                @Override
                public void end() {
                    // Publishes the finished parameters to the parser's staged field and drops the
                    // builder once built.
                    tesseraConfig = holder.value.build();
                    holder.value = null;
                }

                @Override
                public void start(Attributes attributes) {
                    tesseraConfig = null;
                    // Seeded from getRequestParams, which is null when traffic is off; child
                    // elements then set their fields on this builder.
                    holder.value = new RequestParamsBuilder(getRequestParams());
                }
            });

            tessera.getChild("Domain").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    holder.value.setAppId(body);
                }
            });

            tessera.getChild("Release").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    holder.value.setAccountId(body);
                }
            });

            tessera.getChild("Culture").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    holder.value.setRequestType(body);
                }
            });

            tessera.getChild("MemberID").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    holder.value.setUserAgent(body);
                }
            });

            tessera.getChild("MapID").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    holder.value.setLanguage(body);
                }
            });
        }

        /**
         * Commits the staged tiles URL and request parameters to the outer store; until this runs,
         * getRequestParams still returns the earlier values.
         */
        @Override
        public void getName() {
            InrixPreferences.this.layerTilesUrl = layerTilesUrl;
            inrixConfig = tesseraConfig;
        }

        @Override
        protected void parseElement(Element element) {
            // All three are bound to the same element, since this parser keeps the default root
            // element name.
            parseInrix(element);
            parseTessera(element);
            parseLayerTiles(element);
        }
    }

    InrixPreferences(Context context, LayerManager settings, SharedPreferences prefs) {
        super(context, settings, prefs);
        deviceIdKey = context.getString(R.string.inrix_device_id);
    }

    @Override
    public void setUrl(final String url) {
        // Writes only when no id is stored: a null or empty stored value lets the url be saved
        // under the device id key, and any other value leaves it unchanged.
        final String version = getVersion();
        if (TextUtils.isEmpty(version)) {
            prefs.edit().putString(deviceIdKey, url).apply();
        }
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams res = null;
        // Returned only when traffic is enabled in the layer manager config; otherwise null even
        // if parsed values exist.
        if (settings.getConfig().isTraffic()) {
            res = inrixConfig;
        }
        return res;
    }

    @Override
    public ElementParser createParser() {
        return new InrixParser();
    }

    // Clears the stored device id when the last reset is more than an hour old.
    @Override
    public boolean isOffline() {
        long updated = prefs.getLong("inrix_deviceid_millis", 0);
        // A missing timestamp reads as 0, so the first call ever reports outdated.
        boolean outdated = (System.currentTimeMillis() - updated) > 3600000L;
        if (outdated) {
            clearDeviceId();
            // Stamps the current time, so calls within the next hour return false.
            prefs.edit().putLong("inrix_deviceid_millis", System.currentTimeMillis()).apply();
        }
        return outdated;
    }

    void ensureConfig() {
        if (inrixConfig == null) {
            // Only replaces a null config, building one from an unseeded builder; an existing
            // config is kept.
            inrixConfig = new RequestParamsBuilder(null).build();
        }
    }

    public void clearDeviceId() {
        // Stores an empty string instead of removing the key; getVersion then returns it and
        // setUrl treats it as empty, so a later setUrl can store a value again.
        prefs.edit().putString(deviceIdKey, "").apply();
    }

    RequestParams getCachedConfig() {
        // Unlike getRequestParams, returns the value whatever the traffic flag says.
        return inrixConfig;
    }

    void setInrixSettings(GatewayConfig inrixSettings) {
        this.inrixSettings = inrixSettings;
    }

    void setConfig(RequestParams inrixConfig) {
        this.inrixConfig = inrixConfig;
    }

    @Override
    public String getVersion() {
        // Null when the key was never written.
        return prefs.getString(deviceIdKey, null);
    }

    @Override
    public GatewayConfig getGatewayConfig() {
        GatewayConfig res = null;
        if (settings.getConfig().isTraffic()) {
            res = inrixSettings;
        }
        return res;
    }
}
