package app.map.util;

/**
 * Kind of network the device is on, as far as data limits are concerned.
 */
public enum NetworkType {
    /**
     * WIFI is also what getNetworkType reports when there is no active network.
     */
    WIFI, MOBILE
}
