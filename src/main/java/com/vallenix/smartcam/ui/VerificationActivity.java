/*
 * Lists the verification entries stored locally for the logged-in user and fills in their head
 * images from a chat profile lookup. loadLocaleData reads the entries from DBUtils on a worker
 * thread and posts them into the adapter's list on the UI thread. loadUserInfo then requests
 * profiles for those user names through ChatManager, tagged with one action string. action()
 * receives that result, matches profiles to rows by user name and redraws the list, or shows an
 * error.
 */
package com.vallenix.smartcam.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.VerificationAdapter;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.ChatUserInfo;
import com.vallenix.smartcam.bean.CheckInfo;
import com.vallenix.smartcam.db.DBUtils;
import com.vallenix.smartcam.managers.ChatManager;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class VerificationActivity extends BaseActivity {
    private TitleView titleView;
    private ListView listView;
    private VerificationAdapter adapter;
    /**
     * The adapter shares this list. It is replaced on the UI thread and patched with head images
     * in action().
     */
    private List<CheckInfo> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        titleView = (TitleView) findViewById(R.id.check_title);
        titleView.setTitle(R.string.check_info);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.check_list);
        adapter = new VerificationAdapter(this,data);
        listView.setAdapter(adapter);
        loadLocaleData();
    }

    /**
     * Empties the list and redraws it before reloading, so old rows disappear while the database
     * read runs.
     */
    public void refresh(){
        data.clear();
        adapter.notifyDataSetChanged();
        loadLocaleData();
    }

    private void loadLocaleData() {

        // The database read runs on a worker thread. Changes to the adapter's list are posted to
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String username = Contsts.aceApplication.getPreference(
                        "user_name");
                // With no stored user name nothing loads, and the list stays as it is.
                if (!TextUtils.isEmpty(username)) {
                    final List<CheckInfo> list = DBUtils.getInstance()
                            .getCheckInfo(username);
                    if (list != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                data.clear();
                                data.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                        });
                        // This call runs on the worker thread with the same list, so the profile
                        // request can start before the queued UI update has run.
                        loadUserInfo(list);
                    }
                }
            }
        }).start();
    }

    /**
     * Collects each entry's user name and asks ChatManager for their profiles under the action
     * string that action() checks. An empty list sends no request and shows no dialog.
     */
    private void loadUserInfo(List<CheckInfo> users){
        if (users == null){
            return;
        }
        List<String> lists = new ArrayList<String>();
        for (CheckInfo c:users){
            lists.add(c.getUserName());
        }
        if (lists.size() > 0){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog();
                }
            });
            ChatManager.getInstance().getUserListInfo(lists,
                    "com.longse.acesmart.getcheckinfouseraction");
        }
    }

    @Override
    public void action(String action, Intent intent,
            BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        this.dismissProgressDialog();
        intent.getIntExtra(action, -1);
        int result = intent.getIntExtra("com.longse.acesmartresultKey", -1);
        // 200 means success. Any other value, including the -1 default, takes the failure path.
        if (result == 200){
            if ("com.longse.acesmart.getcheckinfouseraction".equals(action)){
                Bundle b = intent.getBundleExtra("responseDatakey");
                if (b != null) {
                    List<ChatUserInfo> list = (List<ChatUserInfo>)
                            b.getSerializable("responseDatakey");
                    if (list != null && data != null){
                        // For each row, the first profile with the same user name supplies its
                        // head image. For example, rows "a" and "b" with a profile only for "b"
                        // leave "a" unchanged.
                        for (CheckInfo c:data){
                            for (ChatUserInfo chat:list){
                                if (c.getUserName().equals(chat.getUserName())){
                                    c.setHeadImg(chat.getUserImg());
                                    break;
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }else {
            // On failure the server's message is shown when there is one, and a missing bundle
            // shows the generic system error.
            if ("com.longse.acesmart.getcheckinfouseraction".equals(action)){
                Bundle b = intent.getBundleExtra("responseDatakey");
                if (b != null){
                    String msg = b.getString("responseDatakey");
                    if (!TextUtils.isEmpty(msg)){
                        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
                    }
                }else {
                    LogUtil.debugLog("accept## error 22222222");
                    Toast.makeText(this,R.string.system_error,Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.acesmart.getcheckinfouseraction");
        return actions;
    }
}
