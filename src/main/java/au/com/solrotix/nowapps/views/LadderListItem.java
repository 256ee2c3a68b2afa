/*
 * Draws one ladder table row entirely by hand, acting as its own delegate for DynamicListItemView.
 * The constructor keeps only the raw-row columns named by Ladder.getRequiredColumnIndexes. It
 * looks up the Team by the id inside filtered column 1 and builds nine display values, splitting
 * that team column into logo and short name. Column widths come from LadderListSectionHeader so
 * that rows line up under its labels. The text-style delegate methods return placeholders, and
 * drawColumn paints each column plus a bottom border that is thicker for the last finalist.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.Utils;
import au.com.solrotix.nowapps.models.Ladder;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.models.Teams;

import java.util.Arrays;

public class LadderListItem extends DynamicListItemView implements DynamicListItemView.Delegate {

    private Object[] _data;
    private Team _team;
    private boolean _isLastFinalist;

    public LadderListItem(Context context, JsonArray row, boolean isLastFinalist) {
        super(context);

        super.setDelegate(this);

        Ladder ladder = Ladder.getInstance();
        JsonArray filteredData = new JsonArray();

        // The filtered array must end up with at least eight entries, because indexes 0 to 7 are
        // read below. Each index must also exist in the raw row.
        for (int idx: ladder.getRequiredColumnIndexes()) {
            filteredData.add(row.get(idx));
        }

        // Filtered column 1 must be an object with a "team" object holding an integer "id", and
        // that id must match a team known to Teams.
        _team = Teams.getInstance().getTeam(filteredData.getObject(1).getObject("team").getInt("id"));

        // Maps eight filtered columns to nine slots: 0 is position, 1 is logo, 2 is name, and 3 to
        // 7 are filtered 2 to 6. Slot 8 keeps filtered 7 unconverted. For Aussie rules, slot 6 is
        // rounded to two decimals, so 112.456 becomes "112.46".
        _data = new Object[] {
                filteredData.getString(0),
                _team.getImage(),
                _team.getShortName(),
                filteredData.getString(2),
                filteredData.getString(3),
                filteredData.getString(4),
                App.brand.isAussieRules() ? String.format("%.2f", filteredData.getDouble(5)) : filteredData.getString(5),
                filteredData.getString(6),
                filteredData.get(7)
        };

        _isLastFinalist = isLastFinalist;
    }

    @Override
    public int numberOfColumns() {
        return _data.length;
    }

    @Override
    public float widthPercentageForColumn(int column) {
        // The same static table the header uses. It has entries for 0 to 7, and any other index,
        // including 8, gets 0.
        return LadderListSectionHeader.widthPercentageForColumnIndex(column);
    }

    @Override
    public String stringForColumn(int column) {
        return null;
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
        // Answers true for every column, and drawColumn handles all nine, which is why the string
        // and style methods above return only null, 0 or CENTER.
        return true;
    }

    @Override
    public void drawColumn(int column, Rect rect, Canvas canvas) {
        // The border is cut from the bottom of the cell before the content is placed. For example,
        // a 50-pixel cell with a 1-pixel border leaves 49 pixels for content.
        int heightOfBorderPixels = App.toPixels(_isLastFinalist ? 5 : 1);
        Rect boundsRect = new Rect(rect);
        boundsRect.set(boundsRect.left, boundsRect.top, boundsRect.right, boundsRect.bottom - heightOfBorderPixels);

        int textColor = Color.parseColor("#444444");
        int yOffset = App.toPixels(10);
        Paint paint = createTextPaint();

        paint.setColor(textColor);

        switch (column) {
            case 0:
                paint.setTextSize(App.toPixels(14));
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                boundsRect.top += yOffset;
                // The baseline is measured from height/2, not from rect.top. With 49 pixels left
                // and a yOffset of 10, top += 10 leaves a height of 39, so the baseline is 19 + 10
                // = 29.
                canvas.drawText((String)_data[column], boundsRect.width() / 2, boundsRect.height() / 2 + yOffset, paint);
                break;
            case 1: {
                Bitmap logo = ((BitmapDrawable) _data[column]).getBitmap();
                int logoWidth = App.toPixels(24);
                int logoHeight = App.toPixels(18);

                boundsRect.left = boundsRect.left + 1;

                // Centres the 24×18 logo vertically in the trimmed cell. drawBitmap with a null
                // source rectangle scales the whole bitmap into this box.
                boundsRect.top = boundsRect.height() / 2 - logoHeight / 2;
                boundsRect.right = boundsRect.left + logoWidth;
                boundsRect.bottom = boundsRect.top + logoHeight;

                canvas.drawBitmap(logo, null, boundsRect, null);
                break;
            }
            case 2:
                // The team name is the only left-aligned column, drawn from the cell's left edge
                // instead of its centre.
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(App.toPixels(14));
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                boundsRect.top += yOffset;
                canvas.drawText((String)_data[column], boundsRect.left, boundsRect.height() / 2 + yOffset, paint);
                break;
            case 3:
            case 4:
            case 5: {
                paint.setTextSize(App.toPixels(14));
                paint.setTypeface(Typeface.DEFAULT);
                boundsRect.top += yOffset;
                canvas.drawText((String) _data[column], boundsRect.left + boundsRect.width() / 2, boundsRect.height() / 2 + yOffset, paint);
                break;
            }
            case 6: {
                paint.setTextSize(App.toPixels(14));
                paint.setTypeface(Typeface.DEFAULT);
                boundsRect.top += yOffset;
                canvas.drawText((String) _data[column], boundsRect.left + boundsRect.width() / 2, boundsRect.height() / 2 + yOffset, paint);
                break;
            }
            case 7: {
                paint.setTextSize(App.toPixels(14));
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                boundsRect.top += yOffset;
                canvas.drawText((String) _data[column], boundsRect.left + boundsRect.width() / 2, boundsRect.height() / 2 + yOffset, paint);
                break;
            }
            case 8: {
                // Show exactly five results: the latest five, or padded with blanks
                String[] strings = _data[column].toString().split(",");

                if (strings.length > 5) {
                    strings = Arrays.copyOfRange(strings, strings.length - 5, strings.length);
                } else if (strings.length < 5) {
                    int i = strings.length;
                    // copyOfRange past the end fills the new slots with null, so the loop replaces
                    // them with single spaces before rendering.
                    strings = Arrays.copyOfRange(strings, 0, 5);

                    while (i < 5) {
                        strings[i++] = " ";
                    }
                }

                Rect inset = new Rect(boundsRect);
                // Reserves 15 units per result against the right edge, 75 units for five, then
                // trims 6 units on the right and 4 on top.
                inset.left = boundsRect.left + boundsRect.width() - (App.toPixels(15) * strings.length);
                inset.top += App.toPixels(4);
                inset.right -= App.toPixels(6);
                // Sets the bottom to the height minus the new top, giving the streak the same
                // margin above and below.
                inset.bottom = boundsRect.height() - inset.top;

                Utils.renderStreak(strings, inset, App.toPixels(8), canvas);
                break;
            }
        }

        // Drawn after the content in every column, so the border strip runs unbroken across the
        // bottom of the row.
        Rect borderRect = new Rect(rect);

        borderRect.set(borderRect.left, borderRect.height() - heightOfBorderPixels, borderRect.right, borderRect.bottom);

        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(Color.parseColor("#ececec"));

        canvas.drawRect(borderRect, borderPaint);
    }
}
