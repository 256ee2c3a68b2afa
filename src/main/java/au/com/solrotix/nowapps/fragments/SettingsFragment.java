/*
 * Builds the settings screen in code: a list of options, a grey version line pinned to the bottom,
 * and an invisible touch strip between them. The option list starts as Feedback and About, and
 * Debug is appended when the activity reports debug mode unlocked. Tapping a row pushes the
 * matching fragment onto the parent navigation fragment. The touch strip counts the fingers in
 * each gesture. Lifting 4, then 3, then 2, then 1 finger in a row unlocks debug mode, which is
 * saved in the activity and adds the Debug row at once.
 */
package au.com.solrotix.nowapps.fragments;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.solrotix.nowapps.AnalyticsManager;
import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.activities.LaunchActivity;
import au.com.solrotix.nowapps.views.SettingsListItem;

import java.util.ArrayList;

public class SettingsFragment extends RootViewFragment
{
	// ------------------------------------------------------------------------------------------
	//
	//	Members...
	//
	// ------------------------------------------------------------------------------------------
	private ListView                    _listView;
	/**
	 * Largest pointer count seen during the gesture in progress; reset to 0 after each gesture
	 * ends.
	 */
	private int                         _currentGestureFingerCount;
	/**
	 * Finger count the next gesture must match; it counts down from 4, and reaching 0 unlocks
	 * debug mode.
	 */
	private int                         _requiredGestureFingerCount;
	private boolean                     _debugUnlocked;
	/**
	 * Backing list for the adapter; its order fixes which click index opens which screen.
	 */
	private ArrayList<String>           _settingsOptions;

	// ------------------------------------------------------------------------------------------
	//
	//	Constructor and initialisation...
	//
	// ------------------------------------------------------------------------------------------
	public SettingsFragment()
	{
		setTitle("Settings");
	}

	// ------------------------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// View ids are assigned one after another from this value so the RelativeLayout rules
		// below can refer to the list and the version text.
		int nextId = 98797;

		RelativeLayout fragmentRootLayout = new RelativeLayout(getActivity());
		_currentGestureFingerCount = 0;
		_requiredGestureFingerCount = 4;
		// Read from the activity so an unlock made earlier survives rebuilding this fragment's
		// view.
		_debugUnlocked = ((LaunchActivity)getActivity()).getDebugUnlocked();

		// --- Build the options to display...
		_settingsOptions = new ArrayList<String>();
		_settingsOptions.add("Feedback");
		_settingsOptions.add("About");
		if(_debugUnlocked)
		{
			_settingsOptions.add("Debug");
		}

