/*
 * Abstract list row that draws itself as a line of columns whose widths, content and style come
 * from a Delegate. onDraw asks the delegate for the column count and width percentages, hands
 * leftover width to unassigned columns, snaps each cell's edges through the screen density, and
 * then for each column either passes the cell rect and canvas to the delegate or draws the
 * delegate's string. onSizeChanged caches the size that onDraw divides up.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.widget.FrameLayout;

import au.com.solrotix.nowapps.App;

import java.lang.ref.WeakReference;

public abstract class DynamicListItemView extends FrameLayout {
    /**
     * Every callback is asked on each draw; a width of 0 means share the leftover, and when
     * willDrawColumn returns true the string and style methods go unused for that column.
     */
    public static interface Delegate {
        int numberOfColumns();
        float widthPercentageForColumn(int col);
        
        boolean willDrawColumn(int col);
        void drawColumn(int col, Rect rect, Canvas canvas);
        
        String stringForColumn(int col);
        Typeface typefaceForColumn(int col);
        float textSizeForColumn(int col);
        int textColorForColumn(int col);
        Paint.Align textAlignmentForColumn(int col);
    }
    
    /**
     * Held weakly, so this view does not keep its delegate alive; the owner must hold a strong
     * reference for as long as the row should draw.
     */
    private WeakReference<Delegate>             _delegate;
    
    private int                                 _viewWidth;
    private int                                 _viewHeight;
    
    public DynamicListItemView(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; clearing this flag makes the column drawing run.
        setWillNotDraw(false);
    }

    public void setDelegate(Delegate delegate) {
        _delegate = new WeakReference<Delegate>(delegate);
    }
    
    /**
     * Default text style for every column; onDraw replaces typeface, size and colour only where
     * the delegate returns a non-null or non-zero value, and always sets the alignment.
     */
    protected Paint createTextPaint() {
        Paint paint = new Paint();
        paint.setFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#444444"));
        paint.setTextSize(App.toPixels(12));
        paint.setTypeface(Typeface.DEFAULT);
        return paint;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Both stay zero until the first layout pass.
        _viewWidth = w;
        _viewHeight = h;
        
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (_delegate != null) {
            Delegate delegate = _delegate.get();
            
            int columns = delegate.numberOfColumns();
            if (columns > 0) {
                float[] widthPercentages = new float[columns];
                
                float percentageSum = 0;
                
                int zeroCellWidthCount = 0;
                
                // Zero widths are counted for filling later; negative ones are kept as they are
                // but left out of the sum.
                for(int i=0;i<columns;i++) {
                    float perc = delegate.widthPercentageForColumn(i);
                    widthPercentages[i] = perc;
                    
                    if (perc == 0)
                        zeroCellWidthCount++;
                    else if (perc > 0)
                        percentageSum += perc;
                }
                
                // Leftover width goes to zero-width columns in equal parts, e.g. 30, 0, 0 becomes
                // 30, 35, 35; with no zero columns it is added to every column, e.g. 40, 40
                // becomes 50, 50. A sum of 100 or more is left alone.
                if (percentageSum < 100) {
                    float remainder = 100 - percentageSum;
                    
                    for(int i=0;i<columns;i++) {
                        if (zeroCellWidthCount > 0) {
                            if (widthPercentages[i] == 0) {
                                widthPercentages[i] = remainder / zeroCellWidthCount;
                            }
                        } else {
                            widthPercentages[i] += remainder / columns;
                        }
                    }
                }
                
                float xOffset = 0;
                float density = App.screenDensity;
                
                Rect r = new Rect(0, 0, _viewWidth, _viewHeight);
                
                for(int i=0;i<columns;i++) {
                    Rect cellRect = new Rect(0, 0, 0, _viewHeight);
                    
                    // Rounding through the density snaps the left edge, e.g. xOffset 10 at density
                    // 1.5 gives round(15) / 1.5 = 10.
                    cellRect.left = Math.round(Math.round(xOffset * density) / density);
                    cellRect.right = cellRect.left + Math.round(r.width() * (widthPercentages[i] / 100));
                    
                    // The offset advances by the width before the right edge is snapped again
                    // below, so the next cell starts from the unsnapped width.
                    xOffset += cellRect.width();

                    cellRect.right = cellRect.left + Math.round(Math.round(cellRect.width() * density) / density);
                    
                    if (delegate.willDrawColumn(i)) {
                        delegate.drawColumn(i, cellRect, canvas);
                    } else {
                        String string = delegate.stringForColumn(i);
                        if (string != null) {
                            Paint paint = createTextPaint();
                            
                            Typeface typeface = delegate.typefaceForColumn(i);
                            if (typeface != null)
                                paint.setTypeface(typeface);
                            
                            float textSize = delegate.textSizeForColumn(i);
                            // The size is cast to int before App.toPixels, so 12.5 is used as 12.
                            if (textSize != 0)
                                paint.setTextSize(App.toPixels((int) textSize));
                            
                            int textColor = delegate.textColorForColumn(i);
                            // Because 0 means keep the default, fully transparent black cannot be
                            // chosen as a colour.
                            if (textColor != 0)
                                paint.setColor(textColor);
                            
                            final Paint.Align align = delegate.textAlignmentForColumn(i);
                            paint.setTextAlign(align);
                            int textX = cellRect.left;
                            // The baseline sits at the vertical middle plus 4 units through
                            // App.toPixels, so the glyphs lie across the middle instead of above
                            // it.
                            int textY = cellRect.top + cellRect.height() / 2 + App.toPixels(4);
                            
                            // LEFT anchors at the cell's left edge, CENTER at its middle and RIGHT
                            // at its right edge.
                            if (align == Paint.Align.CENTER)
                                textX += cellRect.width() / 2;
                            else if (align == Paint.Align.RIGHT)
                                textX = cellRect.right;
                            
                            canvas.drawText(string, textX, textY, paint);
                            
                        }
                    }
                }
            }
        }
    }
    
}
