package com.belronor.android.framework.map.lbo;

// Dummy implementation - all behaviour comes from the base class
public class DefaultLboOverlay extends BaseLboOverlay {
}
