/*
 * Lets the user rename a device group. The group arrives as a Serializable extra and its current
 * name pre-fills the field. The title's right button sends the trimmed new name through
 * DeviceGroupManager while a progress dialog shows. The outcome comes back through action(), which
 * closes the dialog and, on success, returns the new name to the caller with RESULT_OK.
 */
package com.vallenix.smartcam.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.bean.CateItem;
import com.vallenix.smartcam.managers.DeviceGroupManager;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class EditGroupNameActivity extends BaseActivity {

    private TitleView titleView;

    private EditText edt_view;

    private CateItem group;

    /**
     * Does nothing when either the caller or the group is null. Otherwise the caller later gets
     * the new name in onActivityResult under the given request code.
     */
    public static void startEditGroupNameActivity(Activity ctx, CateItem group, int requestCode) {
        if (ctx != null && group != null) {
            Intent i = new Intent(ctx, EditGroupNameActivity.class);
            i.putExtra("group", group);
            ctx.startActivityForResult(i, requestCode);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group_name);
        titleView = (TitleView) findViewById(R.id.title);
        edt_view = (EditText) findViewById(R.id.edt_view);
        titleView.setTitle(R.string.edit_group_name);
        titleView.setTitleRightText(R.string.ok);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edt_view.getText().toString().trim();
                // A blank or spaces-only name is refused with a toast and the field is refocused,
                // so no request is sent.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(EditGroupNameActivity.this, R.string.please_input_group_name, Toast.LENGTH_SHORT)
                            .show();
                    edt_view.requestFocus();
                } else {
                    showProgressDialog();
                    // The rename targets the group by its category id, using the name already
                    // trimmed above.
                    DeviceGroupManager.getInstance().changeDeviceGroupName(group.getCateId(), name);
                }

            }
        });

        Intent i = getIntent();
        if (i != null && i.hasExtra("group")) {
            group = (CateItem) i.getSerializableExtra("group");
        }
        // Without a group the screen closes at once. With one, its name is placed in the field and
        // the cursor moved to the end so typing appends.
        if (group == null) {
            finish();
        } else {
            String name = group.getCateName();

            if (!TextUtils.isEmpty(name)) {
                edt_view.setText(name);
                edt_view.setSelection(name.length());
            }
        }

    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.acesmart.changeddevicegroupnameac");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        dismissProgressDialog();
        intent.getIntExtra(action, -1);
        // A missing result key reads as -1 and takes the failure branch.
        int rseult = intent.getIntExtra("com.longse.acesmartresultKey", -1);
        if (rseult == 200) {
            if ("com.longse.acesmart.changeddevicegroupnameac".equals(action)) {
                Toast.makeText(EditGroupNameActivity.this, R.string.edit_group_ok, Toast.LENGTH_SHORT).show();
                Intent i = new Intent();
                // The returned name is read from the field again at reply time, trimmed in the
                // same way as the value that was sent.
                i.putExtra("result_name", edt_view.getText().toString().trim());
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        } else {
            if ("com.longse.acesmart.changeddevicegroupnameac".equals(action)) {
                Toast.makeText(EditGroupNameActivity.this, R.string.change_error, Toast.LENGTH_SHORT).show();
            }
        }
    }


}
