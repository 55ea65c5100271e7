/*
 * Builds a fixed, non-cancelable message dialog in code: a white vertical layout holding a title,
 * a message and an OK label, wrapped in a Dialog of style dialog.
 */
package com.vallenix.smartcam.chatting.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenix.smartcam.R;

/**
 * Dialogs of the chat part.
 */
public class DialogCreator {

    /**
     * A dialog with a title, a message and one OK button. The button runs onOk (which dismisses
     * the dialog itself); back and outside touches do not close it.
     */
    public static Dialog createBaseCustomDialog(Context context, String title, String message,
                                                View.OnClickListener onOk) {
        // Paddings are given in dp and converted to pixels. At density 2.0, pad is 32 px, and the
        // bottom edge and the OK button's vertical padding use half of that, 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad / 2);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(titleView);

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setPadding(0, pad, 0, pad);
        root.addView(messageView);

        TextView okView = new TextView(context);
        okView.setText(android.R.string.ok);
        okView.setTextColor(context.getResources().getColor(R.color.title_wifi));
        okView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        okView.setGravity(Gravity.CENTER);
        okView.setPadding(pad, pad / 2, pad, pad / 2);
        // The listener gets the OK TextView as its view. Nothing here dismisses the dialog, so a
        // listener that does not dismiss it leaves it open.
        okView.setOnClickListener(onOk);
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Pushes the OK label to the end edge, which is the right side in a left-to-right layout.
        okParams.gravity = Gravity.END;
        root.addView(okView, okParams);

        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(root);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
