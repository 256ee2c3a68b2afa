package au.com.solrotix.nowapps.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import au.com.solrotix.nowapps.views.AdView;

import java.lang.reflect.Field;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public abstract class ViewFragment extends Fragment {
	
	private String _title;
	AdView _footerAdvert;
	private boolean _isFooterAdvertAdded;
	ViewTreeObserver.OnGlobalLayoutListener _footerAdvertLayoutListener;
	private View _footerAdvertParentView;
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the options menu whenever a fragment resumes, so menu items follow the visible
		// fragment.
		getActivity().supportInvalidateOptionsMenu();
	}
	
	@Override
	public void onDetach() {
		// clear the child fragment manager so it is not reused after detaching
	    super.onDetach();
	    try {
	        // Relies on the support library's private field name; if that field is renamed,
	        // detaching throws.
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);
	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}

	public String getTitle() {
		return _title;
	}
	
	protected void setTitle(String title) {
		_title = title;
	}
	
	public String getDFPAdUnitSuffix() {
		return null;
	}
	
	public void viewDidAppear() {
		// to be overriden
	}
	
	public void viewDidDisappear() {
		// to be overriden
	}
	
	public NavigationFragment getNavigationFragment() {
		Fragment parentFragment = getParentFragment();
		// Returns null when the parent is absent or not a NavigationFragment.
		return (parentFragment instanceof NavigationFragment) ? (NavigationFragment)parentFragment : null;
	}
	
	public void configureFooterAdvertInView(View view) {
		configureFooterAdvertInView(view, false);
	}
	
	/**
	 * When reset is true, a new advert is created and added on the next layout, even if one was
	 * added before.
	 */
	public void configureFooterAdvertInView(View view, boolean reset) {
		
		_footerAdvertParentView = view;
		ListView listView = null;
		
		if (_footerAdvertParentView instanceof StickyListHeadersListView) {
			listView = ((StickyListHeadersListView)_footerAdvertParentView).getWrappedList();
		}
		else {
			listView = (ListView)_footerAdvertParentView;
		}
		
		if (reset) {
			_isFooterAdvertAdded = false;
			_footerAdvert = null;
		}
		
		// wait for layout so we can tell if the list items fit on screen without having to scroll;
		// the advert is only added when they don't
		
		if (listView != null) {
			final ListView contentList = listView;
			contentList.post(new Runnable() {
				@Override
				public void run() {
					// Runs after layout; -1 means nothing is laid out yet, so no advert is added.
					int last = contentList.getLastVisiblePosition();
					// The advert is added only when the last item is not visible or extends below
					// the list's bottom edge, meaning the content scrolls.
					if (last != -1 && (last != contentList.getCount() - 1 || contentList.getChildAt(last) == null || contentList.getChildAt(last).getBottom() > contentList.getHeight())) {
						addFooterAd(contentList);
					}
				}
			});
		}
	}
	
	private void addFooterAd(ListView listView) {
		// The flag keeps the same advert from being added twice to one list; a fragment detached
		// before the check ran adds none.
		if (!_isFooterAdvertAdded && getActivity() != null && !getActivity().isFinishing()) {
			if (_footerAdvert == null) {
				_footerAdvert = new AdView(getActivity(), this, AdView.Position.BOTTOM);
			}
			listView.addFooterView(_footerAdvert);
			_isFooterAdvertAdded = true;
			_footerAdvertParentView.requestLayout();
		}
	}
	
}
