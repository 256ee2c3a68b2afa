/*
 * Shows the fixture as one swipeable page per round, with a round picker strip above the pager
 * that slides in step with swipes. bindPages builds the pages only once both the fixture and the
 * team list have data. They are rebuilt when "FixtureUpdatedBroadcast" brings a fixture with a new
 * entity tag or when "TeamsUpdatedBroadcast" arrives. Swipes reach onPageScrolled and
 * onPageSelected, which move the picker and track the visible round; picker taps come back through
 * changedToRound and move the pager. A match ID left on LaunchActivity by a notification makes
 * switchToMatch jump to that match's round and push its detail screen.
 */
package au.com.solrotix.nowapps.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import au.com.solrotix.nowapps.AnalyticsManager;
import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Broadcast;
import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.activities.LaunchActivity;
import au.com.solrotix.nowapps.models.Fixture;
import au.com.solrotix.nowapps.models.FixtureRound;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.Teams;
import au.com.solrotix.nowapps.views.ProgressIndicator;
import au.com.solrotix.nowapps.views.RoundPicker;

import java.util.ArrayList;
import java.util.List;

public class FixtureFragment extends RootViewFragment implements ViewPager.OnPageChangeListener, RoundPicker.Delegate
{
    /**
     * Height of the picker strip, converted with App.toPixels when the layout is built.
     */
    public static int roundPickerHeight = 30;

    // UI
    ViewPager _pager;
    RoundPicker _roundPicker;
    ProgressIndicator _progressIndicator;

    // Layout
    LinearLayout.LayoutParams _roundPickerLayout;
    /**
     * Pixels the picker strip shifts per round, read from the picker when the view is built;
     * multiplied by the scroll position to give the strip's negative left margin.
     */
    int _roundPickerOffsetPixels;

    // Data
    Fixture _fixture;
    FixtureRound _visibleRound;
    /**
     * Index into _rounds of the page on screen; it starts at 0 and keeps its old value when
     * bindPages does not find the current round.
     */
    int _visibleRoundIndex;
    List<FixtureRound> _rounds;
    /**
     * One page fragment per round, in the same order as _rounds, handed out by the pager adapter's
     * getItem.
     */
    List<FixtureRoundFragment> _fragments;

    public FixtureFragment()
    {
        setTitle("Scores");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        // Setup round picker
        _roundPicker = new RoundPicker(getActivity(), this);
        _roundPickerLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, App.toPixels(roundPickerHeight));
        _roundPicker.setLayoutParams(_roundPickerLayout);
        _roundPicker.setId(2);
        layout.addView(_roundPicker);
        _roundPickerOffsetPixels = _roundPicker.getOffsetPixels();

        // Setup pager
        _pager = new ViewPager(getActivity());
        // FragmentPagerAdapter names its page fragments from the pager's view id, so the pager
        // needs one.
        _pager.setId(1);
        _pager.setOnPageChangeListener(this);
        // Keeps the page on each side of the visible round built.
        _pager.setOffscreenPageLimit(1);
        layout.addView(_pager);

        // Load progress indicator
        _progressIndicator = new ProgressIndicator(getActivity());
        // Stays shown until bindPages completes; bindPages returns early without hiding it while
        // the fixture or the teams are still empty.
        _progressIndicator.show();

        // Bind pages
        bindPages();

        return layout;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Switch to current match?
        int matchID = ((LaunchActivity)getActivity()).getNotificationMatchID();
        // A match ID above zero means a notification asked for a match; switchToMatch resets it to
        // 0, so the match is opened once.
        if (matchID > 0) switchToMatch(matchID);

        // Ensure selected round is current
        Runnable ensureCurrentRoundSelected = new Runnable()
        {
            @Override
            public void run()
            {
                // Posted to the pager so it runs later on the UI thread and places the strip for
                // the visible index. For example, index 3 with 80 pixels per round gives a left
                // margin of -240.
                int marginOffset = _visibleRoundIndex * _roundPickerOffsetPixels;
                if (_roundPickerLayout.leftMargin != 0 - marginOffset)
                {
                    _roundPickerLayout.leftMargin = 0 - marginOffset;
                }
                _roundPicker.setSelectedRound(_visibleRoundIndex);
                _roundPicker.requestLayout();
            }
        };
        _pager.post(ensureCurrentRoundSelected);

