/*
 * Draws one row of a team comparison as three columns: a home bar, the stat's short label and an
 * away bar. The constructor picks the two teams' rows out of the table and keeps the stat's column
 * index. The list view then calls the delegate methods to size and paint each column. Bar lengths
 * are scaled against the header's ceiling, and the leading side is shown in the brand colour.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.models.TabularData;

import java.util.List;

public class TeamStatsListItem extends DynamicListItemView implements DynamicListItemView.Delegate {

	/**
	 * Stays null when no row's first cell holds a matching team id.
	 */
	JsonArray _homeTeamData;
	JsonArray _awayTeamData;
	private List<TabularData.Header> _headers;
	private int _dataIndex;

	public TeamStatsListItem(Context context, TabularData teamStats, int homeTeamID, int awayTeamID, int index) {
		super(context);
		
		super.setDelegate(this);
		
		_headers = teamStats.getHeaders();
		
		for (JsonArray row : teamStats.getRows()) {
			if (row.getObject(0).getObject("team").getInt("id") == homeTeamID) {
				_homeTeamData = row;
			}
			if (row.getObject(0).getObject("team").getInt("id") == awayTeamID) {
				_awayTeamData = row;
			}
		}
		
		_dataIndex = index;
		
	}
	
	// Delegate - DynamicListItemView

	@Override
	public int numberOfColumns() {
		return 3;
	}

	@Override
	public float widthPercentageForColumn(int index) {
		// The widths 38 + 24 + 38 add up to 100, with the narrow middle column holding the label.
		return (index == 1) ? 24 : 38;
	}

	@Override
	public String stringForColumn(int index) {
		return _headers.get(_dataIndex).getShortLabel();
	}

	@Override
	public Typeface typefaceForColumn(int index) {
		return null;
	}

	@Override
	public float textSizeForColumn(int index) {
		return 0;
	}

	@Override
	public int textColorForColumn(int index) {
		return 0;
	}

	@Override
	public Paint.Align textAlignmentForColumn(int index) {
		return Paint.Align.CENTER;
	}

	@Override
	public boolean willDrawColumn(int index) {
		return true;
	}

	@Override
	public void drawColumn(int index, Rect rect, Canvas canvas) {
		
		// Only the stat at index 2 is pushed down, and the same offset is added to each text
		// baseline.
		int verticalOffset = (_dataIndex == 2) ? App.toPixels(4) : 0;
		
		rect.top += verticalOffset;
		
		if (index == 1) {
			Paint paint = createTextPaint();
			canvas.drawText(stringForColumn(index),
					rect.left + rect.width() / 2,
					rect.height() / 2 + App.toPixels(4) + verticalOffset, paint);
		} else {
			Double homeValue	= _homeTeamData.getDouble(_dataIndex);
			Double awayValue	= _awayTeamData.getDouble(_dataIndex);
			
			// Raising the ceiling to the larger value keeps bar fractions at most 1: with a
			// ceiling of 10, home 15 and away 5, it becomes 15, so home fills the column and away
			// gets a third.
			Double ceiling		= _headers.get(_dataIndex).getCeiling();
			
			if (homeValue > ceiling) {
				ceiling = homeValue;
			}
			if (awayValue > ceiling) {
				ceiling = awayValue;
			}
			
			int color = Color.parseColor("#888888");
			
			// Ties leave both bars grey.
			if (index == 0 && homeValue.compareTo(awayValue) > 0) {
				color = App.brand.getColor();
			}
			if (index == 2 && homeValue.compareTo(awayValue) < 0) {
				color = App.brand.getColor();
			}
			
			RectF barRect = new RectF(rect);
			
			barRect.top += App.toPixels(1);
			barRect.bottom -= App.toPixels(1);
			barRect.right -= App.toPixels(5);
			
			// A ceiling of zero or below leaves both bars at the full inset width.
			if (ceiling > 0) {
				if (index == 0 && homeValue > 0) {
					barRect.right = barRect.left + barRect.width() * (float) (homeValue / ceiling);
				}
				if (index == 2 && awayValue > 0) {
					barRect.right = barRect.left + barRect.width() * (float) (awayValue / ceiling);
				}
			}
			
			if (index == 0) { // home
				if (homeValue == 0) {
					barRect.right = barRect.left;
				}
				// The home bar is pinned to the column's right edge so it grows away from the
				// label, and every bar, even a zero one, is at least App.toPixels(20) wide to fit
				// its number.
				barRect.left = rect.right - Math.max(barRect.width(), App.toPixels(20));
				barRect.right = rect.right;
			} else if (index == 2) { // away
				if (awayValue == 0) {
					barRect.right = barRect.left;
				}
				barRect.right = rect.left + Math.max(barRect.width(), App.toPixels(20));
			}

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(color);
			
			canvas.drawRoundRect(barRect, App.toPixels(4), App.toPixels(4), paint);
			
			// The value is rounded to a whole number, so 12.6 shows as "13".
			String value = String.format("%.0f", (index == 0) ? homeValue : awayValue);
			
			paint = createTextPaint();
			
			paint.setTextAlign((index == 0) ? Paint.Align.RIGHT : Paint.Align.LEFT);
			paint.setColor(Color.WHITE);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTextSize(App.toPixels(14));
			canvas.drawText(value, (index == 0) ? barRect.right - App.toPixels(4) : barRect.left + App.toPixels(4), barRect.height() / 2 + App.toPixels(6) + verticalOffset, paint);
		}
		
	}

}
