/*
 * Array adapter that reports every row as disabled, so list views treat no item as clickable;
 * subclasses build the rows.
 */
package app.map.util;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class DisabledItemsAdapter<E> extends ArrayAdapter<E> {

	public DisabledItemsAdapter(Context context, int resource,
			int textViewResourceId, List<E> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
