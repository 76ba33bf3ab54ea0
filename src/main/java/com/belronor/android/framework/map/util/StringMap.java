/*
 * A HashMap from String to String with a fixed serialVersionUID, so its serialized form does not
 * depend on a computed UID.
 */
package com.belronor.android.framework.map.util;

import java.util.HashMap;

public class StringMap extends HashMap<String, String>
{
	private static final long serialVersionUID = 1069978699869977052L;
}
