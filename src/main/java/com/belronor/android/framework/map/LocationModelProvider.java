/*
 * Supplies a LocationModel to callers through a single getter.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.overlay.location.model.LocationModel;

public interface LocationModelProvider {
	public LocationModel getLocationModel();
}
