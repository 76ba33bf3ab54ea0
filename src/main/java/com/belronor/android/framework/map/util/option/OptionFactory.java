/*
 * Chooses which Option subtype to build from the parsed status string and from which of action and
 * value are present. It also builds groups from a list of options.
 */
package com.belronor.android.framework.map.util.option;

import android.text.TextUtils;

import java.util.List;

public final class OptionFactory {

	public static Option create(String name, String status, String key,
			String action, String value) {
		Option result;
		OptionStatus s = OptionStatus.parse(status);
		// Null and empty strings both count as absent. A non-empty action wins and yields a
		// ValueOption even if value is also set. Otherwise a non-empty value yields an
		// ActionOption, and with neither present a plain BaseOption is returned.
		if (!TextUtils.isEmpty(action)) {
			result = createValueOption(name, key, action, s);
		} else {
			if (!TextUtils.isEmpty(value)) {
				result = createActionOption(name, key, value, s);
			} else {
				result = new BaseOption(name, key, s);
			}
		}
		return result;
	}
	
	private static ValueOption createValueOption(String name, String key,
			String action, OptionStatus status) {
		return new ValueOption(name, key, action, status);
	}
	
	private static ActionOption createActionOption(String name, String key,
			String value, OptionStatus status) {
		return new ActionOption(name, key, value, status);
	}

	public static Option createGroup(String name, String key, List<Option> options) {
		return new GroupOption(name, key, options);
	}

}
