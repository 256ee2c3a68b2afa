/*
 * On creation it builds the drawer layout in code, lays the brand splash over it and starts
 * loading the config, then the properties. Each failure shows a message and retries after five
 * seconds until both arrive. Only then does start() build the sections in a fixed order with
 * Fixture first, fill the drawer with their titles and show the first. Drawer clicks, the home
 * button and back all act on the current section's fragment stack. A match id from a push
 * notification is kept here, both at launch and when a new intent reaches the running activity,
 * and reopens the first section.
 */
package au.com.solrotix.nowapps.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.solrotix.nowapps.AnalyticsManager;
import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.R;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.fragments.FixtureFragment;
import au.com.solrotix.nowapps.fragments.LadderFragment;
import au.com.solrotix.nowapps.fragments.NavigationFragment;
import au.com.solrotix.nowapps.fragments.NewsFragment;
import au.com.solrotix.nowapps.fragments.SettingsFragment;
import au.com.solrotix.nowapps.fragments.TippingFragment;
import au.com.solrotix.nowapps.fragments.TwitterFragment;
import au.com.solrotix.nowapps.fragments.VideoFragment;
import au.com.solrotix.nowapps.fragments.ViewFragment;
import au.com.solrotix.nowapps.models.Config;
import au.com.solrotix.nowapps.models.Properties;
import au.com.solrotix.nowapps.views.MenuListItem;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * The app's one activity: shows the brand splash while the config and properties load, then a
 * drawer of sections, each section a NavigationFragment whose root is that section's screen.
 */
public class LaunchActivity extends ActionBarActivity {
	/**
	 * Extra key for the match id; IntentReceiver reads the push payload under the same key, and 0
	 * means no match.
	 */
	public static final String EXTRA_MATCH_ID = "matchId";

	/**
	 * View id of the frame that section fragments replace one another in.
	 */
	private static final int CONTENT_LAYOUT_ID = 34567;
	/**
	 * Milliseconds between a failed load and the next try, so an unreachable server is asked again
	 * every five seconds.
	 */
	private static final int RETRY_DELAY_MILLIS = 5000;

	private DrawerLayout _drawerLayout;
	private ListView _drawerList;
	private ActionBarDrawerToggle _drawerToggle;
	private PullToRefreshAttacher _pullToRefreshAttacher;
	private TextView _statusLabel;

	private List<NavigationFragment> _sections = new ArrayList<NavigationFragment>();
	private NavigationFragment _currentSection;
	/**
	 * Set from the launch intent and from each new intent; 0 when the intent carries none.
	 */
	private int _notificationMatchID;
	private boolean _debugUnlocked;
	/**
	 * False only until the first onResume, which follows onCreate, so that resume skips the resume
	 * sync.
	 */
	private boolean _resumedBefore;
	private final Handler _handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sections are rebuilt from the network each time, so no saved fragments are restored.
		super.onCreate(null);

		AnalyticsManager.getInstance().configure();
		_notificationMatchID = getIntent().getIntExtra(EXTRA_MATCH_ID, 0);

