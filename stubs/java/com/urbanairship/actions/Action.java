/*
 * Stand-in for the Urban Airship SDK's Action (no Urban Airship artifact is served here): what runs
 * for an action name found in an opened push.
 */
package com.urbanairship.actions;

public abstract class Action {

    public boolean acceptsArguments(ActionArguments arguments) {
        return true;
    }

    public abstract ActionResult perform(ActionArguments arguments);
}
