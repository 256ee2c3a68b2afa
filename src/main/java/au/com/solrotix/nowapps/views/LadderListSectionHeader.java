/*
 * Draws the label row above the ladder, sharing the column width table with LadderListItem so
 * headers and rows line up. It picks the same required columns from the header list and inserts an
 * empty label at position 2, because rows split the team column into logo and name. With a null
 * header list it keeps no labels, reports zero columns and sets no background. willDrawColumn
 * returns false for every column, so this class supplies label strings instead of drawing.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.models.Ladder;
import au.com.solrotix.nowapps.models.TabularData;

import java.util.ArrayList;
import java.util.List;

public class LadderListSectionHeader extends DynamicListItemView implements DynamicListItemView.Delegate {

    private String[] _data;

    /**
     * Returns each column's share of the row width as a percentage. Columns 0 and 2 to 7 are fixed
     * percentages, while column 1 is a fixed pixel width turned into a percentage.
     */
    public static float widthPercentageForColumnIndex(int column) {
        switch (column) {
            case 0:
                return 6.9f;
            case 1:
                // The float cast comes before the division, since integer division would round to
                // 0. For example, if toPixels(32) were 64 on a 1080-pixel screen, the result would
                // be about 5.93.
                return (float)App.toPixels(32) / App.screenWidth * 100.0f;
            case 2:
                return 15.6f;
            case 3:
            case 4:
            case 5:
                return 6.5f;
            case 6:
                return 15.5f;
            case 7:
                return 7.8f;
        }
        // Any index outside 0 to 7, including the ninth column, falls through to 0.
        return 0;
    }

    public LadderListSectionHeader(Context context, List<TabularData.Header> headers) {
        super(context);

        super.setDelegate(this);

        if (headers != null) {
            Ladder ladder = Ladder.getInstance();
            ArrayList<TabularData.Header> filteredHeaders = new ArrayList<TabularData.Header>();

            for (int idx: ladder.getRequiredColumnIndexes()) {
                filteredHeaders.add(headers.get(idx));
            }

            // Eight filtered headers become nine labels. Header 1 sits over the logo column, the
            // empty string sits over the team name, and headers 2 to 7 fill columns 3 to 8.
            _data = new String[] {
                    filteredHeaders.get(0).getBriefLabel(),
                    filteredHeaders.get(1).getBriefLabel(),
                    "",
                    filteredHeaders.get(2).getBriefLabel(),
                    filteredHeaders.get(3).getBriefLabel(),
                    filteredHeaders.get(4).getBriefLabel(),
                    filteredHeaders.get(5).getBriefLabel(),
                    filteredHeaders.get(6).getBriefLabel(),
                    filteredHeaders.get(7).getBriefLabel()
            };

            setBackgroundColor(Color.parseColor("#e9e9e9"));
        }
    }

    @Override
    public int numberOfColumns() {
        return _data != null ? _data.length : 0;
    }

    @Override
    public float widthPercentageForColumn(int column) {
        return widthPercentageForColumnIndex(column);
    }

    @Override
    public String stringForColumn(int column) {
        // Reads _data with no checks, so it is valid only when headers were supplied and the
        // column is below numberOfColumns.
        return _data[column];
    }

    @Override
    public Typeface typefaceForColumn(int column) {
        return null;
    }

    @Override
    public float textSizeForColumn(int column) {
        return 0;
    }

    @Override
    public int textColorForColumn(int column) {
        return 0;
    }

    @Override
    public Paint.Align textAlignmentForColumn(int column) {
        return Paint.Align.CENTER;
    }

    @Override
    public boolean willDrawColumn(int column) {
        // Answers false for every column, so drawColumn below is left empty.
        return false;
    }

    @Override
    public void drawColumn(int column, Rect rect, Canvas canvas) {

    }
}
