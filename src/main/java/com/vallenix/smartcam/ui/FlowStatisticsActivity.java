/*
 * Screen for traffic usage: it binds a title bar whose back button finishes the activity, and a
 * delete-data entry that opens a confirmation popup. Each tap on that entry inflates a new
 * full-screen PopupWindow and points the popup fields at that instance's views, so the fields only
 * refer to the most recent popup. Tapping the shaded area closes the popup; the confirm button
 * shows a short toast and closes it.
 */
package com.vallenix.smartcam.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.view.TitleView;

public class FlowStatisticsActivity extends BaseActivity implements View.OnClickListener {
    private TitleView flowStatisticsTitle;
    private TextView todayFlow;
    private TextView monthFlow;
    private TextView deleteData;
    private TextView deleteFinish;
    private RelativeLayout popupShadow;
    private LinearLayout bellowLin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_statistics);
        initView();
    }
    private void initView() {
        flowStatisticsTitle = (TitleView) findViewById(R.id.flow_statistics_title);
        todayFlow = (TextView) findViewById(R.id.today_flow);
        monthFlow = (TextView) findViewById(R.id.month_flow);
        deleteData = (TextView) findViewById(R.id.delete_data);
        flowStatisticsTitle.setTitle(R.string.use_the_traffic);
        flowStatisticsTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deleteData.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Only the delete-data view is registered with this listener, so it is the only id
        // handled; any other id falls through with no action.
        switch (v.getId()) {
            case R.id.delete_data:
                showpopupWindow();
                break;
        }
    }
    public void showpopupWindow() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentview = inflater.inflate(R.layout.popupwindow_delete_data, null);
        deleteFinish = (TextView) contentview.findViewById(R.id.delete_finish);
        popupShadow = (RelativeLayout) contentview.findViewById(R.id.popup_shadow);
        bellowLin = (LinearLayout) contentview.findViewById(R.id.bellow);
        // MATCH_PARENT in both directions makes the popup cover the whole window, and passing true
        // makes it focusable so it takes touches and the back key while shown.
        final PopupWindow popupWindow = new PopupWindow(contentview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A fully transparent drawable gives the PopupWindow a background without covering the
        // layout's own shading, which lets outside touches and the back key dismiss it.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        // The isShowing check keeps a repeated tap from dismissing an already closed popup.
        popupShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // Consumes clicks on the panel so they don't reach the shadow behind it
        bellowLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.isShowing();
            }
        });
        deleteFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(FlowStatisticsActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                popupWindow.dismiss();
            }
        });
        // Centred on the decor view with zero offsets; since the popup fills the window, the
        // anchor mainly supplies the window to attach to.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
