package com.vallenix.smartcam.systembar;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * Paints a colour behind a translucent status bar: a view laid over the top of the window's
 * decor, as high as the status-bar inset the window reports (0 when there is none). The activity
 * sets WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS itself; layouts that must not go under
 * the status bar use android:fitsSystemWindows.
 */
public class SystemBarTintManager {

    private final View statusBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        statusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 0);
        params.gravity = Gravity.TOP;
        statusBarTintView.setLayoutParams(params);
        statusBarTintView.setVisibility(View.GONE);
        decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                ViewGroup.LayoutParams lp = statusBarTintView.getLayoutParams();
                int top = insets.getSystemWindowInsetTop();
                if (lp.height != top) {
                    lp.height = top;
                    statusBarTintView.setLayoutParams(lp);
                }
                // The decor view handles the insets as usual, so the content still gets them.
                return v.onApplyWindowInsets(insets);
            }
        });
        decorView.addView(statusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * @param res a colour or drawable resource; 0 leaves the status bar untinted
     */
    public void setStatusBarTintResource(int res) {
        statusBarTintView.setBackgroundResource(res);
    }
}
