package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * The content a geo callout shows for its items.
 */
public abstract class CalloutContentView extends FrameLayout {

    /**
     * Callouts put this as the only child of their content container, where saveState is looked
     * for.
     */
    protected CalloutContentView(Context context) {
        super(context);
    }

    /**
     * Keeps what the content needs to show itself again; the content here keeps nothing.
     */
    public void saveState(Bundle state) {
    }
}
