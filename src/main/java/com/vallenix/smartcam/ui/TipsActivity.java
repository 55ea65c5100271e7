/*
 * Shows a reset-device tip screen that passes Wi-Fi details and a device serial number on to
 * device search. startTipsActivity packs the four values into the intent, and onCreate unpacks
 * them into fields before it builds the view. The next button clears the native local device list,
 * then starts SearchDeviceActivity with the same four values and closes this screen.
 */
package com.vallenix.smartcam.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.view.TitleView;
import com.xc.p2pVideo.NativeMediaPlayer;

public class TipsActivity extends BaseActivity implements OnClickListener{
  
  private Button nextStep;
  private String ssid = "";
  private String wifiPwd = "";
  private String wifiType = "";
  private String serialNumber  ;
  
  /**
   * The extra keys here must match the ones read in getIntentdata; the serial number travels under
   * the key "serial".
   */
  public static void startTipsActivity(Context ctx,String wifi,
      String wifiPwd,String wifiType,String serialNumber){
    Intent intent=new Intent(ctx, TipsActivity.class);
    intent.putExtra("wifi",wifi);
    intent.putExtra("wifiPwd",wifiPwd);
    intent.putExtra("wifiType",wifiType);
    intent.putExtra("serial",serialNumber);
    ctx.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getIntentdata();
    setContentView(R.layout.activity_tips);
    TitleView titleView = (TitleView) findViewById(R.id.title);
    titleView.setTitle(R.string.reset_device);
    titleView.setLeftButtonOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    initWedget();
  }
  
  /**
   * getStringExtra returns null for a missing key, so a value the caller left out replaces the
   * field's empty-string default with null.
   */
  private void getIntentdata(){
    Intent i = getIntent();
    ssid = i.getStringExtra("wifi");
    wifiPwd = i.getStringExtra("wifiPwd");
    wifiType = i.getStringExtra("wifiType");
    serialNumber = i.getStringExtra("serial");
  }
  
  private void initWedget() {
    nextStep = (Button) findViewById(R.id.nextSearch);
    nextStep.setOnClickListener(this);
  }
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.nextSearch:
        // The native local device list is cleared before the search screen starts, and finish then
        // takes this tip screen off the back stack.
        NativeMediaPlayer.JniDeleteAllLocalDevices();
        SearchDeviceActivity.startSearchActivity(this,ssid,
            wifiPwd,wifiType,serialNumber);
        this.finish();
        break;
      default:
        break;
    }
  }
}
