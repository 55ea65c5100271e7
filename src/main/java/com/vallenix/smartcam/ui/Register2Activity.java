/*
 * Second registration step. initView reads the "register_mail" extra, shows it, and wires the back
 * button and the submit button. Pressing register_2_bt opens the find-password flow through
 * Contsts.startFindPasswordActivity, with type 1 and no account or extra value.
 */
package com.vallenix.smartcam.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.view.TitleView;

public class Register2Activity extends BaseActivity implements View.OnClickListener {
	private TitleView registerNextTitle;
	private TextView registerMail;
	private EditText registerMailEt;
	private TextView register2bt;

	private String e_mail;

	@Override
	protected void onCreate(Bundle savedStatedBundle) {
		super.onCreate(savedStatedBundle);
		setContentView(R.layout.activity_register2);
		initView();
	}

	private void initView() {
		// getStringExtra returns null when the extra is absent, and setText(null) then shows empty
		// text.
		e_mail = getIntent().getStringExtra("register_mail");
		registerNextTitle = (TitleView) findViewById(R.id.register_next_title);
		registerMail = (TextView) findViewById(R.id.register_mail);
		registerMailEt = (EditText) findViewById(R.id.register_mail_et);
		register2bt = (TextView) findViewById(R.id.register_2_bt);
		registerMail.setText(e_mail);
		registerNextTitle.setTitle(R.string.register_title);
		registerNextTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		register2bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.register_2_bt:
				// The 1 has the same value as RegisterActivity.REGISTER_CHECK_EMIL; the last two
				// arguments are passed as null.
				Contsts.startFindPasswordActivity(this ,1 ,null,null);

				break;

		}

	}

	private void submit() {
		// validate
		String et = registerMailEt.getText().toString().trim();
		// The input is trimmed, so whitespace-only text counts as empty and only triggers the
		// toast.
		if (TextUtils.isEmpty(et)) {
			Toast.makeText(this, "et不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

	}
}
