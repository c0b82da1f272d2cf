package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/*
 * Stand-in for the kankan android-wheel WheelViewAdapter: the items a WheelView shows.
 * */
public interface WheelViewAdapter {

	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);
}
