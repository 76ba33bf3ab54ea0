/*
 * Lets tile work poll whether its owner canceled it.
 */
package com.belronor.android.framework.map.overlayrender;

public interface Cancelable {

    boolean isCanceled();
}
