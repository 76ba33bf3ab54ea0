package app.weather.tiles;

import okhttp3.OkHttpClient;

/**
 * Where the radar tiles come from: the tile server of the map layers and the HTTP client the tile
 * clients are made from.
 */
public final class TileSettings {

    /** The tile server; reached through ServerOverride when its setting is on. */
    private static final String SERVER_URL = "https://radartiles.example";

    /**
     * Made eagerly, so every caller shares one settings object and one base client.
     */
    private static final TileSettings instance = new TileSettings();

    /**
     * The base that createClient derives each tile client from. Derived clients share its
     * connection pool.
     */
    private final OkHttpClient clientConfig = new OkHttpClient();

    private TileSettings() {
    }

    public static TileSettings getInstance() {
        return instance;
    }

    public String getServerUrl() {
        return SERVER_URL;
    }

    public OkHttpClient getClientConfig() {
        return clientConfig;
    }
}
