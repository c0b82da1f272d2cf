package kankan.wheel.widget;

/*
 * Stand-in for the kankan android-wheel OnWheelScrollListener: told when a wheel scroll starts and
 * when it ends.
 * */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
