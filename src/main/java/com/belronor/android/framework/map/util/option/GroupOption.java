/*
 * Option that groups other options under one name and key, copying the given list into its own.
 * Groups built through the package constructor get IAPCONFIRMATION status, so isEnabled reports
 * false for them.
 */
package com.belronor.android.framework.map.util.option;

import java.util.ArrayList;
import java.util.List;

class GroupOption extends BaseOption implements Option {

	private final List<Option> options = new ArrayList<Option>();
	
	private GroupOption(String name, String key, OptionStatus status, List<Option> options) {
		super(name, key, status);
		this.options.addAll(options);
	}

	GroupOption(String name, String key, List<Option> options) {
		this(name, key, OptionStatus.IAPCONFIRMATION, options);
	}

}
