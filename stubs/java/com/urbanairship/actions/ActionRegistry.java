/*
 * Stand-in for the Urban Airship SDK's ActionRegistry (no Urban Airship artifact is served here):
 * action entries by name. It starts with the deep-link entry under its two names, with no action
 * of its own until the app sets one.
 */
package com.urbanairship.actions;

import java.util.HashMap;
import java.util.Map;

public class ActionRegistry {

    public static class Entry {
        private Action defaultAction;

        public void setDefaultAction(Action action) {
            defaultAction = action;
        }

        public Action getDefaultAction() {
            return defaultAction;
        }
    }

    private final Map<String, Entry> entries = new HashMap<>();

    public ActionRegistry() {
        // Urban Airship gives this entry its own deep-link action.
        Entry deepLink = new Entry();
        entries.put("deep_link_action", deepLink);
        entries.put("^d", deepLink);
    }

    /** The entry registered under the name, or null. */
    public synchronized Entry getEntry(String name) {
        return entries.get(name);
    }
}
