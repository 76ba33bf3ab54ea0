/*
 * Registers SAX element listeners that turn a layer-definitions XML tree into two maps keyed by
 * id: layers from WSILayerDefinitions/Layer and overlays from WSIOverlayDefinitions/Overlay. Each
 * definitions element creates a fresh map when it starts and hands it to the shared
 * LayerDefinitionStore when it ends. Nested listeners share state through Holder objects. Layer or
 * Overlay start creates the current object, and DataProvider start sets its provider. Parameters
 * collects a StringMap, and each Parameter adds one name/value entry to it. The end events attach
 * the parameters and store the object. The holders depend on SAX's strict start/end nesting, so a
 * child listener runs only while its parent's value is set.
 */
package com.belronor.android.framework.map;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;

import app.map.util.Holder;
import com.belronor.android.framework.map.overlay.dataprovider.DataProviderType;
import com.belronor.android.framework.map.settings.geodata.GeoLayer;
import com.belronor.android.framework.map.util.StringMap;
import com.belronor.android.framework.map.radar.LayerDataSource;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

class LayerDefinitionsParser extends XmlElementHandler<String> {
    private final LayerDefinitionStore layerStore;

    public LayerDefinitionsParser(LayerDefinitionStore layerStore) {
        this.layerStore = layerStore;
    }

    /**
     * The current layer lives in a Holder because the anonymous listeners need a final reference
     * while the object changes for each Layer element.
     */
    private void parseLayers(Element parent, final Holder<Map<String, LayerDataSource>> layers) {
        final Element layersElement = parent.getChild("Layer");
        final Holder<LayerDataSource> layer = new Holder<LayerDataSource>();
        // Parsing layer definition components
        layersElement.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                layer.value = new LayerDataSource();
                // The id comes from the un-namespaced id attribute; if the attribute is missing,
                // the id is null and the layer is stored under the null key.
                layer.value.setId(attributes.getValue("", "id"));
            }

