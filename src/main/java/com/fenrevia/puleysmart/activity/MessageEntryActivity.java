/*
 * Loads three things in a fixed chain: the unread counts, then the family messages, then the
 * permission messages. Each request starts from the previous one's onSuccess. All messages go into
 * one string list shown through an ArrayAdapter, so family messages always come before received
 * permission requests, which come before sent ones. Only success is handled at each step, so a
 * failed request leaves the later ones unstarted.
 */
package com.fenrevia.puleysmart.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.Utils;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.UserManager;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.Message;
import com.fenrevia.puleysmart.model.PermissionMessage;
import com.fenrevia.puleysmart.model.UnreadMessageCount;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The user's messages: the unread family and permission message counts, the family messages,
 * newest first, then the permission requests received and sent. Leaving the screen asks the mine tab to recount.
 */
public class MessageEntryActivity extends BaseActivity {

    private TextView msgFamilyCount;
    private TextView msgAuthorityCount;
    /**
     * Backing list of the adapter; it is cleared and filled in place, and the adapter is then
     * notified.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_entry);
        msgFamilyCount = findViewById(R.id.msg_family_count);
        msgAuthorityCount = findViewById(R.id.msg_authority_count);
        ListView msgList = findViewById(R.id.msg_list);
        // Shown while rows is empty, including before the requests return.
        msgList.setEmptyView(findViewById(R.id.msg_empty));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        msgList.setAdapter(adapter);
        // Counts are requested for the current user id, and the same id drives the two later
        // requests.
        NetManager.getUnreadMessageCount(UserManager.getCurrentUserId(), new BaseCallback<UnreadMessageCount>() {
            @Override
            public void onSuccess(UnreadMessageCount count) {
                msgFamilyCount.setText(String.valueOf(count.getFamilyMessageCount()));
                msgAuthorityCount.setText(String.valueOf(count.getPermissionMessageCount()));
                // Listing the messages marks them read, so the counts are taken first.
                loadMessages();
            }
        });
    }

    private void loadMessages() {
        NetManager.getMessage(UserManager.getCurrentUserId(), new BaseCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                // Cleared here rather than before the request, so the old rows stay until new data
                // arrives.
                rows.clear();
                addRows(message.getMessages());
                NetManager.getPermissionMessage(UserManager.getCurrentUserId(), new BaseCallback<PermissionMessage>() {
                    @Override
                    public void onSuccess(PermissionMessage permission) {
                        addRows(permission.getReceivePermissionMessages());
                        addRows(permission.getSendPermissionMessages());
                    }
                });
            }
        });
    }

    /** Each message as a row: its time, then its text. */
    private void addRows(List<? extends Message.Item> messages) {
        // A null list adds nothing but still notifies the adapter.
        for (int i = 0; messages != null && i < messages.size(); i++) {
            rows.add(Utils.getTime(messages.get(i).getTime()) + "\n" + messages.get(i).getContent());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Posted on every exit, whether or not the requests have finished.
        EventBus.getDefault().post(new EventMessage("GET_UNREAD_MESSAGE_COUNT"));
        super.onDestroy();
    }
}
