/*
 * Draws a horizontal strip of fixture round buttons whose spacing lets any single button be
 * centered on the screen. setRounds rebuilds every button from the round list, and
 * setSelectedRound highlights one of them. Taps are not applied locally; they are only forwarded
 * by index to a weakly held delegate, so the highlight changes only when setSelectedRound is
 * called.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.fragments.FixtureFragment;
import au.com.solrotix.nowapps.models.FixtureRound;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RoundPicker extends LinearLayout {
    public interface Delegate {
        public void changedToRound(int index);
    }

    private Context _context;
    private WeakReference<Delegate> _delegate;
    private List<FixtureRound> _rounds;
    private List<RoundPickerButton> _buttons;

    /**
     * Distance from one button's start to the next, in units given to App.toPixels; the gap
     * between buttons is this minus _width, which is 0 with both set to 50.
     */
    private int _offset;
    private int _width;

    private int _offsetPixels;
    private int _initOffsetPixels;

    private float _offAlpha;

    public RoundPicker(Context context, Delegate delegate) {
        super(context);
        _context = context;
        _delegate = new WeakReference<Delegate>(delegate);

        _offset = 50;
        _offsetPixels = App.toPixels(_offset);

        _width = 50;
        // Margin that puts a button of _width in the middle of the screen; with a screen width of
        // 1080 and a button of 150 pixels it is (1080 - 150) / 2 = 465.
        _initOffsetPixels = (App.screenWidth - App.toPixels(_width)) / 2;

        this.setBackgroundColor(App.brand.getColor());

        this.setOrientation(HORIZONTAL);
    }

    public int getOffsetPixels() {
        return _offsetPixels;
    }

    /**
     * Existing buttons and child views are discarded before rebuilding, so _buttons always matches
     * the new round list index for index. Only the first button gets the centering margin on its
     * left and only the last on its right, so both ends can scroll to the middle. A leading "r" is
     * dropped from the label, turning "r12" into "12".
     */
    public void setRounds(List<FixtureRound> rounds) {
        _rounds = rounds;

        if (_buttons == null) {
            _buttons = new ArrayList<RoundPickerButton>();
        } else {
            _buttons.clear();
        }

        this.removeAllViews();

        for (int i = 0; i < _rounds.size(); i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int index = i;

            FixtureRound round = _rounds.get(i);

            RoundPickerButton roundButton = new RoundPickerButton(_context);
            LinearLayout.LayoutParams roundButtonParams = new LinearLayout.LayoutParams(App.toPixels(_width), App.toPixels(FixtureFragment.roundPickerHeight));

            roundButtonParams.leftMargin = i == 0 ? _initOffsetPixels : App.toPixels(_offset-_width);
            if (i == _rounds.size()-1) {
                roundButtonParams.rightMargin = _initOffsetPixels;
            }
            roundButton.setLayoutParams(roundButtonParams);
            roundButton.setLabelText(round.getShortTitle().startsWith("r") ? round.getShortTitle().substring(1) : round.getShortTitle());
            roundButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    roundTapped(index);
                }
            });
            this.addView(roundButton);

            _buttons.add(roundButton);
        }
    }

    void roundTapped(int roundIndex) {
        _delegate.get().changedToRound(roundIndex);
    }

    /**
     * Turns on only the button at the given index; an index outside the list leaves every button
     * off, and nothing happens before setRounds has been called.
     */
    public void setSelectedRound(int round) {
        if (_rounds != null) {
            for (int i = 0; i < _rounds.size(); i++) {
                _buttons.get(i).setState(i == round);
            }
        }
    }
}
