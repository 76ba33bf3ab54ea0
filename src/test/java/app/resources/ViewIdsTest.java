package app.resources;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.calrelin.res.CalreLinIds;

/** The numbers the id holders keep name the same resources in the package aapt builds. */
@RunWith(RobolectricTestRunner.class)
public class ViewIdsTest {

    @Test
    public void heldNumbersNameTheirResources() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();

        assertEquals("frn_fragment_map", resources.getResourceEntryName(ViewIds.frn_fragment_map));
        assertEquals("zoom_in_btn", resources.getResourceEntryName(CalreLinIds.zoom_in_btn));
        assertEquals("com.sydania.news:id/ALT", resources.getResourceName(ViewIds.ALT));
    }
}
