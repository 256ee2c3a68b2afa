package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.WeakHashMap;

/**
 * Replacement for an outside pull-to-refresh library that no registry serves (only a version
 * without PullToRefreshLayout is). One per activity: it owns the header shown over the top of the
 * window while a pull or a refresh is under way, and the views that may be pulled.
 */
public class PullToRefreshAttacher {
	public interface OnRefreshListener {
		void onRefreshStarted(View view);
	}

	private final LinearLayout _headerView;
	private final TextView _headerText;
	private final WeakHashMap<View, OnRefreshListener> _refreshableViews = new WeakHashMap<View, OnRefreshListener>();
	private boolean _refreshing;

	/**
	 * The header here is a text strip added at the top of the decor view; the library's default
	 * header is laid over the action bar and also shows a progress bar.
	 */
	public PullToRefreshAttacher(Activity activity) {
		_headerView = new LinearLayout(activity);
		_headerView.setOrientation(LinearLayout.VERTICAL);
		_headerView.setVisibility(View.GONE);

		_headerText = new TextView(activity);
		_headerText.setId(R.id.ptr_content);
		_headerText.setGravity(Gravity.CENTER);
		_headerText.setBackgroundColor(Color.WHITE);
		_headerText.setTextColor(Color.DKGRAY);
		_headerView.addView(_headerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		((ViewGroup) activity.getWindow().getDecorView()).addView(_headerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	public View getHeaderView() {
		return _headerView;
	}

	public void setRefreshComplete() {
		_refreshing = false;
		_headerView.setVisibility(View.GONE);
	}

	public void clearRefreshableViews() {
		_refreshableViews.clear();
	}

	void addRefreshableView(View view, OnRefreshListener listener) {
		_refreshableViews.put(view, listener);
	}

	boolean isRefreshable(View view) {
		return _refreshableViews.containsKey(view);
	}

	void onPull(boolean pastThreshold) {
		if (!_refreshing) {
			_headerText.setText(pastThreshold ? "Release to refresh" : "Pull to refresh");
			_headerView.setVisibility(View.VISIBLE);
		}
	}

	void onPullCancelled() {
		if (!_refreshing) {
			_headerView.setVisibility(View.GONE);
		}
	}

	void onPullReleased(View view) {
		OnRefreshListener listener = _refreshableViews.get(view);
		if (_refreshing || listener == null) {
			return;
		}
		_refreshing = true;
		_headerText.setText("Loading\u2026");
		_headerView.setVisibility(View.VISIBLE);
		listener.onRefreshStarted(view);
	}
}
