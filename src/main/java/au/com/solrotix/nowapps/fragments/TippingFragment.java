/*
 * Hosts a web view fragment for a fixed mobile tipping site inside a FrameLayout, added through
 * the child fragment manager. The check on the child manager means the web view is added only when
 * no fragment already occupies the container.
 */
package au.com.solrotix.nowapps.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TippingFragment extends RootViewFragment
{
	// ------------------------------------------------------------------------------------------
	private static final int CONTENT_LAYOUT_ID = 12345;

	// ------------------------------------------------------------------------------------------
	//
	//	Constructor and initialisation...
	//
	// ------------------------------------------------------------------------------------------
	public TippingFragment()
	{
		setTitle("Tipping");
	}

	// ------------------------------------------------------------------------------------------
	//
	//	Standard fragment overrides...
	//
	// ------------------------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		FrameLayout frameLayout = new FrameLayout(getActivity());
		frameLayout.setId(CONTENT_LAYOUT_ID);

		// --- Make the web view the content for the tipping tab, once: a view built again keeps the
		// web view already added...
		if (getChildFragmentManager().findFragmentById(CONTENT_LAYOUT_ID) == null)
		{
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.add(CONTENT_LAYOUT_ID, new WebViewFragment("http://m.footytips.com.au"));
			ft.commit();
		}

		return frameLayout;
	}
}
