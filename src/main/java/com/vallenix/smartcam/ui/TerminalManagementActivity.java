/*
 * Shows a list of terminal entries in a pull-to-refresh DynamicListView with an edit mode for
 * deleting them. onCreate stores a new Handler in the static field, then initView fills
 * terminalBeanList with fifty generated entries, builds the confirmation dialog and the adapter,
 * and wires the title buttons. initToListener then registers this activity for refresh callbacks.
 * The title's right text toggles isClick, the adapter's delete flag and the delete bar's
 * visibility together. The delete bar's button opens the dialog, whose confirm button calls
 * deleteData to redraw the list and the count.
 */
package com.vallenix.smartcam.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.TerminalListAdapter;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.bean.TerminalBean;
import com.vallenix.smartcam.dialog.CatAlertDialog;
import com.vallenix.smartcam.utils.DebugUtil;
import com.vallenix.smartcam.view.DynamicListView;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class TerminalManagementActivity extends BaseActivity implements View.OnClickListener, DynamicListView.DynamicListViewListener{
    private TitleView terminalTitle;
    private TextView terminalNumber;
    private DynamicListView phoneManagementLv;
    /**
     * Backing list shared by every adapter built in updateView and onRefreshOrMore.
     */
    private List<TerminalBean> terminalBeanList;
    private TerminalListAdapter adapter;
    /**
     * Static, so each onCreate replaces these with the newest instance's view and handler;
     * onDestroy clears them while they still belong to the finishing instance.
     */
    public static TextView delete;
    private RelativeLayout deleteView;
    private CatAlertDialog dialog;
    /**
     * Edit-mode flag: true while the delete bar is visible and the title shows the cancel text.
     */
    private Boolean isClick = false;
    public static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal_management);
        handler = new Handler();
        initView();
        initToListener();
    }

    @Override
    protected void onDestroy() {
        // Compares by identity, e.g. A opens, then B opens and replaces delete; when A is
        // destroyed the check fails, so B's handler and view are kept.
        if (delete == findViewById(R.id.delete)) {
            // Removes all pending callbacks and messages before the handler reference is dropped.
            handler.removeCallbacksAndMessages(null);
            delete = null;
            handler = null;
        }
        super.onDestroy();
    }

    //初始化
    private void initView(){
        terminalTitle = (TitleView) findViewById(R.id.terminal_title);
        terminalNumber = (TextView) findViewById(R.id.terminal_number);
        terminalTitle.setTitle(R.string.terminal_management_text);
        deleteView = (RelativeLayout) findViewById(R.id.delete_view);
        delete = (TextView) findViewById(R.id.delete);
        terminalTitle.setTitleRightText(R.string.edit);
        phoneManagementLv = (DynamicListView) findViewById(R.id.phone_management_lv);
        terminalBeanList =new ArrayList<>();
        // Builds 50 entries named Iphone0 to Iphone49, each with its index appended to the time
        // text.
        for (int i=0;i<50;i++){
            TerminalBean terminalBean =new TerminalBean();
            terminalBean.setPhoneName("Iphone" +i);
            terminalBean.setPhoneCall("your phone");
            terminalBean.setTimeShow("2017.02.15" + i);
            terminalBeanList.add(terminalBean);
        }
        // Formats the entry count, here 50, into the header string.
        terminalNumber.setText(String.format(getString(R.string.terminal_number_text),terminalBeanList.size()));
        // The dialog must exist before the delete button can be tapped, because onClick shows it
        // without a null check.
        getCatDialog();//实例化自定义弹框
        // updateView builds the adapter only for a non-empty list, so adapter stays null when the
        // list is empty.
        updateView();//更新列表视图
        delete.setOnClickListener(this);
        terminalTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        terminalTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two branches mirror each other: leaving edit mode hides the delete bar and
                // entering it shows the bar, and both redraw the list with the new delete flag.
                if(isClick) {
                    terminalTitle.setTitleRightText(R.string.edit);
                    adapter.setDelete(false);
                    adapter.notifyDataSetChanged();
                    deleteView.setVisibility(View.GONE);
                    isClick = !isClick;
                }else {
                    terminalTitle.setTitleRightText(R.string.cancel);
                    adapter.setDelete(true);
                    adapter.notifyDataSetChanged();
                    deleteView.setVisibility(View.VISIBLE);
                    isClick = !isClick;
                }
            }
        });
    }

    private void initToListener(){
        DebugUtil.e("listView2",phoneManagementLv+"");
        // Loading more at the bottom is turned off, so only pull-to-refresh callbacks are
        // expected.
        phoneManagementLv.setDoMoreWhenBottom(false);
        phoneManagementLv.setOnRefreshListener(this);

    }

    //更新列表
    public void updateView(){
        // Does nothing when the list view is missing or the list is empty, leaving adapter
        // unchanged.
        if (phoneManagementLv != null && terminalBeanList.size() > 0) {
            adapter = new TerminalListAdapter(TerminalManagementActivity.this, terminalBeanList);
            phoneManagementLv.setAdapter(adapter);
        }
    }

    //点击
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.delete:
                // Relies on getCatDialog having run in initView.
                dialog.show();
                break;
        }
    }

    //实现回调接口
    @Override
    public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
        // A refresh rebuilds the adapter only when the delete bar is not VISIBLE; doneRefresh
        // below is called in every case so the refresh always ends.
        if(deleteView.getVisibility() != View.VISIBLE && isRefresh){//刷新模式
            adapter = new TerminalListAdapter(this, terminalBeanList);
            phoneManagementLv.setAdapter(adapter);
            phoneManagementLv.doneRefresh();
        }
        phoneManagementLv.doneRefresh();
        return false;
    }

    public void deleteData(){
        // With no adapter (an empty list at start) nothing changes.
        if(null!=adapter){
            adapter.setDelete(true);
            adapter.notifyDataSetChanged();
            // Recounts from terminalBeanList, so the header follows the list's current size.
            terminalNumber.setText(String.format(getString(R.string.terminal_number_text),terminalBeanList.size()));
            DebugUtil.e("cs----------TerminaldeleteData",terminalBeanList.size()+"");
            // When the list is empty, the delete button switches to the transparent background and
            // text color.
            if(terminalBeanList.size() < 1){
                delete.setBackgroundResource(R.drawable.back_greentouming_exit_shape);
                delete.setTextColor(getResources().getColor(R.color.transparency));
            }
        }
    }

    //自定义Dialog
    private void getCatDialog(){

        dialog = new CatAlertDialog(this);
        dialog.setActionNumber(2);
        dialog.setAlertContent(getString(R.string.are_you_sure));
        // Cancel only closes the dialog and leaves the list as it is.
        dialog.setCancelActionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCompleteActionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteData runs before dismiss, so the list and count are redrawn as the dialog
                // closes.
                deleteData();
                dialog.dismiss();
            }
        });
    }

}
