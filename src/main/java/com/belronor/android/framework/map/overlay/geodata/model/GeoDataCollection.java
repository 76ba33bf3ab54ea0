package com.belronor.android.framework.map.overlay.geodata.model;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The geo objects of one overlay, as one answer of the geodata service gave them. Two collections
 * are equal when they hold the same answer for the same data type.
 *
 * <p>The answer is a JSON object with any of these arrays:
 * <pre>
 * "fronts":          {"type": WeatherFrontType name, "points": [[latitude, longitude], ...]}
 * "pressureCenters": {"type": PressureCenterType name, "latitude", "longitude", "pressure" (millibars),
 *                     "date" ("ddMMMyy HH:mm", UTC), "label"}
 * "stormCells":      {"id", "latitude", "longitude", "time" (ms since 1970), "speed" (mph),
 *                     "direction" (degrees), "height" (feet), "scale", "icon", "variant"}
 * "incidents":       {"latitude", "longitude", "severity" (1 minor to 4 road closed)}
 * </pre>
 */
public class GeoDataCollection
{
	@NonNull
	private final GeoDataType dataType;
	@NonNull
	private final String source;
	@NonNull
	private final List<GeoObject> objects;
	private final boolean decluttered;

	private GeoDataCollection(@NonNull final GeoDataType dataType, @NonNull final String source, @NonNull final List<GeoObject> objects,
	                          final boolean decluttered)
	{
		this.dataType = dataType;
		this.source = source;
		// The list is wrapped, not copied. parse hands over a fresh list that nothing else holds.
		this.objects = Collections.unmodifiableList(objects);
		this.decluttered = decluttered;
	}

	/**
	 * @param decluttered whether single points that would be drawn over each other are left out,
	 *                    zoom by zoom
	 * @throws JSONException when the answer is not as described above
	 */
	@NonNull
	public static GeoDataCollection parse(@NonNull final GeoDataType dataType, @NonNull final String json, final boolean decluttered)
			throws JSONException
	{
		// Text that is not a JSON object throws JSONException here.
		final JSONObject answer = new JSONObject(json);
		final List<GeoObject> objects = new ArrayList<GeoObject>();

		final JSONArray fronts = answer.optJSONArray("fronts");
		// A missing array is skipped. Objects are added as fronts, centers, cells, then incidents,
		// and sorting keeps that order among equals.
		for (int i = 0; fronts != null && i < fronts.length(); i++)
		{
			final JSONObject front = fronts.getJSONObject(i);
			final JSONArray points = front.getJSONArray("points");
			final List<LatLng> polyline = new ArrayList<LatLng>(points.length());
			for (int j = 0; j < points.length(); j++)
			{
				// Each point is [latitude, longitude]; a short or missing pair throws
				// JSONException.
				polyline.add(new LatLng(points.getJSONArray(j).getDouble(0), points.getJSONArray(j).getDouble(1)));
			}
			// An unknown type name throws IllegalArgumentException from valueOf, not
			// JSONException.
			objects.add(new WeatherFrontImpl(new GeoPointHolder(polyline), dataType, WeatherFrontType.valueOf(front.getString("type"))));
		}

		final JSONArray centers = answer.optJSONArray("pressureCenters");
		for (int i = 0; centers != null && i < centers.length(); i++)
		{
			final JSONObject center = centers.getJSONObject(i);
			// A missing date or label stays null. A missing type, pressure or position throws.
			objects.add(new PressureCenterImpl(position(center), dataType, center.optString("date", null), center.optString("label", null),
					PressureCenterType.valueOf(center.getString("type")), center.getInt("pressure")));
		}

		final JSONArray cells = answer.optJSONArray("stormCells");
		for (int i = 0; cells != null && i < cells.length(); i++)
		{
			final JSONObject cell = cells.getJSONObject(i);
			// Every cell field is required; a missing one throws JSONException.
			objects.add(new EWSDStormCellImpl(position(cell), dataType, cell.getString("id"), new Date(cell.getLong("time")),
					(float)cell.getDouble("speed"), (float)cell.getDouble("direction"), cell.getInt("height"), cell.getInt("scale"),
					cell.getInt("icon"), cell.getInt("variant")));
		}

		final JSONArray incidents = answer.optJSONArray("incidents");
		for (int i = 0; incidents != null && i < incidents.length(); i++)
		{
			objects.add(new TrafficIncidentImpl(position(incidents.getJSONObject(i)), dataType, incidents.getJSONObject(i).getInt("severity")));
		}

		// The raw text is kept as the source that equals compares.
		return new GeoDataCollection(dataType, json, objects, decluttered);
	}

	@NonNull
	private static LatLng position(@NonNull final JSONObject object) throws JSONException
	{
		return new LatLng(object.getDouble("latitude"), object.getDouble("longitude"));
	}

	/**
	 * @return the objects' overlay items, the most severe first
	 */
	@NonNull
	public GeoOverlayItemsCollection toItemsCollection()
	{
		final List<GeoObject> sorted = new ArrayList<GeoObject>(objects);
		// Collections.sort is stable, so objects that compare equal keep their parse order.
		Collections.sort(sorted);
		final List<GeoOverlayItem> items = new ArrayList<GeoOverlayItem>(sorted.size());
		for (final GeoObject object : sorted)
		{
			items.add(object.toOverlayItem());
		}
		return new GeoOverlayItemsCollection(items, decluttered);
	}

	@Override
	public boolean equals(final Object other)
	{
		if (this == other)
		{
			return true;
		}
		if (!(other instanceof GeoDataCollection))
		{
			return false;
		}
		final GeoDataCollection collection = (GeoDataCollection)other;
		// The raw text is compared, so the same data with different whitespace or key order counts
		// as different.
		return dataType == collection.dataType && decluttered == collection.decluttered && source.equals(collection.source);
	}

	@Override
	public int hashCode()
	{
		// Leaving decluttered out keeps equal collections' hashes equal; collections differing
		// only in it share a hash.
		return 31 * dataType.hashCode() + source.hashCode();
	}

	@Override
	public String toString()
	{
		return dataType + " " + objects.size() + " objects";
	}
}
