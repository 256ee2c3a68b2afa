/*
 * Renders one row of a player statistics table, answering the DynamicListItemView.Delegate
 * callbacks it registers itself for from one row of a TabularData. bindData must be called before
 * any callback, since every per-column answer reads the row stored there. Column 0 holds a JSON
 * object whose team id selects a jersey image to paint, column 1 holds the player JSON shown as a
 * bold left-aligned name, and every later column holds a Double printed as a whole number. Column
 * widths are taken from PlayerStatsListSectionHeader so rows line up under its selector buttons.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.JsonObject;
import au.com.solrotix.nowapps.models.TabularData;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.models.Teams;

import java.util.List;

public class PlayerStatsListItem extends DynamicListItemView implements DynamicListItemView.Delegate {

    /**
     * Raw list of cell values for the bound row, indexed by the same column indexes the callbacks
     * receive.
     */
    private List _data;
    private int _rowIndex;

    /**
     * Data column index (counting the leading non-data columns) to emphasise with bold type and
     * the brand color.
     */
    private int _selectedColumnIndex;

    public PlayerStatsListItem(Context context) {
        super(context);
        super.setDelegate(this);
    }

    /**
     * Keeps the row's cell list rather than the whole table, so later edits to other rows do not
     * affect this view. Odd rows get a different background from even rows, which are white;
     * rowIndex 3 takes the first branch and rowIndex 4 the second.
     */
    public void bindData(TabularData newData, int rowIndex, int selectedColumnIndex) {
        _data = newData.getRows().get(rowIndex);
        _rowIndex = rowIndex;
        _selectedColumnIndex = selectedColumnIndex;

        setBackgroundColor(rowIndex % 2 == 1 ? Color.parseColor("#f9f9f9") : Color.WHITE);
    }

    public int numberOfColumns() {
        return _data.size();
    }

    public float widthPercentageForColumn(int columnIndex) {
        return PlayerStatsListSectionHeader.widthPercentageForColumnIndex(columnIndex);
    }

    /**
     * Column 1 prefers the player's short name and falls back to the long one only when the short
     * one is missing. Other columns are cast to Double and formatted with no decimals, so 12.6
     * becomes "13".
     */
    public String stringForColumn(int columnIndex) {
        switch (columnIndex) {
            case 1:
                JsonObject obj = ((JsonObject) _data.get(columnIndex));
                String name = obj.getObject("player").getObject("name").getString("short");
                if (name == null) {
                    name = obj.getObject("player").getObject("name").getString("long");
                }
                return name;
            default:
                return String.format("%.0f", (Double) _data.get(columnIndex));
        }
    }

    public Typeface typefaceForColumn(int columnIndex) {
        switch (columnIndex) {
            case 1:
                return Typeface.DEFAULT_BOLD;
            default:
                // The name column is always bold; among the stat columns only the selected one is
                // bold.
                return columnIndex == _selectedColumnIndex ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        }
    }

    public float textSizeForColumn(int columnIndex) {
        return 14.0f;
    }

    public int textColorForColumn(int columnIndex) {
        switch (columnIndex) {
            case 1:
                return 0;
            default:
                return columnIndex == _selectedColumnIndex ? App.brand.getColor() : 0;
        }
    }

    public Paint.Align textAlignmentForColumn(int columnIndex) {
        return columnIndex == 1 ? Paint.Align.LEFT : Paint.Align.CENTER;
    }

    /**
     * Columns 0 and 2 are reported as custom-drawn, so their text callbacks are not the source of
     * their content; drawColumn paints only column 0.
     */
    public boolean willDrawColumn(int columnIndex) {
        switch (columnIndex) {
            case 0:
            case 2:
                return true;
            default:
                return false;
        }
    }

    /**
     * The incoming rect is overwritten with a fixed box 17 by 18 units placed 9 across and 6 down,
     * so the jersey sits in the same spot whatever width the column has. The null source rect
     * draws the whole bitmap scaled into that box. Nothing is drawn when the team has no jersey
     * image.
     */
    public void drawColumn(int columnIndex, Rect rect, Canvas canvas) {
        switch (columnIndex) {
            case 0:
                Team team = Teams.getInstance().getTeam(((JsonObject) _data.get(0)).getObject("team").getInt("id"));
                if (team.getJerseyImage() != null) {
                    int width = App.toPixels(17);
                    int height = App.toPixels(18);

                    rect.left = App.toPixels(9);
                    rect.top = App.toPixels(6);
                    rect.right = rect.left + width;
                    rect.bottom = rect.top + height;
                    canvas.drawBitmap(team.getJerseyImage().getBitmap(), null, rect, null);
                }
                break;
            default:
                break;
        }
    }

}
