package kankan.wheel.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/*
 * Stand-in for the kankan android-wheel WheelView. It shows its adapter's current item; scroll()
 * moves the wheel after a delay on the UI thread, without animation. A tap on an enabled wheel
 * scrolls it one item on.
 * */
public class WheelView extends FrameLayout {

	private WheelViewAdapter _adapter;
	private int _currentItem = 0;
	private View _itemView;
	private final List<OnWheelScrollListener> _scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Handler _handler = new Handler(Looper.getMainLooper());
	private Runnable _pendingScroll;

	public WheelView(Context context) {
		super(context);
		Init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init();
	}

	private void Init() {
		setClickable(true);
	}

	public WheelViewAdapter getViewAdapter() {
		return _adapter;
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		_adapter = viewAdapter;
		_itemView = null;
		removeAllViews();
		_currentItem = Wrap(_currentItem);
		ShowCurrentItem();
	}

	public int getCurrentItem() {
		return _currentItem;
	}

	/**
	 * Wraps the index around the item count; with no adapter yet it is kept (at least 0) and
	 * wrapped when the adapter comes.
	 */
	public void setCurrentItem(int index) {
		_currentItem = _adapter == null ? Math.max(0, index) : Wrap(index);
		ShowCurrentItem();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		_scrollingListeners.add(listener);
	}

	/**
	 * After time ms on the UI thread moves the wheel itemsToScroll items on from wherever it is
	 * then, wrapping around. Listeners hear onScrollingStarted now and onScrollingFinished once the
	 * wheel stops. A scroll asked for while one is pending replaces it: the pending one never runs,
	 * and the started scroll finishes once, with the new one.
	 */
	public void scroll(final int itemsToScroll, int time) {
		boolean alreadyScrolling = _pendingScroll != null;
		if (alreadyScrolling)
			_handler.removeCallbacks(_pendingScroll);

		_pendingScroll = new Runnable() {
			@Override
			public void run() {
				if (_pendingScroll != this)
					return;
				_pendingScroll = null;
				setCurrentItem(_currentItem + itemsToScroll);
				for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(_scrollingListeners))
					l.onScrollingFinished(WheelView.this);
			}
		};

		if (!alreadyScrolling) {
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(_scrollingListeners))
				l.onScrollingStarted(this);
		}
		_handler.postDelayed(_pendingScroll, Math.max(0, time));
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (isEnabled() && _adapter != null && _adapter.getItemsCount() > 1)
			scroll(1, 0);
		return handled;
	}

	@Override
	protected void onDetachedFromWindow() {
		if (_pendingScroll != null) {
			_handler.removeCallbacks(_pendingScroll);
			_pendingScroll = null;
		}
		super.onDetachedFromWindow();
	}

	private int Wrap(int index) {
		int count = _adapter == null ? 0 : _adapter.getItemsCount();
		if (count <= 0)
			return 0;
		return ((index % count) + count) % count;
	}

	private void ShowCurrentItem() {
		if (_adapter == null || _adapter.getItemsCount() <= 0) {
			removeAllViews();
			_itemView = null;
			return;
		}
		View view = _adapter.getItem(_currentItem, _itemView, this);
		if (view != _itemView) {
			removeAllViews();
			if (view != null)
				addView(view);
			_itemView = view;
		}
	}
}
