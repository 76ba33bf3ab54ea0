/*
 * Option built by OptionFactory from a non-empty value; it stores only the name, key and status.
 */
package com.belronor.android.framework.map.util.option;

class ActionOption extends BaseOption implements Option {
	
	ActionOption(String name, String key, String action, OptionStatus status) {
		super(name, key, status);
	}
	
}
