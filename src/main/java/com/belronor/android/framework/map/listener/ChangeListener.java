/*
 * Callback that receives the map type when a change is reported.
 */
package com.belronor.android.framework.map.listener;

import com.belronor.android.framework.map.MapType;

public interface ChangeListener
{
    void onChange(MapType mapType);
}
