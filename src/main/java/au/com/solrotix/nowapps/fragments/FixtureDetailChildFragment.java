package au.com.solrotix.nowapps.fragments;

import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.Team;

/**
 * Base of the tabs shown inside a match's detail: each knows its match and both teams, and
 * refreshes its data when asked.
 */
public abstract class FixtureDetailChildFragment extends ViewFragment {
    private Match _match;
    private Team _homeTeam;
    private Team _awayTeam;

    /**
     * The parent looks up both teams once and hands the same objects to every tab.
     */
    public FixtureDetailChildFragment(Match match, Team homeTeam, Team awayTeam) {
        _match = match;
        _homeTeam = homeTeam;
        _awayTeam = awayTeam;
    }

    public Match getMatch() {
        return _match;
    }

    public Team getHomeTeam() {
        return _homeTeam;
    }

    public Team getAwayTeam() {
        return _awayTeam;
    }

    /**
     * Each tab reloads its own data in its own way.
     */
    public abstract void refresh(boolean showProgress);
}
