/*
 * Chronometer drawn in a bundled semibold font that shows elapsed time as mm:ss on every tick.
 * Each constructor calls init, which sets the typeface and installs the tick listener that does
 * the formatting.
 */
package net.prilevel.app.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Chronometer;

import app.common.MessageIdGenerator;

public class MediumChronometer extends Chronometer {

    public MediumChronometer(Context context) {
        super(context);
        init(context);
    }

    public MediumChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediumChronometer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        Typeface tf = TypefaceHelper.get(context, "fonts/WorkSans-SemiBold.ttf");
        setTypeface(tf);
        // A tick listener set later by callers would replace this one and its formatting.
        setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer cArg) {
                // Elapsed time is MessageIdGenerator's clock minus getBase(), clamped to 0, so a
                // base in the future shows 00:00.
                long time = MessageIdGenerator.INSTANCE.currentTime() - cArg.getBase();
                time = Math.max(0, time);
                int m = (int) time / 60000;
                // For example, 125000 ms gives m = 2 and s = (125000 - 120000) / 1000 = 5, shown
                // as 02:05; minutes never roll into hours, so 100 minutes shows 100:00.
                int s = (int) (time - m * 60000) / 1000;
                String mm = m < 10 ? "0" + m : m + "";
                String ss = s < 10 ? "0" + s : s + "";
                cArg.setText(mm + ":" + ss);
            }
        });
    }
}