		// --- Layout the list view as the first record...
		_listView = new ListView(getActivity());
		_listView.setId(nextId++);
		_listView.setAdapter(new SettingsListAdapter());

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		_listView.setLayoutParams(lp);
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Click indexes follow _settingsOptions: 0 is Feedback, 1 is About, and 2 is
				// Debug, which exists only once debug mode is unlocked.
				switch(i)
				{
					case 0:
					{
						presentFeedback();
						break;
					}

					case 1:
					{
						presentAbout();
						break;
					}

					case 2:
					{
						presentDebug();
					}
				}
			}
		});
		fragmentRootLayout.addView(_listView);

		// --- Layout the version display at the bottom, below the invisible debug toggle view...
		TextView versionView = new TextView(getActivity());
		versionView.setId(nextId++);

		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		versionView.setLayoutParams(lp);
		versionView.setPadding(App.toPixels(10), App.toPixels(10), App.toPixels(10), App.toPixels(10));
		versionView.setTextColor(Color.parseColor("#888888"));
		versionView.setTextSize(12);

		String versionDetails = "[ unknown ]";
		try
		{
			String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0 ).versionName;
			String buildNumber = String.valueOf(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0 ).versionCode);

			// For example, a versionName of 1.2 and a versionCode of 34 produce Version : 1.2.34.
			versionDetails = "Version : "+ versionName +"."+ buildNumber;
		}
		catch ( PackageManager.NameNotFoundException e ) { }

		// If the package lookup throws NameNotFoundException, the text stays [ unknown ].
		versionView.setText(versionDetails);

		fragmentRootLayout.addView(versionView);

		// --- Add the invisible view that we can apply a gesture recognizer to get our
		// --- easter egg!
		View touchView = new View(getActivity());
		touchView.setId(nextId++);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// With both BELOW and ABOVE set, the strip stretches over the gap between the list and the
		// version line, which relies on the ids assigned above.
		lp.addRule(RelativeLayout.BELOW, _listView.getId());
		lp.addRule(RelativeLayout.ABOVE, versionView.getId());
		touchView.setLayoutParams(lp);
		touchView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// --- Grab the values from the motion event...
				switch(event.getActionMasked())
				{
					case MotionEvent.ACTION_UP:
					{
						// ACTION_UP is the last finger lifting; its count is merged with earlier
						// peaks before the gesture is scored.
						_currentGestureFingerCount = _currentGestureFingerCount > event.getPointerCount() ? _currentGestureFingerCount : event.getPointerCount();
						gestureFinished();
						break;
					}

					case MotionEvent.ACTION_POINTER_UP:
					{
						// ACTION_POINTER_UP fires while other fingers remain, and its pointer
						// count still includes the lifting finger, so four fingers lifted one by
						// one record 4 here.
						_currentGestureFingerCount = _currentGestureFingerCount > event.getPointerCount() ? _currentGestureFingerCount : event.getPointerCount();
						break;
					}

					default:
						break;
				}
				// Returning true for every event, including ACTION_DOWN, keeps the rest of each
				// gesture coming to this view.
				return true;
			}
		});
		fragmentRootLayout.addView(touchView);

		return fragmentRootLayout;
	}

	// ------------------------------------------------------------------------------------------
	void gestureFinished()
	{
		// A gesture that matches the required count lowers the target by one; any other count
		// restarts it at 4. Tracing 4, 3, 2, 1 fingers gives targets 3, 2, 1, 0, while 4, 3, 1
		// resets to 4 at the third gesture.
		_requiredGestureFingerCount = _currentGestureFingerCount == _requiredGestureFingerCount ?
										_requiredGestureFingerCount-1 : 4;

		_currentGestureFingerCount = 0;
		if(_requiredGestureFingerCount == 0)
		{
			unlockDebugMode();
		}
	}

	// ------------------------------------------------------------------------------------------
	void unlockDebugMode()
	{
		// The guard keeps a second unlock from appending a duplicate Debug row.
		if(_debugUnlocked == false)
		{
			_debugUnlocked = true;
			((LaunchActivity) getActivity()).setDebugUnlocked(_debugUnlocked);

			_settingsOptions.add("Debug");
			// A new adapter over the same list makes the added Debug row appear.
			_listView.setAdapter(new SettingsListAdapter());
			Toast.makeText(getActivity(), "Debug mode unlocked", Toast.LENGTH_SHORT).show();
		}
	}

	// ------------------------------------------------------------------------------------------
	//
	//	Private...
	//
	// ------------------------------------------------------------------------------------------
	private void presentFeedback()
	{
		// The parent fragment is cast to NavigationFragment, so this screen has to be hosted as a
		// child of one; the same holds for About and Debug.
		FeedbackFragment feedbackFragment = new FeedbackFragment();
		((NavigationFragment)getParentFragment()).pushFragment(feedbackFragment);
	}

	// ------------------------------------------------------------------------------------------
	private void presentAbout()
	{
		AboutFragment aboutFragment = new AboutFragment();
		((NavigationFragment)getParentFragment()).pushFragment(aboutFragment);
	}

	// ------------------------------------------------------------------------------------------
	private void presentDebug()
	{
		DebugFragment debugFragment = new DebugFragment();
		((NavigationFragment)getParentFragment()).pushFragment(debugFragment);
	}

	// ------------------------------------------------------------------------------------------
	private class SettingsListAdapter extends ArrayAdapter<String>
	{
		public SettingsListAdapter()
		{
			super(getActivity(), 0, _settingsOptions);
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup)
		{
			// A new row is built on every call; the recycled view passed in is ignored.
			SettingsListItem listItem = new SettingsListItem(getActivity(), _settingsOptions.get(position));
			return listItem;
		}
	}

	// ------------------------------------------------------------------------------------------
	@Override
	public void onResume()
	{
		super.onResume();

		// Reports the screen to analytics each time it resumes, not only on first display.
		AnalyticsManager.getInstance().trackScreen("Settings");
	}
}