        // Always asks for a fixture sync; the result returns through the FixtureUpdatedBroadcast
        // observer.
        refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Observers are registered for the fragment's whole life and removed together in
        // onDestroy.
        BroadcastCenter.getInstance().addObserver(this, "FixtureUpdatedBroadcast", new BroadcastCenter.OnReceiveListener()
        {
            @Override
            public void onReceive(Broadcast broadcast)
            {
                fixtureUpdated();
            }
        });
        BroadcastCenter.getInstance().addObserver(this, "TeamsUpdatedBroadcast", new BroadcastCenter.OnReceiveListener()
        {
            @Override
            public void onReceive(Broadcast broadcast)
            {
                bindPages();
            }
        });
    }

    @Override
    public void onDestroy()
    {
        BroadcastCenter.getInstance().removeObserver(this);
        super.onDestroy();
    }

    void refresh()
    {
        SyncManager.getInstance().syncFixture();
    }

    private void fixtureUpdated()
    {
        Fixture fixture = Fixture.getInstance();
        // Rebinds when no fixture has been bound yet or when the singleton's entity tag differs
        // from the bound one, so identical re-syncs leave the pages alone.
        if (_fixture == null || (fixture != null && !fixture.getEntityTag().equals(_fixture.getEntityTag())))
        {
            bindPages();
        }

        // Switch to current match?
        int matchID = ((LaunchActivity)getActivity()).getNotificationMatchID();
        // Checked again here because the fixture may only now hold the data switchToMatch needs to
        // find the match.
        if (matchID > 0) switchToMatch(matchID);
    }

    private void bindPages()
    {
        // Both the fixture and the team list must have data; until then nothing is bound and the
        // progress indicator stays up.
        if (!Fixture.getInstance().hasData() || !Teams.getInstance().hasData())
            return;

        _fixture = Fixture.getInstance();
        _rounds = Fixture.getInstance().getRounds();
        _roundPicker.setRounds(_rounds);

        // Ensure we start at the current round
        FixtureRound currentRound = Fixture.getInstance().getCurrentRound();
        // Finds the current round's position by round number. For example, rounds numbered 1 to 23
        // with current round 5 give index 4.
        for (int i=0; i<_rounds.size(); i++)
        {
            if (_rounds.get(i).getNumber() == currentRound.getNumber())
            {
                _visibleRoundIndex = i;
                break;
            }
        }
        // _visibleRound is null when there are no rounds.
        _visibleRound = _rounds.isEmpty() ? null : _rounds.get(_visibleRoundIndex);

        if (_pager != null)
        {
            // Fragments are built up front and handed out by index, so the adapter returns the
            // same instance for each round. The adapter finds pages by position, so the pages of
            // an earlier binding are removed first or they would be shown in place of the new ones.
            if (_fragments != null)
            {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                for (FixtureRoundFragment fragment : _fragments) transaction.remove(fragment);
                transaction.commitAllowingStateLoss();
                // Runs the removal now, before the new adapter is set and asks for pages.
                getChildFragmentManager().executePendingTransactions();
            }
            _fragments = new ArrayList<FixtureRoundFragment>(_rounds.size());
            for (int i=0; i<_rounds.size(); i++){ _fragments.add(new FixtureRoundFragment(_rounds.get(i), i)); }
            _pager.setAdapter(new FixtureRoundPagerAdapter(_rounds));
            _pager.setCurrentItem(_visibleRoundIndex);
            _progressIndicator.hide();

            trackScreen();
        }
    }

    private void trackScreen()
    {
        if (_visibleRound != null)
        {
            AnalyticsManager.getInstance().trackScreen(String.format("Scores (%s)", _visibleRound.getTitle()));
        }
    }

    // Opens the match a notification points to
    private void switchToMatch(int matchID)
    {
        if (matchID <= 0) return;
        if (Fixture.getInstance().hasData())
        {
            Match match = null;
            int position = 0;
            // position counts the rounds before the one that holds the match; when no round holds
            // it, position ends at the round count and match stays null.
            _rounds = Fixture.getInstance().getRounds();
            for (FixtureRound round : _rounds)
            {
                for (Match m : round.getMatches())
                {
                    if (m.getMatchID() == matchID)
                    {
                        match = m;
                        break;
                    }
                }
                if (match != null) break;
                position++;
            }

            ((LaunchActivity)getActivity()).setNotificationMatchID(0);

            if (match != null)
            {
                // Ensure offsets are correct
                onPageScrolled(position, 0, 0);

                // Set visible round
                _visibleRoundIndex = position;
                _visibleRound = _rounds.get(position);

                // Show the round's page
                _pager.setCurrentItem(position, false);

                // Show match detail fragment
                FixtureDetailFragment detailFragment = new FixtureDetailFragment(match);
                ((NavigationFragment)getParentFragment()).pushFragment(detailFragment);
            }
        }
    }

    // ViewPager
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // For example, position 2, offset 0.5 and 100 pixels per round give a margin of -250, so
        // the strip follows the finger between rounds.
        int marginOffset = (int)((position + positionOffset) * _roundPickerOffsetPixels);
        _roundPickerLayout.leftMargin = 0 - marginOffset;
        _roundPicker.requestLayout();

        // Settled?
        if (positionOffset == 0 && _rounds != null)
        {
            // Only a settled page, with offset 0, updates the picker's selection, and only after
            // rounds have been bound.
            _roundPicker.setSelectedRound(position);
        }
    }

    @Override
    public void onPageSelected(int i)
    {
        // Keeps the visible round and index in step with the pager and tracks a screen view for
        // each page selected.
        _visibleRound = _rounds.get(i);
        _visibleRoundIndex = i;
        trackScreen();
    }

    @Override
    public void onPageScrollStateChanged(int i)
    {
        // ignore
    }

    // RoundPicker
    @Override
    public void changedToRound(int i)
    {
        // Taps on the round already shown are ignored; otherwise the pager animates there and the
        // fields are updated at once.
        if (_visibleRoundIndex != i)
        {
            _pager.setCurrentItem(i, true);
            _visibleRoundIndex = i;
            _visibleRound = _rounds.get(_visibleRoundIndex);
        }
    }

    // Private types
    private class FixtureRoundPagerAdapter extends FragmentPagerAdapter
    {
        List<FixtureRound> _rounds;
        public FixtureRoundPagerAdapter(List<FixtureRound> rounds)
        {
            super(getChildFragmentManager());
            _rounds = rounds;
        }

        @Override
        public Fragment getItem(int i)
        {
            // Returns the prebuilt fragment for the position; getCount reads the same rounds list
            // the fragments were built from, so both have the same size.
            return _fragments.get(i);
        }

        @Override
        public int getCount() { return _rounds != null ? _rounds.size() : 0; }
    }
}
