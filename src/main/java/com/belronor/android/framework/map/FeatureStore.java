/*
 * Keeps a map from feature name to Option, built from a "Features" XML element, and answers
 * whether a feature is enabled. The parser sets SAX listeners for top-level Feature elements and
 * for IAPFeatureGroup elements with nested Feature children. onAttributes starts a new map, the
 * listeners add entries to it, and getName puts the finished map into the atomic reference in one
 * step. Readers therefore see either the old map or the new one whole. Until a parse finishes, the
 * map is empty and every lookup reports disabled.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.TextElementListener;

import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.util.option.FeatureChecker;
import com.belronor.android.framework.map.util.option.Option;
import com.belronor.android.framework.map.util.option.OptionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.xml.sax.Attributes;

/*package*/
class FeatureStore extends BasePreferenceStore implements FeatureChecker {

  /**
   * The parser replaces this as a whole instead of changing a map that readers may be using.
   */
  private final AtomicReference<Map<String, Option>> features = new AtomicReference<>();

  /*package*/
  FeatureStore(final Context context, final LayerManager mapHelper,
      final SharedPreferences prefs) {
    super(context, mapHelper, prefs);
    features.set(new HashMap<String, Option>(0));
  }

  @Override
  public ElementParser createParser() {
    return new FeatureParser();
  }

  @Override
  public boolean isFeatureEnabled(final String featureName) {
    final Option o = features.get().get(featureName);
    // Unknown names, and names with no parsed option, count as disabled.
    return o != null ? o.isEnabled() : false;
  }

  private class FeatureParser extends XmlElementHandler<String> {
    private Map<String, Option> parsedFeatures;

    @Override
    protected String getElementName() {
      return "Features";
    }

    @Override
    protected void parseElement(final Element root) {
      parseFeatures(root);
    }

    @Override
    protected void onAttributes(final Attributes attrs) {
      // parsedFeatures is null until this runs, so the element listeners depend on it being called
      // before any Feature ends.
      parsedFeatures = new HashMap<>();
    }

    @Override
    public void getName() {
      // Publishes the parsed map, which then replaces all earlier features at once.
      features.set(parsedFeatures);
    }

    private void parseFeatureGroups(final Element root) {
      final Element e = root.getChild("IAPFeatureGroup");
      // One list is shared by all groups; start clears it, so each group gets only its own nested
      // features.
      final List<Option> groupFeatures = new ArrayList<>();
      final ElementListener eb = new ElementListener() {
        private String name;
        private String productId;

        @Override
        public void start(final Attributes attributes) {
          name = attributes.getValue("", "name");
          productId = attributes.getValue("", "productId");
          groupFeatures.clear();
        }

        @Override
        public void end() {
          final Option o = OptionFactory.createGroup(name, productId, groupFeatures);
          // A group with two Feature children becomes one entry under the group's name; the
          // children are not added to the map by themselves. A later entry with the same name
          // replaces an earlier one.
          parsedFeatures.put(o.getName(), o);
        }
      };
      e.setElementListener(eb);
      final Element eb2 = e.getChild("Feature");
      final TextElementListener tel = new TextElementListener() {
        private String name;
        private String productId;
        private String layerDefinitionId;
        private String overlayDefinitionId;

        @Override
        public void start(final Attributes attributes) {
          name = attributes.getValue("", "name");
          productId = attributes.getValue("", "productId");
          layerDefinitionId = attributes.getValue("", "layerDefinitionId");
          overlayDefinitionId = attributes.getValue("", "overlayDefinitionId");
        }

        @Override
        public void end(final String body) {
          // The element's text body is passed as the option value.
          groupFeatures.add(OptionFactory.create(name, body, productId, layerDefinitionId,
              overlayDefinitionId));
        }
      };
      eb2.setTextElementListener(tel);

    }

    private void parseFeatures(final Element root) {
      final Element e = root.getChild("Feature");
      final TextElementListener tel = new TextElementListener() {
        private String name;
        private String productId;
        private String layerDefinitionId;
        private String overlayDefinitionId;

        @Override
        public void start(final Attributes attributes) {
          name = attributes.getValue("", "name");
          productId = attributes.getValue("", "productId");
          layerDefinitionId = attributes.getValue("", "layerDefinitionId");
          overlayDefinitionId = attributes.getValue("", "overlayDefinitionId");
        }

        @Override
        public void end(final String body) {
          final Option o = OptionFactory.create(name, body, productId, layerDefinitionId,
              overlayDefinitionId);
          // A top-level feature whose name matches a group's name is replaced by the group if the
          // group ends later.
          parsedFeatures.put(o.getName(), o);
        }
      };
      e.setTextElementListener(tel);
      parseFeatureGroups(root);
    }
  }

}
