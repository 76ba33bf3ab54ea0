/*
 * Stand-in for the Urban Airship SDK's ActionResult (no Urban Airship artifact is served here).
 */
package com.urbanairship.actions;

public class ActionResult {

    private ActionResult() {
    }

    public static ActionResult newEmptyResult() {
        return new ActionResult();
    }
}
