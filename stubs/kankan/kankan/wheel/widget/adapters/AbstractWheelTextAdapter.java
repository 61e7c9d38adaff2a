/*
 * Stand-in for the kankan wheel widget library (kankan.wheel.widget.adapters), written for this
 * project with only the members the app calls.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives a wheel its items as texts. Each item view is inflated from the item layout; the text goes
 * into the view with the item text id, or into the layout's root TextView when that id is
 * NO_RESOURCE.
 */
public abstract class AbstractWheelTextAdapter {
	public static final int NO_RESOURCE = 0;

	private LayoutInflater m_Inflater;
	private int m_iItemResourceID;
	private int m_iItemTextResourceID;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		m_Inflater = LayoutInflater.from(context);
		m_iItemResourceID = itemResource;
		m_iItemTextResourceID = itemTextResource;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * A new view showing the text of the item at index.
	 */
	public View getItem(int index, ViewGroup parent) {
		// This stub has no range check here; the library's getItem gives null for an index outside
		// the list.
		return CreateItemView(parent, getItemText(index));
	}

	/**
	 * A view of the same layout with no text, for the rows before the first and after the last
	 * item.
	 */
	public View getEmptyItem(ViewGroup parent) {
		return CreateItemView(parent, "");
	}

	private View CreateItemView(ViewGroup parent, CharSequence text) {
		View view = m_Inflater.inflate(m_iItemResourceID, parent, false);
		TextView textView;
		if (m_iItemTextResourceID == NO_RESOURCE) {
			textView = (TextView) view;
		} else {
			textView = (TextView) view.findViewById(m_iItemTextResourceID);
		}
		textView.setText(text);
		return view;
	}
}
