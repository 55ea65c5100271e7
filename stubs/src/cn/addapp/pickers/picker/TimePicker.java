// Stand-in for cn.addapp.pickers.picker.TimePicker (the "android-pickers" widget library, not
// available here): a dialog with an hour wheel (0-23) and a minute wheel (0-59), starting at the
// current time; OK calls the OnTimePickListener with two-digit strings ("08", "05").
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class TimePicker {
    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);
    }

    private final Activity activity;
    private boolean canLoop = true;
    private String hourLabel = "";
    private String minuteLabel = "";
    private OnTimePickListener onTimePickListener;

    public TimePicker(Activity activity) {
        this.activity = activity;
    }

    /** Whether the wheels wrap around (23 -> 0, 59 -> 0). */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    /** Texts shown after the hour and the minute wheel. */
    public void setLabel(String hourLabel, String minuteLabel) {
        this.hourLabel = hourLabel == null ? "" : hourLabel;
        this.minuteLabel = minuteLabel == null ? "" : minuteLabel;
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        this.onTimePickListener = listener;
    }

    /**
     * Builds a platform AlertDialog with NumberPicker wheels; the android-pickers class uses its
     * own WheelView popup instead, so layout, styling and button texts differ here.
     */
    public void show() {
        Calendar now = Calendar.getInstance();
        final NumberPicker hour = wheel(23, now.get(Calendar.HOUR_OF_DAY));
        final NumberPicker minute = wheel(59, now.get(Calendar.MINUTE));

        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        row.addView(hour);
        row.addView(label(hourLabel));
        row.addView(minute);
        row.addView(label(minuteLabel));

        new AlertDialog.Builder(activity)
                .setView(row)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onTimePickListener != null) {
                            onTimePickListener.onTimePicked(twoDigits(hour.getValue()), twoDigits(minute.getValue()));
                        }
                    }
                })
                .show();
    }

    private NumberPicker wheel(int max, int value) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(canLoop);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int v) {
                return twoDigits(v);
            }
        });
        return picker;
    }

    private TextView label(String text) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setPadding(8, 0, 16, 0);
        return tv;
    }

    private static String twoDigits(int v) {
        return String.format(Locale.US, "%02d", v);
    }
}
