package com.belronor.android.framework.map;

/**
 * A view that can be told to go away.
 */
public interface Dismissible {

    void onDismiss();
}