            // A later Layer with the same id replaces the earlier one in the map.
            @Override
            public void end() {
                (layers.value).put(layer.value.getId(), layer.value);
                // Cleared so that events after this Layer closes cannot change the finished layer.
                layer.value = null;
            }
        });
        // Parsing data provider components
        final Element layersProviderElement = layersElement
                .getChild("DataProvider");
        layersProviderElement.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                DataProviderType type = DataProviderType.fromTypeName(attributes.getValue("",
                        "type"));
                // An unrecognised type name leaves the layer's provider unset.
                if (DataProviderType.UNKNOWN != type) {
                    layer.value.setProvider(type.getProvider());
                }
            }

            @Override
            public void end() {
            }
        });
        // Parsing layer parameters components
        Element parametersRoot = layersProviderElement
                .getChild("Parameters");
        // A new StringMap is made for each Parameters element, so a second Parameters block inside
        // one provider replaces the earlier map on the layer instead of merging with it.
        final Holder<Map<String, String>> paramsHolder = new Holder<Map<String, String>>();
        parametersRoot.setElementListener(new ElementListener() {
                    @Override
                    public void end() {
                        layer.value.setParameters(paramsHolder.value);
                        paramsHolder.value = null;
                    }

                    @Override
                    public void start(Attributes attributes) {
                        paramsHolder.value = new StringMap();
                    }
                });
        Element paramElement = parametersRoot.getChild("Parameter");
        paramElement.setTextElementListener(new TextElementListener() {
            // The name is kept from start to end of one Parameter element; Parameter elements do
            // not nest, so one field is enough.
            private String paramName;

            @Override
            public void start(Attributes attributes) {
                paramName = attributes.getValue("", "name");
            }

            @Override
            public void end(String parameterString) {
                // empty parameter values are stored as null
                (paramsHolder.value).put(paramName,
                        TextUtils.isEmpty(parameterString) ? null
                                : parameterString);
                // clean objects.
                paramName = null;
            }
        });
    }

    /**
     * Hooks the layer block so that its map is built only between the open and close tags of
     * WSILayerDefinitions.
     */
    private void parseLayerDefinitions(Element parent) {
        Element defsElement = parent.getChild("WSILayerDefinitions");
        final Holder<Map<String, LayerDataSource>> layers = new Holder<Map<String, LayerDataSource>>();

        defsElement.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                layers.value = new HashMap<String, LayerDataSource>();
            }

            @Override
            public void end() {
                // The store receives the map only when the element closes, so setLayers is not
                // called for a block that never closes.
                layerStore.setLayers(layers.value);
                layers.value = null;
            }
        });
        // The child paths are registered under defsElement, so only Layer elements inside
        // WSILayerDefinitions are matched.
        parseLayers(defsElement, layers);
    }

    /**
     * Works like parseLayers but builds GeoLayer objects and records the provider's name rather
     * than a provider instance.
     */
    private void parseOverlays(Element parent, final Holder<Map<String, GeoLayer>> overlays) {
        final Element overlaysElement = parent.getChild("Overlay");
        final Holder<GeoLayer> overlay = new Holder<GeoLayer>();
        // Parsing overlay layer definition components
        overlaysElement.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                overlay.value = new GeoLayer();
                overlay.value.setId(attributes.getValue("", "id"));
            }

            @Override
            public void end() {
                (overlays.value).put(overlay.value.getId(), overlay.value);
                overlay.value = null;
            }
        });
        // Parsing data provider components
        final Element overlaysProviderElement = overlaysElement.getChild("DataProvider");
        overlaysProviderElement.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                DataProviderType type = DataProviderType.fromTypeName(attributes.getValue("",
                        "type"));
                if (DataProviderType.UNKNOWN != type) {
                    // Overlays keep only the provider name; an unknown type leaves the name unset.
                    overlay.value.setProviderName(type.getProviderName());
                }
            }

            @Override
            public void end() {
            }
        });
        // Parsing overlay parameters components
        Element parametersRoot = overlaysProviderElement
                .getChild("Parameters");
        final Holder<Map<String, String>> paramsHolder = new Holder<Map<String, String>>();
        parametersRoot.setElementListener(new ElementListener() {
                    @Override
                    public void end() {
                        overlay.value.setParameters(paramsHolder.value);
                        paramsHolder.value = null;
                    }

                    @Override
                    public void start(Attributes attributes) {
                        paramsHolder.value = new StringMap();
                    }
                });
        Element paramElement = parametersRoot.getChild("Parameter");
        paramElement.setTextElementListener(new TextElementListener() {
            private String paramName;

            @Override
            public void start(Attributes attributes) {
                paramName = attributes.getValue("", "name");
            }

            @Override
            public void end(String parameterString) {
                // empty parameter values are stored as null
                (paramsHolder.value).put(paramName,
                        TextUtils.isEmpty(parameterString) ? null
                                : parameterString);
                // clean objects.
                paramName = null;
            }
        });
    }

    /**
     * The overlay counterpart of parseLayerDefinitions, handing its map to setOverlays.
     */
    private void parseOverlayDefinitions(Element parent) {
        Element defsElement = parent.getChild("WSIOverlayDefinitions");
        final Holder<Map<String, GeoLayer>> overlays = new Holder<Map<String, GeoLayer>>();

        defsElement.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                overlays.value = new HashMap<String, GeoLayer>();
            }

            @Override
            public void end() {
                layerStore.setOverlays(overlays.value);
                overlays.value = null;
            }
        });
        parseOverlays(defsElement, overlays);
    }

    @Override
    protected void parseElement(Element rootElement) {
        parseLayerDefinitions(rootElement);
        // Both hook distinct children of the same root, so each map is filled as its element
        // appears in the document, whichever comes first.
        parseOverlayDefinitions(rootElement);
    }
}
