/*
 * Shows the device's event messages in a pull-to-refresh list, with an edit mode for picking and
 * deleting entries. Loading goes through ChatManager.getEventMg and deleting through
 * DeviceControllerManager.delEventMsg, and both answer asynchronously as broadcasts that arrive in
 * action. The data list is shared with the adapter, so it is changed in place and the adapter is
 * notified rather than replaced. The flags isRefreshMode and isRequest are set before each request
 * and tell the broadcast handler whether to replace or append rows and whether a result is
 * awaited. A successful delete clears the rows and starts a fresh load.
 */
package com.vallenix.smartcam.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.EventMsgAdapter;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.bean.EventMsg;
import com.vallenix.smartcam.managers.ChatManager;
import com.vallenix.smartcam.managers.DeviceControllerManager;
import com.vallenix.smartcam.view.DynamicListView;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class EventMessageListActivity extends BaseActivity implements DynamicListView.DynamicListViewListener, EventMsgAdapter.ChooseStatusListener {

    private TitleView titleView;
    private DynamicListView listView;
    private EventMsgAdapter adapter;
    /**
     * Passed to the adapter at construction; the handlers change it in place and then call
     * notifyDataSetChanged.
     */
    private List<EventMsg> data = new ArrayList<>();
    /**
     * True when the next load result should replace the rows, false when it should be appended
     * after them.
     */
    private boolean isRefreshMode = true;
    /**
     * Set when a load is sent and cleared when its successful result is applied, so a load
     * broadcast with no request outstanding leaves the rows untouched.
     */
    private boolean isRequest = false;
    private TextView chooseStatus;
    private View delMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_message_list);

        titleView = (TitleView) findViewById(R.id.title);
        listView = (DynamicListView) findViewById(R.id.listview);
        listView.setOnRefreshListener(this);
        listView.setDoMoreWhenBottom(false);
        listView.setOnMoreListener(this);

        delMenu = findViewById(R.id.del_menu);
        // The cancel view doubles as the select-all toggle, and choose keeps its label in step
        // with the selection.
        chooseStatus = (TextView) findViewById(R.id.cancel);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapter != null){
                    adapter.chooseAllOrNotAll();
                }
            }
        });

        findViewById(R.id.del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapter != null){
                    List<Integer> chooseList = adapter.getChooseList();
                    if(chooseList != null) {
                        // Maps the chosen positions to messages by walking the rows in order, so a
                        // position listed twice is taken once and positions past the end are
                        // ignored.
                        List<EventMsg> data = new ArrayList<EventMsg>();
                        for (int i = 0; i < EventMessageListActivity.this.data.size(); i++) {
                            if (chooseList.contains(i)) {
                                data.add(EventMessageListActivity.this.data.get(i));
                            }
                        }

                        showProgressDialog();
                        DeviceControllerManager.getInstance().delEventMsg(data);
                    }
                }
                // Edit mode is left whether or not anything was deleted: setEditStatus is called
                // again, which the title handler uses as a toggle, and both list listeners are
                // restored.
                delMenu.setVisibility(View.GONE);
                adapter.setEditStatus();
                listView.setOnRefreshListener(EventMessageListActivity.this);
                listView.setOnMoreListener(EventMessageListActivity.this);
                titleView.setTitleRightText(R.string.edit);
            }
        });

        titleView.setTitle(R.string.event_msg_title);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setTitleRightText(R.string.edit);
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    adapter.setEditStatus();
                    // Entering edit mode detaches both list listeners so pulling starts no load
                    // while rows are being chosen, and ends any indicator still running.
                    if (adapter.isEditStatus()) {
                        listView.setOnRefreshListener(null);
                        listView.setOnMoreListener(null);
                        listView.doneMore();
                        listView.doneRefresh();
                        delMenu.setVisibility(View.VISIBLE);
                        titleView.setTitleRightText(R.string.cancel);
                    } else {
                        delMenu.setVisibility(View.GONE);
                        listView.setOnRefreshListener(EventMessageListActivity.this);
                        listView.setOnMoreListener(EventMessageListActivity.this);
                        titleView.setTitleRightText(R.string.edit);
                    }
                }
            }
        });
        adapter = new EventMsgAdapter(this, data, this);
        listView.setAdapter(adapter);

        refresh();
    }

    @Override
    public void choose(int chooseSize, int dataSize) {
        // Shows check-all unless every row is chosen, and an empty list counts as not all chosen;
        // for example 3 of 5 or 0 of 0 gives check-all, while 5 of 5 gives not-check-all.
        if(chooseSize == 0 || chooseSize != dataSize){
            chooseStatus.setText(R.string.check_all);
        }else{
            chooseStatus.setText(R.string.not_check_all);
        }
    }

    private void refresh() {
        isRefreshMode = true;
        showProgressDialog();
        isRequest = true;
        // Requests with id 0, unlike loadMore, which passes the last row's id; the reply replaces
        // the rows because isRefreshMode is true.
        ChatManager.getInstance().getEventMg(0);
    }

    private void loadMore() {

        if (data.size() > 0) {
            isRefreshMode = false;
            try {
                // The last row's am_id is the cursor for the next request, e.g. a last id of
                // "1042" requests 1042; an id that does not parse as an int falls back to a full
                // refresh.
                int id = Integer.valueOf(data.get(data.size() - 1).getAm_id());
                isRequest = true;
                ChatManager.getInstance().getEventMg(id);
            } catch (Exception e) {
                e.printStackTrace();
                refresh();
            }
        } else {
            // With no rows there is no cursor, so load-more becomes a refresh.
            refresh();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to the running screen reloads the list from the start.
        refresh();
    }

    @Override
    public boolean onRefreshOrMore(DynamicListView listView, boolean isRefresh) {
        if (isRefresh) {
            refresh();
        } else {
            loadMore();
        }
        return true;
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("com.longse.acesmart.geteventmsg");
        actions.add("com.longse.acesmart.deleventmsg");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        super.action(action, intent, receiver);
        if ("com.longse.acesmart.geteventmsg".equals(action)) {
            // Every result, also a failed one, ends the pull-to-refresh and load-more indicators.
            listView.doneRefresh();
            listView.doneMore();
        }
        intent.getIntExtra(action, -1);
        // Only a result code of 200 counts as success; a missing code reads as -1 and takes the
        // failure branch.
        int result = intent.getIntExtra("com.longse.acesmartresultKey", -1);
        if (result == 200) {
            if ("com.longse.acesmart.geteventmsg".equals(action)) {
                dismissProgressDialog();
                if (isRequest) {
                    isRequest = false;
                    Bundle data = intent.getBundleExtra("responseDatakey");
                    if (data != null) {
                        List<EventMsg> list = (List<EventMsg>) data.getSerializable("responseDatakey");
                        if (list != null) {
                            // A refresh replaces the rows, while a load-more appends the new page
                            // after them.
                            if (isRefreshMode) {
                                this.data.clear();
                            }
                            this.data.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }else{
                // Any other successful action, which among the registered ones is the delete,
                // drops all rows and reloads them rather than removing the deleted ones locally.
                this.data.clear();
                adapter.notifyDataSetChanged();
                refresh();
            }
        } else {
            // A failed load only closes the progress dialog and keeps the current rows; only a
            // failed delete shows a message.
            dismissProgressDialog();
            if("com.longse.acesmart.deleventmsg".equals(action)) {
                Toast.makeText(this, R.string.del_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
