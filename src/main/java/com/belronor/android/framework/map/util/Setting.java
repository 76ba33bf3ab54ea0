package com.belronor.android.framework.map.util;

/**
 * A piece of map configuration that a settings group keeps and hands out by its type.
 */
public interface Setting {
}
