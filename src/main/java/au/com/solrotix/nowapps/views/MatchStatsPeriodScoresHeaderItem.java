/*
 * Header row for a period-by-period score table: a grey strip holding a blank leading cell, one
 * fixed-width label per period, and a blank trailing cell for two-period matches. Nothing is added
 * when the match has no stats. layoutViews sizes each label after creation and tells blank cells
 * apart by their text.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.models.Match;

import java.util.ArrayList;
import java.util.List;

public class MatchStatsPeriodScoresHeaderItem extends LinearLayout {
	
	public MatchStatsPeriodScoresHeaderItem(Context context, Match match) {
		super(context);
		
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, App.toPixels(25)));
		setBackgroundColor(Color.parseColor("#e9e9e9"));
		
		if (match.getStats() != null) {
			_totalPeriods = match.getStats().getTotalPeriods();
			
			// One leading spacer, plus a label per period, plus one more spacer for two periods.
			// So 4 periods give 5 labels and 2 periods give 4.
			int numberOfLabels = _totalPeriods + (_totalPeriods == 2 ? 2 : 1);
			if (_totalPeriods == 2)
				_hasLastSpacer = true;
			
			_periodLabels = new ArrayList<TextView>(numberOfLabels);
			for (int i = 0; i < numberOfLabels; i++) {
				TextView label = new TextView(context);
				label.setGravity(Gravity.CENTER);
				label.setTextSize(12f);
				label.setTextColor(Color.parseColor("#888888"));
				
				if (i == 0 || (i == numberOfLabels - 1 && _hasLastSpacer))
					label.setText(" ");
				else
					label.setText(String.format("%s%d", App.brand.isAussieRules() ? "Q" : "H", i));
				
				addView(label);
				_periodLabels.add(label);
			}
			
			layoutViews();
		}
	}
	
	private List<TextView> _periodLabels;
	private int _totalPeriods;
	private boolean _hasLastSpacer;
	
	private void layoutViews() {
		for (int i = 0; i < _periodLabels.size(); i++) {
			TextView label = _periodLabels.get(i);
			// Blank cells take weight 1 and share the spare width, while period labels are fixed
			// at 80 units. With two spacers the period labels sit centred; with one, they are
			// pushed right.
			if (label.getText().equals(" "))
				label.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
			else
				label.setLayoutParams(new LinearLayout.LayoutParams(App.toPixels(80), LayoutParams.MATCH_PARENT, 0f));
		}
	}

}
