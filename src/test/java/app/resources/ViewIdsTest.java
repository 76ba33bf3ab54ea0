/*
 * Checks that the int constants kept by several id holder classes are real ids of the built app
 * package. Each holder is paired with a resource type. Its public static int fields are read by
 * reflection, and each value is looked up in the app's Resources. The type and entry name found
 * there must equal that paired type and the field's own name.
 */
package app.resources;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.calrelin.res.CalreLinIds;
import app.calrelin.res.CalreLinLayouts;
import app.calrelin.res.Colors;
import app.calrelin.res.Dimens;
import app.calrelin.res.Drawables;
import com.sydania.news.resources.StringResourceIds;
import com.sydania.news.resources.WeatherDrawableIds;

/** The numbers the id holders keep name the same resources in the package aapt builds. */
@RunWith(RobolectricTestRunner.class)
public class ViewIdsTest {

    @Test
    public void heldNumbersNameTheirResources() throws IllegalAccessException {
        Resources resources = RuntimeEnvironment.getApplication().getResources();

        // This id is matched by its full name, package included; the loop below compares only type
        // and entry name.
        assertEquals("com.sydania.news:id/ALT", resources.getResourceName(ViewIds.ALT));
        Object[][] holders = {
            {ViewIds.class, "id"}, {CalreLinIds.class, "id"}, {CalreLinLayouts.class, "layout"}, {Colors.class, "color"},
            {Dimens.class, "dimen"}, {Drawables.class, "drawable"}, {WeatherDrawableIds.class, "drawable"},
            {StringResourceIds.class, "string"},
        };
        for (Object[] holder : holders) {
            for (Field field : ((Class<?>) holder[0]).getFields()) {
                // getFields lists public fields only, so only those are checked; fields of other
                // types and instance fields are skipped.
                if (field.getType() != int.class || !Modifier.isStatic(field.getModifiers())) continue;
                int id = field.getInt(null);
                // The field name is the failure message. For example, a Colors field named x must
                // resolve to color/x, so a number that names a drawable, or another color, fails.
                assertEquals(field.getName(), holder[1] + "/" + field.getName(),
                        resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id));
            }
        }
    }
}
