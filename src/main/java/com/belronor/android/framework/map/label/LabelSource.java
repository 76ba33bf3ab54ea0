/*
 * Supplies a title and a subtitle string for a map component.
 */
package com.belronor.android.framework.map.label;

import com.belronor.android.framework.map.util.MapComponent;

public interface LabelSource extends MapComponent
{
    String getTitle();

    String getSubtitle();
}
