/*
 * Shows and drives a single JMessage conversation. onCreate resolves or creates it from the intent
 * extras, onResume enters it and reloads every message into the shared list that ChatAdapter
 * renders, and onPause leaves it. Sending text, a device share or a business card all go through
 * send, whose completion callback reloads the list again. Device shares and cards are ordinary
 * text messages told apart by a custom-type extra, which both the adapter and openMessage read.
 * Binding a received device is asynchronous: openMessage shows a progress dialog, and the bind
 * result comes back as a broadcast handled in action.
 */
package com.vallenix.smartcam.chatting;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.AceApplication;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.bean.ChatUserInfo;
import com.vallenix.smartcam.bean.DeviceItem;
import com.vallenix.smartcam.managers.DeviceGroupManager;
import com.vallenix.smartcam.ui.ChooseDevice2ShareActivity;
import com.vallenix.smartcam.ui.ChooseFriendActivity;
import com.vallenix.smartcam.utils.LogUtil;
import com.vallenix.smartcam.view.CircleImageView;
import com.vallenix.smartcam.view.TitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One-to-one chat with a friend: the conversation's messages, a text box that sends, and two
 * buttons that send a device share (picked in ChooseDevice2ShareActivity) or a friend's business
 * card (picked in ChooseFriendActivity). Tapping a received device share binds that device to the
 * account; tapping a business card opens that user's profile in add-friend mode.
 * <p>
 * Extras (as FriendInfoActivity and NotificationClickEventReceiver pass them): convTitle,
 * chatuserheadimg (the friend's avatar path on the server, may be absent), targetId (the friend's
 * IM user name), targetAppKey.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the two pickers. onActivityResult dispatches on the picker's result code
     * instead, so these only label the requests.
     */
    private static final int REQUEST_SHARE_DEVICE = 1;
    private static final int REQUEST_SHARE_CARD = 2;
    /**
     * Values of the custom-type extra that mark a text message as a device share or a business
     * card; any other value, or none, makes a plain text message.
     */
    private static final String DEVICE_SHARE_MSG = "devshare";
    private static final String BUSINESS_CARD_MSG = "business_card";

    private String targetId;
    private String targetAppKey;
    private String headImg;
    private Conversation conversation;

    private ListView listView;
    private EditText input;
    private ChatAdapter adapter;
    /**
     * Shared by the adapter and the item-click listener; refresh replaces its contents wholesale,
     * so list positions index the rows shown.
     */
    private final List<Message> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);
        Intent intent = getIntent();
        String title = intent.getStringExtra(AceApplication.CONV_TITLE);
        targetId = intent.getStringExtra(AceApplication.TARGET_ID);
        targetAppKey = intent.getStringExtra(AceApplication.TARGET_APP_KEY);
        headImg = intent.getStringExtra("chatuserheadimg");
        // An absent app key becomes "" so the JMessage lookups below get a non-null key.
        if (targetAppKey == null) targetAppKey = "";

        TitleView titleView = (TitleView) findViewById(R.id.chat_title);
        // The title falls back to the target id, then to an empty string.
        titleView.setTitle(TextUtils.isEmpty(title) ? (targetId == null ? "" : targetId) : title);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.chat_list);
        input = (EditText) findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(this);
        findViewById(R.id.chat_share_device).setOnClickListener(this);
        findViewById(R.id.chat_send_card).setOnClickListener(this);
        adapter = new ChatAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0 && position < messages.size()) {
                    openMessage(messages.get(position));
                }
            }
        });

        if (!TextUtils.isEmpty(targetId)) {
            // An existing conversation with this user is reused; a new one is created only when
            // none is found.
            conversation = JMessageClient.getSingleConversation(targetId, targetAppKey);
            if (conversation == null) {
                conversation = Conversation.createSingleConversation(targetId, targetAppKey);
            }
        }
        // Without a signed-in IM user there is no conversation to show or to send to.
        if (conversation == null) {
            Toast.makeText(this, R.string.im_not_login, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (conversation != null) {
            // While the chat is on screen, its messages are read: no unread count, no notification.
            JMessageClient.enterSingleConversation(targetId, targetAppKey);
            refresh();
        }
    }

    /**
     * Leaving the conversation here pairs with entering it in onResume, so the read-while-visible
     * handling stops once the chat is hidden.
     */
    @Override
    protected void onPause() {
        JMessageClient.exitConversation();
        super.onPause();
    }

    /**
     * Reloads every message of the conversation rather than appending, then scrolls to the last
     * one; with no conversation the list just empties.
     */
    private void refresh() {
        messages.clear();
        if (conversation != null) {
            messages.addAll(conversation.getAllMessage());
        }
        adapter.notifyDataSetChanged();
        if (!messages.isEmpty()) {
            listView.setSelection(messages.size() - 1);
        }
    }

    /**
     * A message from the friend of this chat arrived (delivered by JMessage to every registered
     * activity; BaseActivity registers this one).
     */
    public void onEventMainThread(MessageEvent event) {
        Message msg = event == null ? null : event.getMessage();
        // Only messages whose sender matches targetId reload the list. Messages from other users,
        // and events without a message or sender, are ignored.
        if (msg != null && msg.getFromUser() != null && targetId != null
                && targetId.equals(msg.getFromUser().getUserName())) {
            refresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_send:
                // The text is trimmed first, so input of only spaces sends nothing and leaves the
                // box as it is.
                String text = input.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    send(new TextContent(text));
                    input.setText("");
                }
                break;
            case R.id.chat_share_device:
                startActivityForResult(new Intent(this, ChooseDevice2ShareActivity.class), REQUEST_SHARE_DEVICE);
                break;
            case R.id.chat_send_card:
                // No "type" extra: ChooseFriendActivity picks one friend and returns it (2317).
                startActivityForResult(new Intent(this, ChooseFriendActivity.class), REQUEST_SHARE_CARD);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches need the picked object from the result Intent, so a null Intent ends here.
        if (data == null) return;
        // Branches on the result code the pickers set, not on requestCode; the picked object
        // arrives in the responseDatakey extra as a DeviceItem or a ChatUserInfo.
        if (resultCode == AceApplication.SHARE_DEVICE_RESULT_KEY) {
            DeviceItem device = (DeviceItem) data.getSerializableExtra("responseDatakey");
            if (device != null) {
                // The same extras ChooseFriendActivity sends when sharing devices to a friend.
                TextContent content = new TextContent(getString(R.string.share_dev_str));
                // On the receiving side, openMessage reads device_id, local_user and local_pwd to
                // bind, and the adapter shows device_name, or device_id when the name is empty.
                Map<String, String> params = new HashMap<>();
                params.put(AceApplication.CUSTOM_MSG_TYPE_KEY, DEVICE_SHARE_MSG);
                params.put("device_name", device.getDevice_name());
                params.put("device_id", device.getDevice_id());
                params.put("local_user", device.getLocal_user());
                params.put("local_pwd", device.getLocal_pwd());
                params.put("device_model", device.getDevice_model());
                content.setExtras(params);
                send(content);
            }
        } else if (resultCode == AceApplication.SHARE_BUSINESS_RESULT_KEY) {
            ChatUserInfo info = (ChatUserInfo) data.getSerializableExtra("responseDatakey");
            if (info != null) {
                // The text names the friend through the chat_card_text format string.
                // getChatParams supplies the extras, which openMessage turns back into a
                // ChatUserInfo with parseMapParams.
                TextContent content = new TextContent(getString(R.string.chat_card_text, info.getNickName()));
                content.setExtras(info.getChatParams());
                send(content);
            }
        }
    }

    /**
     * With no conversation nothing is sent. The list is refreshed right after sendMessage so the
     * outgoing message shows at once, and again in the completion callback so its final state
     * shows. A non-zero response code also raises a failure toast.
     */
    private void send(MessageContent content) {
        if (conversation == null) return;
        Message msg = conversation.createSendMessage(content);
        msg.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                LogUtil.debugLog("ChatActivity##send result = %d %s", responseCode, responseMessage);
                if (responseCode != 0) {
                    Toast.makeText(ChatActivity.this, R.string.chat_send_failed, Toast.LENGTH_SHORT).show();
                }
                refresh();
            }
        });
        JMessageClient.sendMessage(msg);
        refresh();
    }

    /**
     * Returns the custom-type extra, or null for a message without content or without that extra.
     */
    private static String customType(Message msg) {
        MessageContent content = msg.getContent();
        return content == null ? null : content.getStringExtra(AceApplication.CUSTOM_MSG_TYPE_KEY);
    }

    /**
     * A received device share is bound to this account; a business card (either side's) opens the
     * user's profile in add-friend mode.
     */
    private void openMessage(Message msg) {
        String type = customType(msg);
        MessageContent content = msg.getContent();
        // Only a received share binds; tapping one's own sent share does nothing. A share without
        // device_id also does nothing, and no progress dialog is shown for it.
        if (DEVICE_SHARE_MSG.equals(type) && msg.getDirect() == MessageDirect.receive) {
            String deviceId = content.getStringExtra("device_id");
            if (!TextUtils.isEmpty(deviceId)) {
                // The dialog stays up until action receives the bindsharedevice broadcast and
                // dismisses it.
                showProgressDialog();
                DeviceGroupManager.getInstance().bindShareDevice(deviceId,
                        content.getStringExtra("local_user"), content.getStringExtra("local_pwd"));
            }
        } else if (BUSINESS_CARD_MSG.equals(type)) {
            // A card whose extras parseMapParams cannot turn into a ChatUserInfo is ignored.
            ChatUserInfo info = ChatUserInfo.parseMapParams(content.getStringExtras());
            if (info != null) {
                FriendInfoActivity.startFriendInfoActivity(this, info, 1);
            }
        }
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.acesmart.bindsharedevice");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        if ("com.longse.acesmart.bindsharedevice".equals(action)) {
            dismissProgressDialog();
            // A missing result extra reads as -1 and takes the failure path; only 200 counts as
            // bound.
            int result = intent.getIntExtra("com.longse.acesmartresultKey", -1);
            if (result == 200) {
                Toast.makeText(this, R.string.bind_ok, Toast.LENGTH_SHORT).show();
            } else {
                String msg = null;
                // On failure, a non-empty errorMsg from the reply bundle is shown as a long toast;
                // otherwise the generic bind_error text is shown.
                Bundle b = intent.getBundleExtra("responseDatakey");
                if (b != null) {
                    msg = b.getString("errorMsg");
                }
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.bind_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private class ChatAdapter extends BaseAdapter {
        /**
         * One formatter per adapter, used only from getView: month-day and hour:minute with no
         * year, in the default locale.
         */
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids because the list is rebuilt on every refresh.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated once and their children cached in a ViewHolder tag. Recycled rows
            // reuse them, so every field set below must be set in each branch.
            if (convertView == null) {
                convertView = View.inflate(ChatActivity.this, R.layout.chat_item, null);
                holder = new ViewHolder();
                holder.row = (LinearLayout) convertView.findViewById(R.id.chat_item_row);
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.chat_item_avatar);
                holder.bubble = (LinearLayout) convertView.findViewById(R.id.chat_item_bubble);
                holder.text = (TextView) convertView.findViewById(R.id.chat_item_text);
                holder.hint = (TextView) convertView.findViewById(R.id.chat_item_hint);
                holder.time = (TextView) convertView.findViewById(R.id.chat_item_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Message msg = messages.get(position);
            boolean received = msg.getDirect() == MessageDirect.receive;
            MessageContent content = msg.getContent();
            String type = customType(msg);

            // Non-text content shows as an empty line.
            String text = content instanceof TextContent ? ((TextContent) content).getText() : "";
            // A device share gets a second line with the device name, or its id when the name is
            // empty; for example, the share text followed on a new line by "Garage".
            if (DEVICE_SHARE_MSG.equals(type)) {
                String name = content.getStringExtra("device_name");
                text = text + "\n" + (TextUtils.isEmpty(name) ? content.getStringExtra("device_id") : name);
            }
            holder.text.setText(text);
            // getCreateTime is read as epoch milliseconds for Date.
            holder.time.setText(timeFormat.format(new Date(msg.getCreateTime())));

            // Tap hints mirror openMessage: received shares only, cards in both directions. Every
            // other row hides the hint so a recycled row does not keep an old one.
            if (DEVICE_SHARE_MSG.equals(type) && received) {
                holder.hint.setVisibility(View.VISIBLE);
                holder.hint.setText(R.string.chat_tap_bind_device);
            } else if (BUSINESS_CARD_MSG.equals(type)) {
                holder.hint.setVisibility(View.VISIBLE);
                holder.hint.setText(R.string.chat_tap_view_card);
            } else {
                holder.hint.setVisibility(View.GONE);
            }

            // Received messages sit on the left with the friend's avatar, sent ones on the right.
            holder.row.setGravity(received ? Gravity.LEFT : Gravity.RIGHT);
            holder.bubble.setBackgroundResource(received ? R.drawable.friends_chat_bubble_in : R.drawable.friends_chat_bubble_out);
            holder.avatar.setVisibility(received ? View.VISIBLE : View.GONE);
            // Sent rows hide the avatar, so only received rows load one. An empty headImg shows
            // the default head icon; otherwise the path is appended to a fixed server address and
            // loaded by ImageLoader.
            if (received) {
                if (TextUtils.isEmpty(headImg)) {
                    holder.avatar.setImageResource(R.drawable.jmui_head_icon);
                } else {
                    ImageLoader.getInstance().displayImage("http://www.camserver.example" + headImg, holder.avatar);
                }
            }
            return convertView;
        }
    }

    /**
     * Cached child views of one chat row, stored as the row's tag.
     */
    private static class ViewHolder {
        LinearLayout row;
        CircleImageView avatar;
        LinearLayout bubble;
        TextView text;
        TextView hint;
        TextView time;
    }
}
