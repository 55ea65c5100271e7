/*
 * Shows the menu for one device group, handed in as a CateItem extra, and routes each row tap to
 * another screen, a toast or the delete-group flow. Groups with id "0" or "1" cannot be renamed or
 * deleted, and group "1" cannot be shared. Deleting is asynchronous. The confirm dialog sends the
 * request and shows a progress dialog. The result later arrives in action() as a broadcast with a
 * result code, and a code of 200 closes the screen. A rename comes back through onActivityResult
 * under REQUEST_CHANGE_GROUP_NAME_CODE.
 */
package com.vallenix.smartcam.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.AceApplication;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.CateItem;
import com.vallenix.smartcam.dialog.CatAlertDialog;
import com.vallenix.smartcam.dialog.DialogFactory;
import com.vallenix.smartcam.managers.DeviceGroupManager;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class DeviceGroupMenuActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Request code passed to EditGroupNameActivity so that onActivityResult can tell the rename
     * result apart from any other.
     */
    private static final int REQUEST_CHANGE_GROUP_NAME_CODE=10331;
    /**
     * Intent extra key under which the Serializable CateItem travels from the static starter to
     * initView.
     */
    private static final String GROUP_PARAMS_KEY="DeviceGroupMenuActivity_groupparamskey";
    private TitleView mTitleView;
    /**
     * Group this menu acts on. If it is absent from the intent, the screen finishes before any
     * view is set up.
     */
    private CateItem groupitem;
    private ImageView groupTop;
    private TextView groupnameTextView;
    private CatAlertDialog delGroupDialog;

    public static final void startDeviceGroupMenuActivity(Context ctx,CateItem groupitem){
        // A null context or group makes the call do nothing, with no error raised.
        if(ctx!=null&&groupitem!=null){
            Intent i=new Intent(ctx,DeviceGroupMenuActivity.class);
            i.putExtra(GROUP_PARAMS_KEY,groupitem);
            ctx.startActivity(i);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_group_layout);
        initView();
    }

    private void initView(){
        Intent i=getIntent();
        // Read the extra first. A missing or null group ends the activity here, so the listeners
        // below are never attached without a group.
        if(i!=null&&i.hasExtra(GROUP_PARAMS_KEY)){
            groupitem=(CateItem) i.getSerializableExtra(GROUP_PARAMS_KEY);
        }
        if(groupitem==null){
            finish();
            return;
        }
        mTitleView=(TitleView)findViewById(R.id.title);
        groupTop=(ImageView)findViewById(R.id.group_top_img);
        groupnameTextView=(TextView)findViewById(R.id.groupname);
        groupnameTextView.setText(groupitem.getCateName());
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleView.setTitle(groupitem.getCateName());
        groupTop.setOnClickListener(this);
        findViewById(R.id.device_manager).setOnClickListener(this);
        findViewById(R.id.safe_setting).setOnClickListener(this);
        findViewById(R.id.share_device).setOnClickListener(this);
        findViewById(R.id.edit_group_name).setOnClickListener(this);
        findViewById(R.id.del_group).setOnClickListener(this);

        initDelDialog();
    }

    /**
     * 初始化删除分组对话框
     */
    private void initDelDialog() {
        // The factory result is cast straight to CatAlertDialog, so dialog type 0 must produce
        // that class.
        delGroupDialog = (CatAlertDialog) DialogFactory.createDialog(this,
                0);
        // The dialog is set up with two actions. Only the complete action is given a listener
        // here.
        delGroupDialog.setActionNumber(2);
        delGroupDialog.setAlertContent(getString(R.string.del_group_tips));
        delGroupDialog.setCompleteActionOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress dialog opened here is closed in action() once the delete broadcast
                // arrives, whether it succeeded or failed.
                showProgressDialog();
                DeviceGroupManager.getInstance().delDeviceGroup(groupitem.getCateId());
                delGroupDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.group_top_img:
                // Flips the image level between 0 and 1: level 0 becomes 1 - 0 = 1, and level 1
                // becomes 1 - 1 = 0.
                int level=groupTop.getDrawable().getLevel();
                groupTop.setImageLevel(1-level);
                break;
            case R.id.device_manager:
                //设备管理
                Contsts.startDeviceManagerActivity(this,groupitem,DeviceManagerActivity.MANAGE_DEVICE_MODE);
                break;
            case R.id.safe_setting:
                //安全设置
                Contsts.startSafeActivity(this);
                break;
            case R.id.share_device:
                //分享
                if (AceApplication.jpushIsLogin) {
                    if("1".equals(groupitem.getCateId())){
                        Toast.makeText(this,R.string.group_no_share,Toast.LENGTH_SHORT).show();
                    }else {
                        DeviceManagerActivity.startDeviceManagerActivity(this, groupitem, DeviceManagerActivity.CHOOSE_DEVICE_2_SHARE_MODE);
                    }
                }
                break;
            case R.id.edit_group_name:
                //编辑组名称
                if(groupitem!=null&&("0".equals(groupitem.getCateId())||"1".equals(groupitem.getCateId()))){
                    Toast.makeText(this,R.string.default_no_edit,Toast.LENGTH_SHORT).show();
                }else{
                    EditGroupNameActivity.startEditGroupNameActivity(this,groupitem,REQUEST_CHANGE_GROUP_NAME_CODE);
                }
                break;
            case R.id.del_group:
                //删除
                if(groupitem!=null&&("0".equals(groupitem.getCateId())||"1".equals(groupitem.getCateId()))){
                    Toast.makeText(this,R.string.default_no_del,Toast.LENGTH_SHORT).show();
                }else{
                    // The isShowing check stops a second tap from reopening the dialog while it is
                    // still open.
                    if (delGroupDialog != null && !delGroupDialog.isShowing()) {
                        delGroupDialog.show();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public List<String> getActions() {
        // The only broadcast action handled by action() on this screen is the delete-group result.
        List<String> actions=new ArrayList<String>();
        actions.add("com.longse.acesmart.deldevicegroupac");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        // The progress dialog is dismissed before the result code is checked, so it closes on both
        // success and failure.
        dismissProgressDialog();
        intent.getIntExtra(action, -1);
        int resultCode = intent.getIntExtra(
                "com.longse.acesmartresultKey", -1);
        // Only 200 counts as success. Any other code fails, including the default -1 used when the
        // result key is missing.
        if (resultCode == 200) {
            if ("com.longse.acesmart.deldevicegroupac".equals(action)) {
                Toast.makeText(this,R.string.del_ok,Toast.LENGTH_SHORT).show();
                // On success the screen closes, because the group it shows no longer exists.
                finish();
            }
        } else {
            if ("com.longse.acesmart.deldevicegroupac".equals(action)) {
                Toast.makeText(this,R.string.del_error,Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful rename that carries a "result_name" extra is applied. An empty name
        // leaves the label unchanged.
        if(requestCode==REQUEST_CHANGE_GROUP_NAME_CODE&&resultCode==RESULT_OK&&data!=null&&data.hasExtra("result_name")){
            String name=data.getStringExtra("result_name");
            if(!TextUtils.isEmpty(name)){
                groupnameTextView.setText(name);
            }
        }
    }
}
