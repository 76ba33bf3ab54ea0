/*
 * Describes one radar site and converts it to and from the comma-separated line that
 * RadarStatusManager keeps in preferences. parse reads the seven fields that serialize writes, in
 * the same order. toBounds gives a box around the location. equals and hashCode compare every
 * field except lastUpdated.
 */
package app.radar;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.map.util.GeoUtils;
import app.map.util.ObjectHelper;

import java.util.Locale;

public class RadarSite {

    public String site;
    public String status;
    public String lastUpdated;
    public LatLng location;
    public int range;
    public String layerId;

    /**
     * Returns null for null input, for a line that does not split into exactly seven fields (so a
     * comma inside any field rejects the line), and for any number that fails to parse.
     */
    public static RadarSite parse(String value) {
        String[] split = null;
        if (value != null) {
            split = value.split(",");
        }
        RadarSite result = null;
        if (split != null && split.length == 7) {
            try {
                RadarSite rs = new RadarSite();
                int i = 0;
                rs.site = split[i++];
                rs.status = split[i++];
                rs.lastUpdated = split[i++];
                double lat = Double.parseDouble(split[i++]);
                double lon = Double.parseDouble(split[i++]);
                rs.location = new LatLng(lat, lon);
                // The range may be stored with decimals, as serialize writes "150" or parsing
                // yields "150.5", and it is rounded to the nearest int, so "150.5" becomes 151.
                rs.range = (int) Math.round(Double.parseDouble(split[i++]));
                rs.layerId = split[i++];
                result = rs;
            } catch (Exception e) {
                // malformed entry, null is returned
            }
        }
        return result;
    }

    public LatLngBounds toBounds(boolean incRange, double airSize) {
        // The half-size is airSize, plus range when incRange is set, scaled by 1000; for airSize
        // 10, range 150 and incRange true, 160000 is used for both offsets.
        double size = (incRange ? (airSize + range) : airSize) * 1000;
        return LatLngBounds.builder()
                .include(GeoUtils.offsetLatLng(location, size, size))
                .include(GeoUtils.offsetLatLng(location, -size, -size))
                .build();
    }

    public boolean isOnline() {
        return status.equals("online");
    }

    public String serialize() {
        // Locale.US keeps '.' as the decimal mark so parse can read the line back; %f keeps six
        // decimals of latitude and longitude.
        return String.format(Locale.US, "%s,%s,%s,%f,%f,%d,%s", site, status, lastUpdated, location.latitude, location.longitude, range, layerId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        boolean result = false;
        if (obj != null && obj instanceof RadarSite) {
            RadarSite rs = (RadarSite) obj;
            // lastUpdated is left out, so two sites that differ only in their timestamp are equal.
            result = ObjectHelper.areEqual(site, rs.site) && ObjectHelper.areEqual(status, rs.status)
                    && ObjectHelper.areEqual(location, rs.location)
                    && range == rs.range && ObjectHelper.areEqual(layerId, rs.layerId);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Sums the hashes of the same five fields that equals compares, keeping equal sites on
        // equal hashes.
        return ObjectHelper.hashOf(site) + ObjectHelper.hashOf(status) + ObjectHelper.hashOf(location)
                + ObjectHelper.hashOf(range) + ObjectHelper.hashOf(layerId);
    }

}
