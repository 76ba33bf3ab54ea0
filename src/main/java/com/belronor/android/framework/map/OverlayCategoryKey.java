package com.belronor.android.framework.map;

/**
 * Key naming one category of a geodata overlay.
 */
interface OverlayCategoryKey {

    String getName();
}
