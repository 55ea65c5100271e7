/*
 * Shows a single-choice list for one device setting, chosen by the "type" extra, and returns the
 * chosen row. The ChooseDataAction picked in getData supplies the title and rows and handles each
 * change of choice, with the adapter passed in. Both the title-bar back button and the system back
 * key finish with the setting tag as the result code and the last chosen position, or -1, under
 * "choosePosition".
 */
package com.vallenix.smartcam.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.ListChooseAdapter;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.interf.ChooseDataAction;
import com.vallenix.smartcam.interf.imp.DeviceClarity;
import com.vallenix.smartcam.interf.imp.DeviceLanguage;
import com.vallenix.smartcam.interf.imp.DeviceMode;
import com.vallenix.smartcam.interf.imp.DeviceSensitivity;
import com.vallenix.smartcam.view.TitleView;

public class ListChooseActivity extends BaseActivity implements ListChooseAdapter.ChooseChangedClickListener {

    private Context context;
    private TitleView titleView;
    private ListView listView;

    private ListChooseAdapter adapter;
    //传递进来的需要配置的数据类型
    private int typeMode;
    //当前选定的哪一项
    private int defaultChoosePosition = -1;
    /**
     * Stays null for an unrecognised type, in which case the activity finishes without building
     * the list.
     */
    private ChooseDataAction dataAction;

    /**
     * These tags choose the ChooseDataAction and are also sent back as the result code.
     */
    public static final int DEVICE_MODE_TAG = 1099;
    public static final int DEVICE_LANGUAGE_TAG = 1100;
    public static final int DEVICE_CLARITY_TAG = 1101;
    public static final int DEVICE_SENSITIVITY_TAG = 1102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_choose);
        context = this;
        titleView = (TitleView) findViewById(R.id.title_setting);
        listView = (ListView) findViewById(R.id.value_list);

        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent rIntent = new Intent();
                if (defaultChoosePosition == -1){
                    rIntent.putExtra("choosePosition",defaultChoosePosition);
                }else{
                    rIntent.putExtra("choosePosition",defaultChoosePosition);
                }
                ListChooseActivity.this.setResult(typeMode,rIntent);
                ListChooseActivity.this.finish();
            }
        });
        getData();
        // getData has already called finish() in this case; returning here keeps dataAction from
        // being used while null.
        if (dataAction == null){
            return;
        }
        titleView.setTitle(dataAction.getTitle(this));

        adapter = new ListChooseAdapter(this,dataAction.getDatas(this),this,defaultChoosePosition);
        listView.setAdapter(adapter);
    }

    private void getData(){
        Intent i = this.getIntent();
        if (i != null){
            // The default of 0 matches no tag, so a missing "type" extra ends the activity.
            typeMode = i.getIntExtra("type",0);
            defaultChoosePosition = i.getIntExtra("defaultChoosePosition",-1);
            switch(typeMode){
                case DEVICE_MODE_TAG: dataAction = new DeviceMode(); break;
                case DEVICE_LANGUAGE_TAG: dataAction = new DeviceLanguage(); break;
                case DEVICE_CLARITY_TAG: dataAction = new DeviceClarity(); break;
                case DEVICE_SENSITIVITY_TAG: dataAction = new DeviceSensitivity(); break;
            }
        }
        if (dataAction == null){
            this.finish();
        }
    }

    @Override
    public void onChooseChanged(int beforePosition, int afterPosition) {
        if (dataAction != null){
            dataAction.choosed(beforePosition,afterPosition,this,adapter);
        }
        defaultChoosePosition = afterPosition;
    }

    @Override
    public void onBackPressed() {
        Intent rIntent = new Intent();
        if (defaultChoosePosition == -1){
            rIntent.putExtra("choosePosition",defaultChoosePosition);
        }else{
            rIntent.putExtra("choosePosition",defaultChoosePosition);
        }
        this.setResult(typeMode,rIntent);
        this.finish();
        super.onBackPressed();
    }
}
