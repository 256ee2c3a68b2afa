/*
 * Builds the fixed-height grey header text shown above each group of fixtures, in one of two
 * forms. The date form shows the weekday and day number with a suffix from Utils, adds a "TODAY -
 * " prefix when the date falls on the current day, and then shows the month and year in a lighter
 * grey. The other form shows a single bold label for teams with byes. Both constructors call
 * initViews first for size, colour, padding and text size, and then set a SpannableString so that
 * parts of one line can be styled differently.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class FixtureListSectionHeader extends TextView {

    /**
     * Both formatters are static, so every header shares them. Their calendars take the default
     * time zone once, when the class loads.
     */
    private static SimpleDateFormat DAY_FORMATTER = new SimpleDateFormat("EEEE d");
    private static SimpleDateFormat MONTH_FORMATTER;

    static {
        DAY_FORMATTER.setCalendar(Calendar.getInstance(TimeZone.getDefault()));
        MONTH_FORMATTER = new SimpleDateFormat("MMMM yyyy");
        MONTH_FORMATTER.setCalendar(Calendar.getInstance(TimeZone.getDefault()));
    }

    public FixtureListSectionHeader(Context context, Date date) {
        super(context);

        initViews(context);

        // date.getDate() gives the day of the month (1 to 31) that Utils turns into the suffix, so
        // str is the weekday, a space, the day number, then that suffix.
        String str = DAY_FORMATTER.format(date) + Utils.getOrdinalStringFromInteger(date.getDate());

        // Compares against a new Date, so "today" is judged at the moment the header is built, not
        // when it is later drawn.
        if (Utils.isSameDay(date, new Date())) {
            str = "TODAY - " + str;
        }

        String monthStr = MONTH_FORMATTER.format(date);
        String finalStr = String.format("%s %s", str, monthStr);
        SpannableString spannableString = new SpannableString(finalStr);

        // Span offsets rely on finalStr being str, one space, then monthStr; changing the format
        // string above shifts these ranges.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#444444")), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Starts one past str to skip the separating space, e.g. str of 12 characters spans the
        // month from 13 to 13 plus monthStr's length.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#595959")), str.length() + 1, str.length() + 1 + monthStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        setText(spannableString);
    }

    /**
     * Header for teams without a fixture. The wording depends on the brand and is styled in one
     * bold dark span with no month part, so no offsets need to line up.
     */
    public FixtureListSectionHeader(Context context) {
        super(context);

        initViews(context);

        String str = App.brand.isRugbyUnion() ? "Teams with byes or no match" : "Teams with byes";
        SpannableString spannableString = new SpannableString(str);

        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#444444")), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannableString);
    }

    /**
     * Shared by both constructors before any text is set. AbsListView.LayoutParams are used so the
     * view can be returned directly as a list row or header. The 28-unit height with 6 units of
     * top padding and vertical centring keeps the text slightly below the middle.
     */
    void initViews(Context context) {
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, App.toPixels(28)));
        setBackgroundColor(Color.parseColor("#e8e8e8"));
        setPadding(App.toPixels(9), App.toPixels(6), 0, 0);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextSize(11);
    }

}
