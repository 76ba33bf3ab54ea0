/*
 * Stand-in for the Google Maps renderer's loader: play-services-maps reaches its renderer through
 * zzbz.zza(Context), which loads the ICreator of Google Play services (not on these machines).
 * This shadow hands in the plain renderer stand-in (MapRenderer) in its place.
 */
package stubs.maps;

import android.content.Context;

import com.google.android.gms.maps.internal.zzbz;
import com.google.android.gms.maps.internal.zze;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = zzbz.class, isInAndroidSdk = false)
public class ShadowMapsLoader {

    @Implementation
    protected static zze zza(Context context) {
        return MapRenderer.CREATOR;
    }

    @Resetter
    public static void reset() {
        MapRenderer.MAPS.clear();
    }
}
