package app.weather.tiles;

import java.util.Locale;

/**
 * Builds the tile request URL once, in the constructor; the object is not changed afterwards, so
 * getUrl always returns that URL.
 */
public class TileUrl {
    private int x;
    private int y;
    private int zoom;
    private String layers;
    private String style;
    private String times;
    private String url = null;

    public TileUrl(int x, int y, int zoom, String layers, String style, String times) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.layers = layers;
        this.style = style;
        this.times = times;

        // Must run after every field is set, since the URL is formatted from all of them.
        buildUrl();
    }

    private void buildUrl() {
        // Layer parameter could be a comma-separated list
        String [] layersList = this.layers.split(",");

        // prepend the server name
        String baseUrl = TileSettings.getInstance().getServerUrl();

        // A single name gives the path form; two or more names switch to the query-string form.
        // Example: "radar" yields ".../tile/radar/...", while "radar,clouds" yields
        // ".../comptile/...?LAYERS=radar,clouds".
        if (layersList.length == 1) {
            // If the layers list is a single layer, then use
            // "swarmweb/tile" API

            String styleParam = "";
            // A null or empty style leaves the URL with no query string at all.
            if (this.style != null && this.style.length() > 0) {
                styleParam = String.format("?STYLE=%s", this.style);
            }

            // Build the URL.
            this.url = String.format(Locale.US, "%s/swarmweb/tile/%s/%s/%d/%d/%d.png%s",
                baseUrl, this.layers, this.times, this.zoom, this.x, this.y, styleParam);
        }
        else {
            // If the layers list is a comma-separated list, then use
            // "swarmweb/comptile" API

            // Initialize the style portion of the URL
            String styleParam = "";
            if (this.style != null && this.style.length() > 0) {
                // Starts with "&" because LAYERS and TIMES already open the query string.
                styleParam = String.format("&STYLES=%s", this.style);
            }

            // Build the URL.
            this.url = String.format(Locale.US, "%s/swarmweb/comptile/%d/%d/%d.png?LAYERS=%s&TIMES=%s%s",
                baseUrl, this.zoom, this.x, this.y, this.layers, this.times, styleParam);
        }
    }

    public String getLayers() {
        return this.layers;
    }

    public String getTimes() {
        return this.times;
    }

    public String getUrl() {
        return this.url;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getZoom() {
        return this.zoom;
    }

    /**
     * Style may be null, but layers and times are dereferenced directly, so they must be non-null.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof TileUrl))
            return false;

        TileUrl p = (TileUrl) obj;

        return x == p.x && y == p.y && zoom == p.zoom &&
        layers.equals(p.layers) && times.equals(p.times) &&
            (style != null ? style.equals(p.style) : p.style == null);
    }

    @Override
    public int hashCode() {
        return ((x * 31 + y) * 31 + zoom) * 31 + layers.hashCode() * 17 + times.hashCode();
    }
}
