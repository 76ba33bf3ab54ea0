/*
 * A map component that exposes a name string and a code string.
 */
package com.belronor.android.framework.map.named;

import com.belronor.android.framework.map.util.MapComponent;

public interface NamedItem extends MapComponent
{
    String getName();

    String getCode();
}
