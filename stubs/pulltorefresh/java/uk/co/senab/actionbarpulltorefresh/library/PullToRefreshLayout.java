package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Part of the pull-to-refresh replacement: a frame whose child becomes refreshable. Dragging the
 * child down while it is scrolled to its top shows the attacher's header; letting go past a third
 * of the frame's height starts one refresh.
 */
public class PullToRefreshLayout extends FrameLayout {
	private PullToRefreshAttacher _attacher;
	private float _startY;
	private boolean _pulling;

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public void setPullToRefreshAttacher(PullToRefreshAttacher attacher, PullToRefreshAttacher.OnRefreshListener listener) {
		_attacher = attacher;
		if (getChildCount() > 0) {
			attacher.addRefreshableView(getChildAt(0), listener);
		}
	}

	private boolean canPull() {
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		return _attacher != null && child != null && _attacher.isRefreshable(child) && !child.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		trackPull(event);
		return _pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		trackPull(event);
		if (!_pulling) {
			return event.getActionMasked() == MotionEvent.ACTION_DOWN && canPull();
		}
		boolean pastThreshold = event.getY() - _startY > getHeight() / 3f;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				_attacher.onPull(pastThreshold);
				break;
			case MotionEvent.ACTION_UP:
				_pulling = false;
				if (pastThreshold) {
					_attacher.onPullReleased(getChildAt(0));
				} else {
					_attacher.onPullCancelled();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				_pulling = false;
				_attacher.onPullCancelled();
				break;
		}
		return true;
	}

	private void trackPull(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			_startY = event.getY();
			_pulling = false;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !_pulling && event.getY() - _startY > getTouchSlop() && canPull()) {
			_pulling = true;
		}
	}

	private int getTouchSlop() {
		return android.view.ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
}