		_drawerLayout = new DrawerLayout(this);
		FrameLayout content = new FrameLayout(this);
		content.setId(CONTENT_LAYOUT_ID);
		_drawerLayout.addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		_statusLabel = new TextView(this);
		_statusLabel.setGravity(Gravity.CENTER);
		_statusLabel.setTextColor(Color.parseColor("#666666"));
		// The status label fills the content frame until start() hides it; section fragments are
		// placed in the same frame.
		content.addView(_statusLabel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		_drawerList = new ListView(this);
		_drawerList.setBackgroundColor(Color.parseColor("#222222"));
		_drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectSection(position);
				_drawerLayout.closeDrawer(_drawerList);
			}
		});
		_drawerLayout.addView(_drawerList, new DrawerLayout.LayoutParams(App.toPixels(240), ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.START));
		setContentView(_drawerLayout);

		_drawerToggle = new ActionBarDrawerToggle(this, _drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
			// This toggle only reaches a platform action bar, so the support one is given its icon.
			@Override
			public void setDrawerIndicatorEnabled(boolean enable) {
				super.setDrawerIndicatorEnabled(enable);
				getSupportActionBar().setHomeAsUpIndicator(enable ? R.drawable.ic_drawer : 0);
			}
		};
		_drawerLayout.setDrawerListener(_drawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		_drawerToggle.setDrawerIndicatorEnabled(true);

		_pullToRefreshAttacher = new PullToRefreshAttacher(this);

		// The splash goes on first so it covers the loading label while the config request is
		// under way.
		showSplash();
		loadConfig();
	}

	private void showSplash() {
		final ImageView splash = new ImageView(this);
		splash.setImageDrawable(App.brand.getSplashDrawable());
		splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
		splash.setBackgroundColor(App.brand.getColor());
		addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Fades over the brand's time in seconds, turned to milliseconds, so 1.5 gives 1500 ms;
		// the end action then detaches the view so it no longer covers the screen.
		splash.animate().alpha(0).setDuration((long) (App.brand.splashFadeTime() * 1000)).withEndAction(new Runnable() {
			@Override
			public void run() {
				((ViewGroup) splash.getParent()).removeView(splash);
			}
		});
	}

	/**
	 * Every request and every advert needs the config and properties, so nothing else starts
	 * until both are had; without them the screen says so and it tries again.
	 */
	private void loadConfig() {
		_statusLabel.setText("Loading\u2026");
		// Config is fetched first and Properties only after it has data; a failure at either step
		// retries from the config.
		Config.getInstance().refresh(new CompletionHandler<Config>() {
			@Override
			public void onComplete(Config config) {
				if (!config.hasData()) {
					retryLoadConfig();
					return;
				}
				Properties.getInstance().refresh(new CompletionHandler<Properties>() {
					@Override
					public void onComplete(Properties properties) {
						if (properties.hasData()) {
							start();
						} else {
							retryLoadConfig();
						}
					}
				});
			}
		});
	}

	/**
	 * Keeps retrying every RETRY_DELAY_MILLIS with no limit; the isFinishing check ends the loop
	 * once the activity is closing.
	 */
	private void retryLoadConfig() {
		if (isFinishing()) {
			return;
		}
		_statusLabel.setText("Unable to reach the server.\nTrying again\u2026");
		_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadConfig();
			}
		}, RETRY_DELAY_MILLIS);
	}

	/**
	 * Runs once per successful load; the isFinishing check keeps a late callback from building
	 * sections for a closing activity.
	 */
	private void start() {
		if (isFinishing()) {
			return;
		}
		_statusLabel.setVisibility(View.GONE);

		List<ViewFragment> roots = new ArrayList<ViewFragment>();
		// The order sets the drawer rows and section indices: Fixture is always index 0, and the
		// optional Video section shifts every later index by one.
		roots.add(new FixtureFragment());
		roots.add(new NewsFragment());
		roots.add(new TwitterFragment());
		if (App.brand.hasVideo()) {
			roots.add(new VideoFragment());
		}
		roots.add(new LadderFragment());
		roots.add(new TippingFragment());
		roots.add(new SettingsFragment());

		final List<String> titles = new ArrayList<String>();
		for (ViewFragment root : roots) {
			// Each root gets its own NavigationFragment, and titles keeps the same index, so a
			// drawer click's position selects the matching section.
			_sections.add(new NavigationFragment(root));
			titles.add(root.getTitle());
		}
		// getView is overridden to build MenuListItem rows, so the 0 layout resource passed in is
		// never inflated; a recycled MenuListItem is reused and only its text changes.
		_drawerList.setAdapter(new ArrayAdapter<String>(this, 0, titles) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				MenuListItem item = convertView instanceof MenuListItem ? (MenuListItem) convertView : new MenuListItem(LaunchActivity.this);
				item.setText(titles.get(position));
				return item;
			}
		});

		selectSection(0);
		SyncManager.getInstance().syncFromLaunch();
	}

	/**
	 * Shows a section at its root; choosing the section already shown takes it back to its root.
	 */
	public void selectSection(int index) {
		// index must be within _sections; before start() the list is empty and any call throws,
		// which is why onNewIntent checks the size first.
		NavigationFragment section = _sections.get(index);
		if (_currentSection != null) {
			// Always runs, so leaving a section or choosing it again returns it to its root: with
			// News three screens deep, choosing News again pops it to its root and does nothing
			// more.
			_currentSection.popToRootFragment();
		}
		if (section != _currentSection) {
			_currentSection = section;
			// commitAllowingStateLoss lets the swap go ahead even after the activity's state has
			// been saved, where commit would throw.
			getSupportFragmentManager().beginTransaction().replace(CONTENT_LAYOUT_ID, section).commitAllowingStateLoss();
			getSupportActionBar().setTitle(section.getRootFragment().getTitle());
			_drawerToggle.setDrawerIndicatorEnabled(true);
		}
	}

	public List<NavigationFragment> getSections() {
		return _sections;
	}

	public NavigationFragment getCurrentSection() {
		return _currentSection;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		setNotificationMatchID(intent.getIntExtra(EXTRA_MATCH_ID, 0));
		// The match opens from Scores, which looks for the id when it resumes.
		if (_notificationMatchID > 0 && _sections.size() > 0) {
			selectSection(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume comes straight after onCreate, whose start() runs the launch sync, so
		// only later resumes sync.
		if (_resumedBefore) {
			SyncManager.getInstance().syncFromResume();
		}
		_resumedBefore = true;
	}

	@Override
	protected void onDestroy() {
		// Drops any pending retry so loadConfig never runs for a destroyed activity.
		_handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		_drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		_drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (_drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// When the toggle does not take the click, home acts as up while the section has more than
		// its root on its stack.
		if (item.getItemId() == android.R.id.home && _currentSection != null && _currentSection.getFragmentStack().size() > 1) {
			_currentSection.popFragment();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first, then walks the section's stack, and only at a section
		// root leaves the activity.
		if (_drawerLayout.isDrawerOpen(_drawerList)) {
			_drawerLayout.closeDrawer(_drawerList);
		} else if (_currentSection != null && _currentSection.getFragmentStack().size() > 1) {
			_currentSection.popFragment();
		} else {
			super.onBackPressed();
		}
	}

	public PullToRefreshAttacher getPullToRefreshAttacher() {
		return _pullToRefreshAttacher;
	}

	public ActionBarDrawerToggle getDrawerToggle() {
		return _drawerToggle;
	}

	public int getNotificationMatchID() {
		return _notificationMatchID;
	}

	public void setNotificationMatchID(int matchID) {
		_notificationMatchID = matchID;
	}

	public boolean getDebugUnlocked() {
		return _debugUnlocked;
	}

	public void setDebugUnlocked(boolean debugUnlocked) {
		_debugUnlocked = debugUnlocked;
	}
}
