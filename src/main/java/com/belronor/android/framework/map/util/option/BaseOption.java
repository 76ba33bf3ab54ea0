/*
 * Basic Option holding a name, a key and an OptionStatus; the other option types extend it.
 */
package com.belronor.android.framework.map.util.option;

class BaseOption implements Option {
	
	final String name;
	final String key;
	private final OptionStatus status;

	BaseOption(String name, String key, OptionStatus status) {
		this.name = name;
		this.key = key;
		this.status = status;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object other) {
		// Two options are equal only if they have the same exact class and equal keys, with null
		// matching null. Name and status are ignored, and hashCode does the same.
		if (this == other) return true;
		if (other == null) return false;
		if (getClass() != other.getClass()) return false;
		BaseOption option = (BaseOption) other;
		return key == null ? option.key == null : key.equals(option.key);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (key == null ? 0 : key.hashCode());
		return result;
	}
	
	@Override
	public boolean isEnabled() {
		// Only ENABLED counts; every other status reads as disabled.
		return status == OptionStatus.ENABLED;
	}

}
