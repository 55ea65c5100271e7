/*
 * Lists the devices of one group in a grid and runs in one of two modes, given by the "type"
 * extra. Manage mode removes the bindings of selected devices. Share mode passes the selected
 * devices to ChooseFriendActivity. onCreate asks DeviceGroupManager for the group's devices, and
 * the answer arrives later in action() as a broadcast. The adapter is built over the datas list,
 * which action() refills in place. A successful delete starts a fresh list request, so the grid
 * reloads after every removal.
 */
package com.vallenix.smartcam.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.DeviceManagerAdapter;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.bean.CateItem;
import com.vallenix.smartcam.bean.DeviceItem;
import com.vallenix.smartcam.managers.DeviceGroupManager;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class DeviceManagerActivity extends BaseActivity implements View.OnClickListener,DeviceManagerAdapter.DelStatusListener{
    /**
     * These mode values travel as the "type" extra and decide the title, which view delMenu points
     * to, and whether selection is on from the start.
     */
    public static final int MANAGE_DEVICE_MODE=280;
    public static final int CHOOSE_DEVICE_2_SHARE_MODE=281;
    private TitleView mTitleView;
    private GridView deviceList;
    private TextView deviceNumTips;
    private DeviceManagerAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so updates must clear and refill it rather
     * than replace it.
     */
    private List<DeviceItem> datas=new ArrayList<DeviceItem>();
    /**
     * Refers to the delete menu in manage mode and to the next button in share mode. Cancel hides
     * whichever one it holds.
     */
    private View delMenu;
    private int type=MANAGE_DEVICE_MODE;
    private CateItem group;

    public static void startDeviceManagerActivity(Context ctx,CateItem group,int type){
        if(ctx!=null&&group!=null){
            Intent i=new Intent(ctx,DeviceManagerActivity.class);
            i.putExtra("group",group);
            i.putExtra("type",type);
            ctx.startActivity(i);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_manager_layout);
        Intent i=getIntent();
        if(i!=null){
            if(i.hasExtra("group")){
                group=(CateItem)i.getSerializableExtra("group");
                // The devices are requested only when the group has a non-empty id. Otherwise the
                // grid stays empty and no progress dialog appears.
                if(group!=null&&!TextUtils.isEmpty(group.getCateId())){
                    showProgressDialog();
                    DeviceGroupManager.getInstance().getDevicesByCateId(group.getCateId(),true);
                }
            }
            if(i.hasExtra("type")){
                // If the type extra is missing, the screen stays in manage mode.
                type=i.getIntExtra("type",MANAGE_DEVICE_MODE);
            }
        }
        initView();
    }

    private void initView(){
        mTitleView=(TitleView)findViewById(R.id.manager_title);
        deviceNumTips=(TextView)findViewById(R.id.device_num_info);
        deviceList=(GridView)findViewById(R.id.device_list);
        findViewById(R.id.next).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.del).setOnClickListener(this);
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter=new DeviceManagerAdapter(this,datas,this);
        deviceList.setAdapter(adapter);
        if(type==MANAGE_DEVICE_MODE){
            delMenu=this.findViewById(R.id.del_menu);
            mTitleView.setTitle(R.string.device_manager);
        }else{
            delMenu=this.findViewById(R.id.next);
            mTitleView.setTitle(R.string.choose_device2share);
            // Share mode turns selection on and shows the next button at once. Manage mode waits
            // for delClick before showing its menu.
            adapter.setEditStatus(true);
            delMenu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel:
                adapter.setEditStatus(false);
                delMenu.setVisibility(View.GONE);
                break;
            case R.id.del:
                //删除设备
                List<DeviceItem> chooses=adapter.getChooseListData();
                // Selected items are collected into device ids. With nothing selected or no group,
                // control falls through to the "choose a device" toast.
                if(chooses!=null){
                    List<String> deviceIds=new ArrayList<String>();
                    for(DeviceItem deviceItem:chooses){
                        deviceIds.add(deviceItem.getDevice_id());
                    }
                    if(deviceIds.size()>0&&group!=null){
                        //1有选择设备,2设备组不为空
                        String url="http://www.server.example/vrp/device/breakDevice";
                        // Group id "1" sends the unbind request to the alternate endpoint instead
                        // of the default one.
                        if("1".equals(group.getCateId())){
                            url="http://www.server.example/vrp/device/breakShareDevice";
                        }
                        showProgressDialog();
                        DeviceGroupManager.getInstance().delDeviceBind(url,deviceIds,"com.longse.acesmart.deldevicesbindac");
                        // This break leaves the switch early, so the toast below is skipped once a
                        // request has been sent.
                        break;
                    }
                }
                Toast.makeText(this,R.string.please_choose_dev,Toast.LENGTH_SHORT).show();
                break;
            case R.id.next:
                //分享
                List<DeviceItem> choose=adapter.getChooseListData();
                if(choose!=null&&choose.size()>0){
                    // The selection is cast to ArrayList before it is passed on, and the value 73
                    // is passed through as given. This screen then closes.
                    ChooseFriendActivity.start(this,(ArrayList<DeviceItem>)choose,73);
                    finish();
                }else{
                    Toast.makeText(this,R.string.please_choose_share_dev,Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void delClick() {
        // The delete menu only opens when the grid holds at least one device.
        if(datas!=null&&datas.size()>0){
            //有数据
            delMenu.setVisibility(View.VISIBLE);
        }else{
            Toast.makeText(this,R.string.no_device,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void addClick() {
        //跳到选择设备类型界面
        Intent i=new Intent(this,ChooseTypeSettingWifiActivity.class);
        startActivity(i);
    }

    @Override
    public List<String> getActions() {
        List<String> actions=new ArrayList<String>();
        actions.add("com.longse.acesmart.deldevicesbindac");
        actions.add("com.longse.acesmart.getdevicesbycateidsac");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        // Every broadcast closes the progress dialog first. The reload below opens it again.
        dismissProgressDialog();
        intent.getIntExtra(action, -1);
        int resultCode = intent.getIntExtra(
                "com.longse.acesmartresultKey", -1);
        if (resultCode == 200) {
            if ("com.longse.acesmart.deldevicesbindac".equals(action)) {
                adapter.setEditStatus(false);
                delMenu.setVisibility(View.GONE);
                Toast.makeText(this,R.string.del_succ,Toast.LENGTH_SHORT).show();
                showProgressDialog();
                // Reloads the group so that deleted devices disappear from the grid. That response
                // comes back through this same method.
                DeviceGroupManager.getInstance().getDevicesByCateId(group.getCateId(),true);
            }
            else{
                Bundle b=intent.getBundleExtra("responseDatakey");
                if(b!=null){
                    List<DeviceItem> data=(List<DeviceItem>)b.getSerializable("responseDatakey");
                    if(data!=null&&data.size()>0){
                        datas.clear();
                        datas.addAll(data);
                        adapter.notifyDataSetChanged();
                        // The second notify is posted to the grid's message queue, so it runs
                        // again after the current UI work has finished.
                        deviceList.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                        return;
                    }
                }
                // A missing or empty list clears the grid and tells the user there are no devices.
                datas.clear();
                adapter.notifyDataSetChanged();
                Toast.makeText(this,R.string.no_device,Toast.LENGTH_SHORT).show();
            }
        } else {
            if ("com.longse.acesmart.deldevicesbindac".equals(action)) {
                Toast.makeText(this,R.string.del_error, Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this,R.string.connect_error,Toast.LENGTH_SHORT).show();
            }
        }
    }
}
