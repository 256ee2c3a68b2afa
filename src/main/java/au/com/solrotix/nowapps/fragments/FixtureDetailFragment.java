/*
 * The constructor looks up both teams for the match's title and creates the child tabs once.
 * onCreateView builds the tab bar and adds every child to the child fragment manager at once,
 * hiding all but the selected one, so switching tabs only hides and shows. While resumed it marks
 * the match as the one being viewed in SyncManager, and it clears that to 0 on pause. Each appear
 * or disappear of the shown child is passed on through viewDidAppear and viewDidDisappear, but
 * only once that child has a view.
 */
package au.com.solrotix.nowapps.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.models.Teams;
import au.com.solrotix.nowapps.views.MatchDetailModeSelectorTab;

import java.util.ArrayList;
import java.util.List;

/**
 * A match's detail: a row of tabs (Match, then Players and Teams where the brand has stats) over
 * the selected tab's fragment. While shown, the match counts as the one being viewed.
 */
public class FixtureDetailFragment extends ViewFragment {
    private static final int CONTENT_LAYOUT_ID = 23456;

    private Match _match;
    /**
     * Built once in the constructor: one child with only Match, or three where the brand has
     * stats; its order matches the labels and tabs.
     */
    private List<FixtureDetailChildFragment> _children;
    private List<MatchDetailModeSelectorTab> _tabs;
    /**
     * Index into both _children and _tabs; as a field it outlives the view, so a rebuilt view
     * opens on the same tab.
     */
    private int _selectedIndex;

    public FixtureDetailFragment(Match match) {
        _match = match;

        Team homeTeam = Teams.getInstance().getTeam(match.getHomeTeamID());
        Team awayTeam = Teams.getInstance().getTeam(match.getAwayTeamID());
        setTitle(String.format("%s v %s", homeTeam.getShortName(), awayTeam.getShortName()));

        _children = new ArrayList<FixtureDetailChildFragment>();
        _children.add(new FixtureDetailMatchFragment(match, homeTeam, awayTeam));
        if (App.brand.hasStats()) {
            _children.add(new FixtureDetailPlayersFragment(match, homeTeam, awayTeam));
            _children.add(new FixtureDetailTeamsFragment(match, homeTeam, awayTeam));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout tabBar = new LinearLayout(getActivity());
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        tabBar.setBackgroundColor(Color.parseColor("#333333"));
        layout.addView(tabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, App.toPixels(40)));

        // labels[i] names the child at index i, so labels and children must keep the same order;
        // with one child only "Match" is used.
        String[] labels = { "Match", "Players", "Teams" };
        _tabs = new ArrayList<MatchDetailModeSelectorTab>();
        for (int i = 0; i < _children.size(); i++) {
            final int index = i;
            MatchDetailModeSelectorTab tab = new MatchDetailModeSelectorTab(getActivity(), labels[i]);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            // Zero width with weight 1 shares the bar equally, so three tabs each take a third.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            _tabs.add(tab);
        }
        // A brand without stats has only the Match tab, so the bar is left out.
        tabBar.setVisibility(_children.size() > 1 ? View.VISIBLE : View.GONE);

        FrameLayout content = new FrameLayout(getActivity());
        content.setId(CONTENT_LAYOUT_ID);
        // Zero height with weight 1 gives the content all the height left under the tab bar.
        layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        android.support.v4.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < _children.size(); i++) {
            transaction.add(CONTENT_LAYOUT_ID, _children.get(i));
            if (i != _selectedIndex) {
                transaction.hide(_children.get(i));
            }
        }
        transaction.commit();
        _tabs.get(_selectedIndex).setSelected(true);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        SyncManager.getInstance().setCurrentlyViewedMatchID(_match.getMatchID());
        // The children resume after this fragment, so the shown one is told once they have.
        getView().post(new Runnable() {
            @Override
            public void run() {
                // The posted run can come after the fragment has paused, in which case the child
                // is not told it appeared.
                if (isResumed()) {
                    childDidAppear(_children.get(_selectedIndex));
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Cleared before the shown child is told it disappeared, pairing with the set in onResume.
        SyncManager.getInstance().setCurrentlyViewedMatchID(0);
        childDidDisappear(_children.get(_selectedIndex));
        super.onPause();
    }

    public void selectTab(int index) {
        // Choosing the shown tab changes nothing.
        if (index == _selectedIndex) {
            return;
        }
        FixtureDetailChildFragment previous = _children.get(_selectedIndex);
        FixtureDetailChildFragment next = _children.get(index);
        _tabs.get(_selectedIndex).setSelected(false);
        _tabs.get(index).setSelected(true);
        _selectedIndex = index;

        getChildFragmentManager().beginTransaction().hide(previous).show(next).commit();
        // Runs the hide and show now, so the children's visibility has changed before they are
        // told they disappeared or appeared.
        getChildFragmentManager().executePendingTransactions();
        childDidDisappear(previous);
        childDidAppear(next);
    }

    private void childDidAppear(FixtureDetailChildFragment child) {
        // A child whose view is not built yet gets no call.
        if (child.getView() != null) {
            child.viewDidAppear();
        }
    }

    private void childDidDisappear(FixtureDetailChildFragment child) {
        if (child.getView() != null) {
            child.viewDidDisappear();
        }
    }
}
