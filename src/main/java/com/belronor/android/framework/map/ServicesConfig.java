/*
 * Preference store that serves a service id and URL as a LabelSource title and subtitle, filled
 * from XML by its inner parser. The parser collects ServicesURL, XMLService/ServiceID and
 * XMLService/UseShortPhrase into its own fields as the listeners fire. getName then copies all
 * three onto the outer object.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.TextElementListener;

import app.map.util.TextParser;
import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.label.LabelSource;

import org.xml.sax.Attributes;

class ServicesConfig extends BasePreferenceStore implements LabelSource {
    private String serviceId;
    private String servicesUrl;
    private boolean useShortPhrase;

    ServicesConfig(Context context, LayerManager accessor, SharedPreferences preferences) {
        super(context, accessor, preferences);
    }

    @Override
    public ElementParser createParser() {
        return new ServicesConfigParser();
    }

    @Override
    public String getTitle() {
        return serviceId;
    }

    @Override
    public String getSubtitle() {
        return servicesUrl;
    }

    /**
     * These fields shadow the outer store's fields; their values reach the outer store only when
     * getName runs.
     */
    protected class ServicesConfigParser extends XmlElementHandler<String> {
        private String serviceId;
        private String servicesUrl;
        private boolean useShortPhrase;

        private void parseServices(Element root) {
            Element services = root.getChild("ServicesURL");
            services.setTextElementListener(new TextElementListener() {
                @Override
                public void start(Attributes attributes) {
                    servicesUrl = null;
                }

                // The suffix is appended to whatever text is read; for example, "base" becomes
                // "base/200904-01/".
                @Override
                public void end(String value) {
                    // append XML service specific path to Services URL
                    servicesUrl = value + "/200904-01/";
                }
            });
            Element xmlService = root.getChild("XMLService");
            Element serviceIdElem = xmlService.getChild("ServiceID");
            serviceIdElem.setTextElementListener(new TextElementListener() {
                @Override
                public void start(Attributes attributes) {
                    serviceId = null;
                }

                @Override
                public void end(String value) {
                    serviceId = value;
                }
            });
            // Starting the element resets the flag to false, so it defaults to false until the
            // text is parsed.
            Element usePhraseElem = xmlService.getChild("UseShortPhrase");
            usePhraseElem.setTextElementListener(new TextElementListener() {
                @Override
                public void start(Attributes attributes) {
                    useShortPhrase = false;
                }

                @Override
                public void end(String value) {
                    useShortPhrase = TextParser.parseBoolean(value);
                }
            });
        }

        /**
         * Until this runs, getTitle and getSubtitle return the earlier values, which are null
         * before the first copy.
         */
        @Override
        public void getName() {
            ServicesConfig.this.serviceId = serviceId;
            ServicesConfig.this.servicesUrl = servicesUrl;
            ServicesConfig.this.useShortPhrase = useShortPhrase;
        }

        @Override
        protected void parseElement(Element root) {
            parseServices(root);
        }
    }
}
