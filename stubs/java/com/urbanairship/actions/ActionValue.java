/*
 * Stand-in for the Urban Airship SDK's ActionValue (no Urban Airship artifact is served here): the
 * value a push gives an action.
 */
package com.urbanairship.actions;

public class ActionValue {
    private final Object value;

    public ActionValue(Object value) {
        this.value = value;
    }

    /** The value when it is a string, else null. */
    public String getString() {
        return value instanceof String ? (String) value : null;
    }
}
