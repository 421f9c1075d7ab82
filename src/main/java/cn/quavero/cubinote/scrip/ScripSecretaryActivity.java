/*
 * Shows the current user's scrip secretary notices (message type 3 from the database) in a
 * swipeable list. The list lives in the MessageManage singleton, and refreshAdapter reloads it
 * from the database each time. It then switches between the empty hint and the list, creating the
 * adapter once and only notifying it afterwards. A swipe "delete", the clear-all button and a
 * broadcast for the update action all end in refreshAdapter. Opening the screen marks the notices
 * read and cancels a notification; leaving by the back key or back icon marks them read again.
 */
package cn.quavero.cubinote.scrip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.adpter.SecretaryAdapter;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.component.SwipeRecycleView;
import cn.quavero.cubinote.data.Message;
import cn.quavero.cubinote.db.DBManager;
import cn.quavero.cubinote.device.MessageManage;
import cn.quavero.cubinote.firebase.MyFireBaseMessageService;
import cn.quavero.cubinote.quickprint.util.StringUtils;

import java.util.ArrayList;

public class ScripSecretaryActivity extends BaseActivity {

    private static final String TAG = ScripSecretaryActivity.class.getSimpleName();
    SwipeRecycleView lvNotice;
    LinearLayout llNull, llNoticeList;
    private TextView tvBack, tvTitle, tvHintNull, tvClearAll;
    private ImageView ivBack;
    private SecretaryAdapter messageListAdapter;
    MsgReceiver updateListViewReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent();
        setContentView(R.layout.fragment_scrip_secretary);
        // Loads the notices into MessageManage before the views are bound, since the adapter is
        // built from that list.
        getMessageFromeDB();
        findViewById();
        setListener();
        updateListViewReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.quavero.cubinote.UPDATE_SCRIP_NOTICE_LISTVIEW");
        // The flags overload that exists from API 26 registers the receiver as not exported; older
        // versions use the plain overload.
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(updateListViewReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateListViewReceiver, intentFilter);
        }
        MessageManage.getInstance().setScripNoticeReaded(ScripSecretaryActivity.this);
        if (MyFireBaseMessageService.getNotifManager() != null) {
            // Cancels the notification with this id, and on API 26 and later deletes the
            // notification channel "cn.quavero.cubinote".
            MyFireBaseMessageService.getNotifManager().cancel(19920527);
            if (Build.VERSION.SDK_INT >= 26) {
                MyFireBaseMessageService.getNotifManager().deleteNotificationChannel("cn.quavero.cubinote");
            }
        }
    }


    @Override
    protected void findViewById() {
        llNoticeList = (LinearLayout) findViewById(R.id.ll_listview);

        tvBack = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvClearAll = (TextView) findViewById(R.id.tv_right);
        ivBack = (ImageView) findViewById(R.id.iv_back);

        tvTitle.setText(getString(R.string.scrip_secretary));

        llNull = (LinearLayout) findViewById(R.id.ll_hint);

        ivBack.setVisibility(View.VISIBLE);
        tvBack.setVisibility(View.GONE);
        tvClearAll.setText(R.string.clear_notice);

        lvNotice = (SwipeRecycleView) findViewById(R.id.listview_scrip_secretary);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        lvNotice.setShowMode(2);
        lvNotice.setLayoutManager(mLinearLayoutManager);

        lvNotice.setItemListener(new SwipeRecycleView.ItemListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public boolean onRightClick(int position, String id) {
                // Only the "delete" action is handled, and every path returns false.
                if (StringUtils.isNullOrEmpty(id) || !id.equals("delete"))
                    return false;

                if ((MessageManage.getInstance().getScripMsgList() == null) || (MessageManage.getInstance().getScripMsgList().isEmpty()))
                    return false;
                // The position indexes MessageManage's list, which is the list given to the
                // adapter. The message is deleted by its id, and refreshAdapter then rereads the
                // database.
                int MsgId = ((Message) MessageManage.getInstance().getScripMsgList().get(position)).getId();
                MessageManage.getInstance().deleteScripMessage(MsgId, getApplicationContext());
                refreshAdapter();
                return false;
            }
        });

        refreshAdapter();

    }

    /**
     * Type 3 messages for the current user replace the list held by MessageManage.
     */
    private void getMessageFromeDB() {
        ArrayList<Message> msgList = DBManager.getInstance(ScripSecretaryActivity.this).getMessagelist(3, GlobalInfo.getInstance(this).getCurrentUser().getUserId());
        MessageManage.getInstance().setScripMsgList(msgList);
    }

    @Override
    protected void setListener() {


        tvClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes all scrip notices of the current user in the database; the refresh then
                // finds an empty list and shows the hint.
                DBManager.getInstance(ScripSecretaryActivity.this).deletAllScripNoitce(GlobalInfo.getInstance(getApplicationContext()).getCurrentUser().getUserId());
                refreshAdapter();


            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageManage.getInstance().setScripNoticeReaded(getContext());
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Marks the notices read before the default back handling closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MessageManage.getInstance().setScripNoticeReaded(getContext());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        CommonAPI.PrintLog(TAG + "onDestroy");
        // Unregisters only if the receiver was created in onCreate.
        if (updateListViewReceiver != null)
            this.unregisterReceiver(updateListViewReceiver);
        super.onDestroy();
    }

    /**
     * scrip秘书消息广播接收器，有新消息时刷新列表
     */
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            refreshAdapter();
        }
    }

    /**
     * Reloads the list first, then chooses the view. A null or empty list shows the hint and hides
     * the list; otherwise the list is shown and the adapter is created on first use or notified.
     */
    public void refreshAdapter() {
        getMessageFromeDB();
        if ((MessageManage.getInstance().getScripMsgList() == null) || (MessageManage.getInstance().getScripMsgList().isEmpty())) {
            llNull.setVisibility(View.VISIBLE);
            llNoticeList.setVisibility(View.GONE);
        } else {
            llNull.setVisibility(View.GONE);
            llNoticeList.setVisibility(View.VISIBLE);
            if (messageListAdapter != null) {
                messageListAdapter.notifyDataSetChanged();
            } else {
                messageListAdapter = new SecretaryAdapter(this, this, MessageManage.getInstance().getScripMsgList());
                lvNotice.setAdapter(messageListAdapter);
            }
        }
    }

    @Override
    protected void init() {
    }

    @Override
    protected void reLayout() {

    }


}
