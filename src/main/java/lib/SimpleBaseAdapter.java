/*
 * Adapts a collection to a list view with a single row layout. The count comes from the
 * collection's size and each item from its index. The id of an item is its position. Subclasses
 * call getView here for the view and then fill it.
 */
package lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collection;
import java.util.List;

/**
 * An adapter over a list and one row layout. getView gives the recycled row or a new one.
 */
public class SimpleBaseAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The collection is held by reference, so changes to it appear after notifyDataSetChanged.
	 */
	private Collection<?> collection;
	private int layout;

	public SimpleBaseAdapter(Context context, Collection<?> collection, int layout) {
		this.context = context;
		this.collection = collection;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return collection.size();
	}

	@Override
	public Object getItem(int position) {
		// The collection must be a List, or this cast fails.
		return ((List<?>) collection).get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent supplies the layout parameters, and attachToRoot is false because the list
		// view adds the row itself.
		return convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
	}

	public Collection<?> getCollection() {
		return collection;
	}
}
