/*
 * Declares adding and removing change listeners, plus a call that announces a change for a given
 * map type.
 */
package com.belronor.android.framework.map.listener;

import com.belronor.android.framework.map.MapType;
import com.belronor.android.framework.map.util.MapComponent;

public interface ChangeNotifier extends MapComponent
{
    void addListener(ChangeListener listener);

    void removeListener(ChangeListener listener);

    void notifyChanged(MapType mapType);
}
