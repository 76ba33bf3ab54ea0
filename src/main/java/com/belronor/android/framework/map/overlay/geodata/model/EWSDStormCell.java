package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * Storm cell of the early warning service, with the icon code of its threat (0 not severe, 1 and
 * 2 hail, 3 mesocyclone, 4 tornado vortex, 5 tornado debris).
 */
public interface EWSDStormCell
	extends StormCellBase
{
	/**
	 * This is the threat code, 0 to 5 as listed above.
	 */
	int getIcon();
}
