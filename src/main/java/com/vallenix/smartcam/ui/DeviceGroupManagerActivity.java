/*
 * Lists device groups and lets the user add one through a dialog. The first list load in onCreate
 * and pull-to-refresh send the same request through DeviceGroupManager. Replies to loading,
 * creating, deleting and renaming arrive as broadcasts in action(). A load reply replaces datas in
 * place and refreshes the adapter, and any other successful reply triggers a new load.
 */
package com.vallenix.smartcam.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.DeviceGroupAdapter;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.bean.CateItem;
import com.vallenix.smartcam.managers.DeviceGroupManager;
import com.vallenix.smartcam.view.DynamicListView;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class DeviceGroupManagerActivity extends BaseActivity{
    private TitleView titleView;
    private DynamicListView deviceGroupListView;
    private DeviceGroupAdapter adapter;
    private List<CateItem> datas = new ArrayList<CateItem>();
    private Dialog createGroupDialog;
    private String newGroupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_group_manager);
        titleView = (TitleView) findViewById(R.id.title);
        titleView.setTitle(R.string.device_manager);
        titleView.setRightImg(R.drawable.icon_addto_nor);
        // The add-group dialog is built once on first tap and reused afterwards; each close path
        // clears its text field.
        titleView.setRightOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(createGroupDialog == null){
                    createGroupDialog = getDialog();
                }
                createGroupDialog.show();
            }
        });

        titleView.setLeftButtonOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deviceGroupListView = (DynamicListView) findViewById(R.id.device_groups);
        deviceGroupListView.setOnRefreshListener(new DynamicListView.DynamicListViewListener() {
            @Override
            public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
                // Only a refresh sends a request; a load-more call does nothing but still returns
                // true.
                if(isRefresh){
                    showProgressDialog();
                    DeviceGroupManager.getInstance().getDeviceGroupList("com.longse.acesmart.getdevicegroupmanagers");
                }
                return true;
            }
        });
        adapter = new DeviceGroupAdapter(this, datas);
        deviceGroupListView.setAdapter(adapter);
        showProgressDialog();
        DeviceGroupManager.getInstance().getDeviceGroupList("com.longse.acesmart.getdevicegroupmanagers");
    }

    private Dialog getDialog(){
        View v= View.inflate(this, R.layout.add_group_dialog_layout, null);
        final EditText newGroupNameEdt = (EditText) v.findViewById(R.id.dialog_edt);
        TextView cancelButton = (TextView) v.findViewById(R.id.cancel_button);
        TextView yesButton = (TextView) v.findViewById(R.id.yes_button);
        TextView dialog_top = (TextView)v.findViewById(R.id.dialog_top);
        dialog_top.setText(R.string.add_group_dialog);
        // Touching outside does not close the dialog, so it ends only through the cancel or
        // confirm buttons.
        final Dialog dialog = new Dialog(this, R.style.dialog_notitle);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed first, so a blank or space-only entry shows the input prompt
                // and leaves the dialog open.
                newGroupName = newGroupNameEdt.getText().toString().trim();
                if(!TextUtils.isEmpty(newGroupName)){
                    //判断分组名称是否存在
                    List<String> names = new ArrayList<>();
                    for(int i=0;i<datas.size();i++){
                        names.add(datas.get(i).getCateName());
                    }
                    Log.e("group_name---------1",String.valueOf(names));
                    for(String name:names){
                        Log.e("group_name---------2",String.valueOf(name.equals(newGroupName)));
                        if(newGroupName.equals(name)){
                            Toast.makeText(DeviceGroupManagerActivity.this,R.string.has_group,Toast.LENGTH_SHORT).show();
                            newGroupNameEdt.setText("");
                            dialog.dismiss();
                            return;
                        }
                    }
                    // The create reply in action() closes this progress dialog.
                    showProgressDialog();
                    DeviceGroupManager.getInstance().createNamePostAction(newGroupName);
                    newGroupNameEdt.setText("");
                    dialog.dismiss();
                }else{
                    Toast.makeText(DeviceGroupManagerActivity.this ,getResources().getString(R.string.please_input_group_name),Toast.LENGTH_SHORT).show();
                }
            }
        });
        return dialog;
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.acesmart.getdevicegroupmanagers");
        actions.add("com.longse.acesmart.deldevicegroupac");
        actions.add("com.longse.acesmart.creategroup");
        actions.add("com.longse.acesmart.changeddevicegroupnameac");
        return actions;
    }

    @Override
    public void action(String action, Intent intent,
            BroadcastReceiver broadcastReceiver) {
      // The reply closes both the progress dialog and the pull-to-refresh header before the result
      // code is checked.
      super.action(action, intent, broadcastReceiver);
      // Each response closes the progress dialog and the pull-to-refresh header.
      dismissProgressDialog();
      deviceGroupListView.doneRefresh();
        intent.getIntExtra(action, -1);
        // A missing code reads as -1, and any code other than 200, for any of the four actions,
        // shows the same group error toast.
        int code = intent.getIntExtra("com.longse.acesmartresultKey", -1);
        if(code ==200){
            if("com.longse.acesmart.getdevicegroupmanagers".equals(action)){
                Bundle b = intent.getBundleExtra("responseDatakey");
                if(b != null){
                    // datas is refilled in place because the adapter holds that list; a null list
                    // leaves the shown groups unchanged.
                    List<CateItem> list = (List<CateItem>) b.getSerializable("responseDatakey");
                    if(list != null){
                        datas.clear();
                        datas.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                }
            }else if("com.longse.acesmart.deldevicegroupac".equals(action)||"com.longse.acesmart.changeddevicegroupnameac".equals(action)){
                // 刷新数据
                DeviceGroupManager.getInstance().getDeviceGroupList("com.longse.acesmart.getdevicegroupmanagers");
            }else if("com.longse.acesmart.creategroup".equals(action)){
                // The new group appears only when the list reload that follows returns; that
                // reload shows no progress dialog.
                Toast.makeText(this,R.string.add_group_ok,Toast.LENGTH_SHORT).show();
                // 刷新数据
                DeviceGroupManager.getInstance().getDeviceGroupList("com.longse.acesmart.getdevicegroupmanagers");
            }
        }else{
            Toast.makeText(this,R.string.get_fenzu_error, Toast.LENGTH_SHORT).show();
        }
    }
}
