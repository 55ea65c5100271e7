/*
 * Account security screen: it sets its title, closes on the back button and routes taps on two
 * rows to the terminal management and recent login screens through Contsts. The binding checkbox
 * also sends its taps to onClick. There its id falls to the default case, so nothing happens
 * beyond the checkbox's own toggle.
 */
package com.vallenix.smartcam.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.view.TitleView;

public class AccountSafetyActivity extends BaseActivity implements OnClickListener{

	private TitleView safetyTitle;
	private CheckBox extremeBnding;
	private RelativeLayout terminalManagement;
	private RelativeLayout recentlyLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_safety);
		initView();
	}
	
	private void initView(){
		safetyTitle =(TitleView) findViewById(R.id.safety_title);
		extremeBnding =(CheckBox) findViewById(R.id.extreme_binding_no_off);
		terminalManagement =(RelativeLayout) findViewById(R.id.terminal_management);
		recentlyLogin =(RelativeLayout) findViewById(R.id.recently_the_login);
		
		safetyTitle.setTitle(R.string.account_security);
		safetyTitle.setLeftButtonOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// All three views share this activity's onClick, which picks the action by view id.
		extremeBnding.setOnClickListener(this);
		terminalManagement.setOnClickListener(this);
		recentlyLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.terminal_management:
			Contsts.startTerminalManagementActivity(this);
			break;
		case R.id.recently_the_login:
			Contsts.startRecentlyLoginActivity(this);
			break;
		default:
			break;
		}
	}

}
