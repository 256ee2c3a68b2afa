/*
 * Builds the header above the player statistics list: a score view on top, two team filter toggles
 * under it, and one selector button for each data column of the current TabularData. Team toggles
 * and column taps are reported to a delegate held through a WeakReference. setData creates or
 * relabels the selector buttons and syncs their selected state with the data's sort and team
 * filter. Selector buttons are added invisible and only get their size and position, and become
 * visible, when drawColumn is called for their column. Selector index i always corresponds to data
 * column getFirstDataColumnOffset() + i.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.StateSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.TabularData;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.models.Teams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayerStatsListSectionHeader extends DynamicListItemView implements DynamicListItemView.Delegate {

    public interface Delegate {
        void teamSelectionChanged(List<Team> teams);
        void columnSelected(int field);
    }

    /**
     * Vertical gap between the bottom of the score view and the top of every button row.
     */
    private final int _buttonOffset = App.toPixels(4);

    private WeakReference<Delegate> _headerDelegate;
    /**
     * One button per data column, kept in the same order as the headers that follow the first data
     * column offset.
     */
    private ArrayList<Button> _columnSelector;

    private Team _homeTeam;
    private Team _awayTeam;

    private MatchScoreView _scoreView;

    private Button _homeTeamButton;
    private Button _awayTeamButton;

    /**
     * Last table passed to setData; compared by reference to decide whether the selectors need
     * relabelling.
     */
    private TabularData _data;


    public PlayerStatsListSectionHeader(Context context, Match match, Delegate delegate) {
        super(context);
        super.setDelegate(this);

        _homeTeam = Teams.getInstance().getTeam(match.getHomeTeamID());
        _awayTeam = Teams.getInstance().getTeam(match.getAwayTeamID());

        _headerDelegate = new WeakReference<Delegate>(delegate);

        setBackgroundColor(Color.parseColor("#e9e9e9"));

        _scoreView = new MatchScoreView(context, false);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        addView(_scoreView, layout);

        // Half of the width shared by columns 0 and 1, minus 20 units. With a screen width of
        // 1080, (10.3 + 33.4) / 100 gives 0.437, 1080 times that is 471.96, halved is 235.98,
        // truncated to 235, then App.toPixels(20) is subtracted.
        int buttonWidth = (int) ((App.screenWidth * ((widthPercentageForColumnIndex(0) + widthPercentageForColumnIndex(1)) / 100)) / 2) - App.toPixels(20);

        _homeTeamButton = createButton();
        // Both teams start selected, so the list initially shows players from both sides.
        _homeTeamButton.setSelected(true);
        _homeTeamButton.setTextSize(11);
        _homeTeamButton.setText(_homeTeam.getShortName());
        _homeTeamButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { teamButtonTapped((Button) v);
            }
        });
        FrameLayout.LayoutParams homeButtonLayout = new FrameLayout.LayoutParams(buttonWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Both team buttons sit just below the score view; the away button's left margin is the
        // home button's width plus 10 units, placing it right after the home button.
        homeButtonLayout.setMargins(App.toPixels(9), MatchScoreView.getViewHeight() + _buttonOffset, 0, 0);
        addView(_homeTeamButton, homeButtonLayout);

        _awayTeamButton = createButton();
        _awayTeamButton.setSelected(true);
        _awayTeamButton.setTextSize(11);
        _awayTeamButton.setText(_awayTeam.getShortName());
        _awayTeamButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { teamButtonTapped((Button) v); }
        });
        FrameLayout.LayoutParams awayButtonLayout = new FrameLayout.LayoutParams(buttonWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        awayButtonLayout.setMargins(App.toPixels(10) + buttonWidth, MatchScoreView.getViewHeight() + _buttonOffset, 0, 0);
        addView(_awayTeamButton, awayButtonLayout);

        _columnSelector = new ArrayList<Button>();
    }

    /**
     * Score view height plus 32 units for the row holding the team and column buttons.
     */
    public static int getViewHeight() {
        return MatchScoreView.getViewHeight() + App.toPixels(32);
    }

    public static float widthPercentageForColumnIndex(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return 10.3f;
            case 1:
                return 33.4f;
            case 2:
                return -1;
            default:
                return 0;
        }
    }

    /**
     * StateListDrawable uses the first state set that matches, so pressed and selected both show
     * the brand color and the wildcard entry, added last, covers every other state with dark grey.
     * Adding the wildcard first would hide the other two.
     */
    private Button createButton() {
        final Button button = new Button(getContext());
        button.setPadding(0, 0, 0, 0);
        button.setTextSize(10);
        StateListDrawable drawable = new StateListDrawable();

        ShapeDrawable selectedDrawable = new ShapeDrawable(new RectShape());
        selectedDrawable.getPaint().setColor(App.brand.getColor());
        selectedDrawable.getPaint().setStyle(Paint.Style.FILL);

        drawable.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
        drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);

        ShapeDrawable unselectedDrawable = new ShapeDrawable(new RectShape());
        unselectedDrawable.getPaint().setColor(Color.DKGRAY);
        unselectedDrawable.getPaint().setStyle(Paint.Style.FILL);

        drawable.addState(StateSet.WILD_CARD, unselectedDrawable);

        button.setBackgroundDrawable(drawable);

        return button;
    }


    public MatchScoreView getScoreView() {
        return _scoreView;
    }

    /**
     * A null table leaves the header unchanged. Passing the same object again skips relabelling
     * and only resyncs the selected column and team filter. A new table with the same number of
     * data columns reuses the buttons and just changes their labels; a different count removes the
     * old buttons and creates new invisible ones. Example: 8 headers with a first data column
     * offset of 2 gives 6 selectors, and a sort index of 4 selects selector 2.
     */
    public void setData(TabularData data) {
        if (data != null) {
            boolean hasChangedColumns = false;
            if (data != _data) {
                _data = data;

                List<TabularData.Header> headers = data.getHeaders().subList(data.getFirstDataColumnOffset(), data.getHeaders().size());

                if (headers.size() != _columnSelector.size()) {
                    for (Button v : _columnSelector) {
                        removeView(v);
                    }
                    _columnSelector.clear();

                    hasChangedColumns = true;
                }

                for (int i = 0; i < headers.size(); i++) {
                    TabularData.Header header = headers.get(i);

                    if (hasChangedColumns) {
                        Button btn = createButton();
                        btn.setText(header.getBriefLabel());
                        btn.setVisibility(View.INVISIBLE);
                        btn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View clicked) {
                                for (Button v : _columnSelector) {
                                    v.setSelected(v == clicked);
                                }

                                selectorTapped();
                            }
                        });
                        this.addView(btn);

                        _columnSelector.add(i, btn);
                    } else {
                        _columnSelector.get(i).setText(header.getBriefLabel());
                    }

                    if (i >= data.getHeaders().size()) {
                        break;
                    }
                }
                if (hasChangedColumns) {
                    // After a rebuild the data's current sort column is selected, or the first
                    // data column when the data is sorted by none of them.
                    _columnSelector.get(Math.max(0, data.getCurrentColumnSortIndex() - data.getFirstDataColumnOffset())).setSelected(true);
                }
            }
            if (!hasChangedColumns) {
                // When the sort column lies before the first data column the index is negative and
                // no selector matches, so all selectors end up deselected; for example a sort
                // index of 0 with offset 2 passes -2.
                setSelectedColumn(data.getCurrentColumnSortIndex() - data.getFirstDataColumnOffset());
            }
            if (data.getCurrentFilterTeams() != null) {
                setTeamSelection(Arrays.asList(data.getCurrentFilterTeams()));
            }
        }
    }

    /**
     * Both toggles are cleared first and then set only for teams whose ID matches the home or away
     * team, so teams outside this match are ignored and an empty list leaves both unselected.
     */
    public void setTeamSelection(List<Team> teams) {
        _homeTeamButton.setSelected(false);
        _awayTeamButton.setSelected(false);

        for (Team team : teams) {
            if (team.getTeamID() == _homeTeam.getTeamID()) {
                _homeTeamButton.setSelected(true);
            }
            if (team.getTeamID() == _awayTeam.getTeamID()) {
                _awayTeamButton.setSelected(true);
            }
        }
    }

    public void setSelectedColumn(int index) {
        for (int i = 0; i < _columnSelector.size(); i++) {
            _columnSelector.get(i).setSelected(index == i);
        }
    }

    /**
     * Runs after the click handler has selected only the tapped button, so the first selected
     * selector is the tapped one. Its index is converted back to a data column; with offset 2,
     * selector 2 reports column 4.
     */
    private void selectorTapped() {
        for (int i = 0; i < _columnSelector.size(); i++) {
            if (_columnSelector.get(i).isSelected()) {
                (_headerDelegate.get()).columnSelected(_data.getFirstDataColumnOffset() + i);
                break;
            }
        }
    }

    /**
     * Example: with home selected and away not, tapping home fails the check and nothing changes
     * or is reported; tapping away then selects it and reports both teams, home first.
     */
    private void teamButtonTapped(Button button) {
        // never allow both teams to be deselected
        if (!(button == _homeTeamButton && button.isSelected() && !_awayTeamButton.isSelected()) && !(button == _awayTeamButton && button.isSelected() && !_homeTeamButton.isSelected())) {
            button.setSelected(!button.isSelected());

            List<Team> teams = new ArrayList<Team>(2);
            if (_homeTeamButton.isSelected()) {
                teams.add(_homeTeam);
            }
            if (_awayTeamButton.isSelected()) {
                teams.add(_awayTeam);
            }

            _headerDelegate.get().teamSelectionChanged(teams);
        }
    }

    /**
     * Counts every header, including the leading non-data ones, so column indexes here match those
     * used by the rows; it is zero until setData has been called.
     */
    public int numberOfColumns() {
        return _data != null ? _data.getHeaders().size() : 0;
    }

    public float widthPercentageForColumn(int columnIndex) {
        return widthPercentageForColumnIndex(columnIndex);
    }

    public String stringForColumn(int columnIndex) {
        return null;
    }

    public Typeface typefaceForColumn(int columnIndex) {
        return null;
    }

    public float textSizeForColumn(int columnIndex) {
        return 0;
    }

    public int textColorForColumn(int columnIndex) {
        return 0;
    }

    public Paint.Align textAlignmentForColumn(int columnIndex) {
        return Paint.Align.CENTER;
    }

    public boolean willDrawColumn(int columnIndex) {
        return true;
    }

    /**
     * Columns before the first data column have no selector. For the rest, the matching button is
     * given the column's width less 1 unit and the height left in the button row after the offset,
     * shifted 1 unit right of the column's left edge and aligned with the team buttons.
     */
    public void drawColumn(int columnIndex, Rect rect, Canvas canvas) {
        if (columnIndex >= _data.getFirstDataColumnOffset()) {
            Button view = _columnSelector.get(columnIndex - _data.getFirstDataColumnOffset());

            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(rect.width() - App.toPixels(1), getViewHeight() - (MatchScoreView.getViewHeight() + _buttonOffset));
            layout.setMargins(rect.left + App.toPixels(1), MatchScoreView.getViewHeight() + _buttonOffset, 0, 0);
            view.setLayoutParams(layout);

            view.setVisibility(View.VISIBLE);
        }
    }


}
