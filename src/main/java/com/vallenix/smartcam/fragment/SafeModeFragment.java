/*
 * Fills one security-mode page with the title and hint texts of the mode that the fragment
 * arguments pick.
 */
package com.vallenix.smartcam.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseFragment;

/**
 * One page of SafeActivity. The argument "safemodeargs" picks the security mode shown:
 * 0 at home, 1 (or anything else) outside.
 */
public class SafeModeFragment extends BaseFragment {

    private int mode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // With no arguments or no key, mode keeps 0 and the page shows the at-home texts.
            mode = args.getInt("safemodeargs", 0);
        }
        View view = inflater.inflate(R.layout.devices_safe_mode_fragment, container, false);
        TextView title = (TextView) view.findViewById(R.id.devices_safe_mode_title);
        TextView tips = (TextView) view.findViewById(R.id.devices_safe_mode_tips);
        // Any value other than 0, such as 1 or 5, shows the outside texts.
        if (mode == 0) {
            title.setText(R.string.devices_safe_mode_home);
            tips.setText(R.string.devices_safe_mode_home_tips);
        } else {
            title.setText(R.string.devices_safe_mode_outside);
            tips.setText(R.string.devices_safe_mode_outside_tips);
        }
        return view;
    }
}
