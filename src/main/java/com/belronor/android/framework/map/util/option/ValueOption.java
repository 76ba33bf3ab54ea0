/*
 * Option built by OptionFactory from a non-empty action; it stores only the name, key and status.
 */
package com.belronor.android.framework.map.util.option;

class ValueOption extends BaseOption implements Option {

	ValueOption(String name, String key, String value, OptionStatus status) {
		super(name, key, status);
	}

}
