/*
 * Contract shared by all options: a name and whether the option is enabled.
 */
package com.belronor.android.framework.map.util.option;

public interface Option {

	public String getName();

	public boolean isEnabled();

}
