/*
 * Draws one list row for the teams that have a bye: a white rounded card with "BYE" rotated up its
 * left side and a grid of team flags, each with its short name below. The constructor works out
 * how many flags fit across the screen and sizes the row for the number of grid rows; onDraw
 * repeats the same index arithmetic to place each team. The paints are static and shared by every
 * instance.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.models.Team;

import java.util.List;

public class FixtureByesListItem extends FrameLayout {
    private static final Paint              BACKGROUND_PAINT    = new Paint();
    private static final TextPaint          STATUS_PAINT;
    private static final TextPaint          TEAM_NAME_PAINT;

    static {
        BACKGROUND_PAINT.setColor(Color.WHITE);
        
        STATUS_PAINT = new TextPaint();
        STATUS_PAINT.setFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        STATUS_PAINT.setTextSize(App.toPixels(15));
        STATUS_PAINT.setTextAlign(Paint.Align.CENTER);
        STATUS_PAINT.setTypeface(Typeface.DEFAULT_BOLD);
        STATUS_PAINT.setColor(Color.parseColor("#444444"));
        
        TEAM_NAME_PAINT = new TextPaint();
        TEAM_NAME_PAINT.setFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        TEAM_NAME_PAINT.setTextSize(App.toPixels(12));
        TEAM_NAME_PAINT.setTypeface(Typeface.DEFAULT_BOLD);
        TEAM_NAME_PAINT.setColor(Color.parseColor("#444444"));
        TEAM_NAME_PAINT.setTextAlign(Paint.Align.CENTER);
    }

    private List<Team>      _teams;
    
    private int                                 _viewWidth;
    private int                                 _viewHeight;
    
    private int                                 _flagsPerRow;

    @SuppressWarnings("deprecation")
    public FixtureByesListItem(Context context, List<Team> teams) {
        super(context);

        _teams = teams;
        
        setWillNotDraw(false);
        
        int flagWidth = 34;
        int flagHOffset = 10;
        
        // Screen width less a 50-unit margin, divided by one 44-unit slot (34 flag plus 10 gap);
        // e.g. if these convert to 50 and 44 px, a 400 px screen fits 350 / 44 = 7 flags.
        _flagsPerRow = (App.screenWidth - App.toPixels(50)) / App.toPixels(flagWidth + flagHOffset);

        // Counts rows after the first: 9 teams at 8 per row give 8 / 8 = 1, so the height is 70 +
        // 54 = 124 before conversion; one team, and an empty list since Java division truncates
        // toward zero, give 0.
        int flagRows = ((_teams.size() - 1) / _flagsPerRow);
        int viewHeight = 70 + (54 * flagRows);
        
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, App.toPixels(viewHeight)));
        setBackgroundColor(Color.parseColor("#e8e8e8")); 
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        _viewWidth = w;
        _viewHeight = h;

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String status = "BYE";
        int hOffset = App.toPixels(8);
        int boxingHeight = _viewHeight - hOffset;

        Rect r = new Rect();

        canvas.drawRoundRect(new RectF(App.toPixels(8), 0, _viewWidth - App.toPixels(8), boxingHeight), App.toPixels(4), App.toPixels(4), BACKGROUND_PAINT);

        canvas.save();

        // With the origin at the card's bottom-right and a -90 degree turn, local x points up the
        // screen and local y points right, so text runs bottom to top.
        canvas.translate(_viewWidth, boxingHeight);
        canvas.rotate(-90);
        STATUS_PAINT.getTextBounds(status, 0, status.length(), r);
        // x = boxingHeight / 2 centres the word along the card's height; y maps back to a screen x
        // of the text height plus 17 units, so the glyphs sit just inside the left edge.
        canvas.drawText(status, boxingHeight / 2, 0 - _viewWidth + r.height() + App.toPixels(17), STATUS_PAINT);

        canvas.restore();
        
        int flagHOffset = App.toPixels(42);
        int flagVOffset = App.toPixels(10);
        int flagWidth = App.toPixels(34);
        int flagHeight = App.toPixels(24);
        final int flagLockupWidth = App.toPixels(44);
        
        int teamNameOffset = flagVOffset + flagHeight + App.toPixels(8);
        // Gives 42 - (44 - 34) / 2 = 37, so teamNameX below lands 37 + 22 = 59 units past each
        // column start, the middle of a 34-wide flag placed at 42.
        int teamNameHorizontalOffset = flagHOffset - (flagLockupWidth - flagWidth) / 2;
        int teamNameHeight = App.toPixels(14);
        
        for(int i=0;i<_teams.size();i++) {
            Team team = _teams.get(i);
            
            // Row and column come from the index, e.g. index 9 at 8 per row is row 1, column 1;
            // each row is 56 units deep (42 to the name plus 14).
            int rowNumber = i / _flagsPerRow;
            int rowHeights = (teamNameOffset + teamNameHeight) * rowNumber;
            
            int flagColumnNumber = i % _flagsPerRow;
            int flagOffset = flagHOffset + (flagColumnNumber * flagLockupWidth);
            int flagRowOffset = flagVOffset + rowHeights;
            Rect flagRect = new Rect(flagOffset, flagRowOffset, flagOffset + flagWidth, flagRowOffset + flagHeight);
            // A team without an image leaves its flag space blank but still gets its name.
            if (team.getImage() != null)
                canvas.drawBitmap(team.getImage().getBitmap(), null, flagRect, null);
            
            int teamNameX = (flagColumnNumber * flagLockupWidth) + teamNameHorizontalOffset + (flagLockupWidth / 2);
            int nameRowOffset = teamNameOffset + rowHeights + (teamNameHeight / 2);
            
            canvas.drawText(team.getShortName(), teamNameX, nameRowOffset, TEAM_NAME_PAINT);
        }
    }
}
