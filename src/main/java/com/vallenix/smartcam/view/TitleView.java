package com.vallenix.smartcam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.smartcam.R;

/**
 * Title bar used at the top of the screens: a status-bar strip (height 0 until setStatusHeight()),
 * then a bar with a left button (back arrow image R.id.title_left, or a text), a centre title
 * (R.id.title_center) and on the right a text button (R.id.title_right) and an image button.
 * The right text and the right image stay hidden until they are given content. An android:text
 * attribute in XML gives the initial title.
 */
public class TitleView extends LinearLayout {

    private View statusView;
    private RelativeLayout barLayout;
    private LinearLayout leftLayout;
    private ImageView leftImg;
    private TextView leftText;
    private TextView titleText;
    private TextView rightText;
    private ImageView rightImg;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        init(context);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence text = a.getText(0);
            a.recycle();
            if (text != null) {
                titleText.setText(text);
            }
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        int barColor = getResources().getColor(R.color.title_wifi);

        statusView = new View(context);
        statusView.setBackgroundColor(barColor);
        addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        barLayout = new RelativeLayout(context);
        barLayout.setBackgroundColor(barColor);
        addView(barLayout, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        // Left button: the back arrow, or a text instead of it (setTitleleftText).
        leftLayout = new LinearLayout(context);
        leftLayout.setOrientation(HORIZONTAL);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        leftLayout.setPadding(dp(8), 0, dp(8), 0);
        leftImg = new ImageView(context);
        leftImg.setId(R.id.title_left);
        leftImg.setImageResource(R.drawable.start_title_back);
        leftImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        leftImg.setContentDescription(context.getString(R.string.start_back));
        leftLayout.addView(leftImg, new LinearLayout.LayoutParams(dp(32), dp(32)));
        leftText = new TextView(context);
        leftText.setTextColor(Color.WHITE);
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftText.setSingleLine(true);
        leftText.setVisibility(GONE);
        leftLayout.addView(leftText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        barLayout.addView(leftLayout, leftParams);

        // Right side: a text button and an image button, both hidden until given content.
        LinearLayout rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(HORIZONTAL);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        rightLayout.setPadding(dp(8), 0, dp(8), 0);
        rightText = new TextView(context);
        rightText.setId(R.id.title_right);
        rightText.setTextColor(Color.WHITE);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightText.setSingleLine(true);
        rightText.setGravity(Gravity.CENTER);
        rightText.setPadding(dp(4), 0, dp(4), 0);
        rightText.setVisibility(GONE);
        rightLayout.addView(rightText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));
        rightImg = new ImageView(context);
        rightImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rightImg.setVisibility(GONE);
        rightLayout.addView(rightImg, new LinearLayout.LayoutParams(dp(32), dp(32)));
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        barLayout.addView(rightLayout, rightParams);

        titleText = new TextView(context);
        titleText.setId(R.id.title_center);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setGravity(Gravity.CENTER);
        titleText.setCompoundDrawablePadding(dp(4));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleParams.leftMargin = dp(80);
        titleParams.rightMargin = dp(80);
        barLayout.addView(titleText, titleParams);
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Shows a drawable right of the title text (e.g. a drop-down mark); 0 removes it.
     */
    public void setMidleDrawable(int resId) {
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    public void setLeftButtonVisibility(int visibility) {
        leftLayout.setVisibility(visibility);
    }

    public void setLeftButtonOnClickListener(OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    /**
     * The whole left button (image and text); e.g. an anchor for a drop-down popup.
     */
    public View getLeftButton() {
        return leftLayout;
    }

    /**
     * Replaces the back arrow with the given image.
     */
    public void setTitleLeftDrawable(int resId) {
        leftImg.setImageResource(resId);
        leftImg.setVisibility(VISIBLE);
    }

    /**
     * Shows a text (e.g. "Cancel") as the left button instead of the back arrow.
     */
    public void setTitleleftText(int resId) {
        leftText.setText(resId);
        leftText.setVisibility(VISIBLE);
        leftImg.setVisibility(GONE);
    }

    /**
     * Sets and shows the right text button.
     */
    public void setTitleRightText(int resId) {
        rightText.setText(resId);
        rightText.setVisibility(VISIBLE);
    }

    public void setRightTextOnClickListener(OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    public void setRightTextVisibility(int visibility) {
        rightText.setVisibility(visibility);
    }

    public void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }

    /**
     * Right text size in sp.
     */
    public void setRightTextSise(int size) {
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Sets and shows the right image button.
     */
    public void setRightImg(int resId) {
        rightImg.setImageResource(resId);
        rightImg.setVisibility(VISIBLE);
    }

    public void setRightImgVisibility(int visibility) {
        rightImg.setVisibility(visibility);
    }

    /**
     * Click listener of the right image button.
     */
    public void setRightOnClickListener(OnClickListener listener) {
        rightImg.setOnClickListener(listener);
    }

    /**
     * Colour (a colour value, not a resource id) of the status-bar strip above the bar.
     */
    public void setStatusColor(int color) {
        statusView.setBackgroundColor(color);
    }

    /**
     * Gives the status-bar strip the height of the system status bar, for screens whose content
     * is laid out under a translucent status bar.
     */
    public void setStatusHeight() {
        int height = 0;
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            height = getResources().getDimensionPixelSize(id);
        }
        LayoutParams lp = (LayoutParams) statusView.getLayoutParams();
        lp.height = height;
        statusView.setLayoutParams(lp);
    }
}
