package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/*
 * Stand-in for the kankan android-wheel AbstractWheelTextAdapter: an item layout whose text view
 * shows getItemText(index).
 * */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.inflater = LayoutInflater.from(context);
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	protected abstract CharSequence getItemText(int index);

	/**
	 * Inflates the item layout unless a view is handed in, and sets the text view's text. An index
	 * out of range gives null.
	 */
	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount())
			return null;

		View view = convertView;
		if (view == null)
			view = inflater.inflate(itemResourceId, parent, false);

		TextView text = null;
		if (itemTextResourceId == 0 && view instanceof TextView)
			text = (TextView) view;
		else if (itemTextResourceId != 0)
			text = (TextView) view.findViewById(itemTextResourceId);

		if (text != null) {
			CharSequence itemText = getItemText(index);
			text.setText(itemText == null ? "" : itemText);
		}
		return view;
	}
}
