/*
 * Shows the current user's friend notices from the local database in a swipeable list, with
 * swipe-to-delete for a single notice and a clear-all action. The notice list lives in the
 * MessageManage singleton. getMessageFromeDB loads it from DBManager, and refreshAdapter reloads
 * it and then either notifies the adapter or creates the adapter on the first non-empty load.
 * onCreate marks notices as read, registers MsgReceiver for the update broadcast and does a first
 * load, and onDestroy unregisters that receiver. Any broadcast with that action triggers a
 * refresh.
 */
package cn.quavero.cubinote.friend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.adpter.FriendNoticeAdapter;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.component.SwipeRecycleView;
import cn.quavero.cubinote.data.Message;
import cn.quavero.cubinote.db.DBManager;
import cn.quavero.cubinote.device.MessageManage;
import cn.quavero.cubinote.quickprint.util.LogUtils;
import cn.quavero.cubinote.quickprint.util.StringUtils;

import java.util.ArrayList;

/**
 * 好友通知的fragment
 */

public class FragmentFriendNoticeList extends BaseFragment {
    /**
     * Serves as both the fragment name and the log tag.
     */
    private String TAG = "FragmentFriendNoticeList";

    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvClearAll;
    private ImageView ivBack;

    SwipeRecycleView swipeRecycleView;
    private FriendNoticeAdapter friendNoticeAdapter;
    LinearLayout llNoticeList;
    LinearLayout llNull;
    private TextView tvHintNull;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    MsgReceiver updateListViewReceiver;

    /**
     * The Android framework uses a public no-argument constructor when it re-creates a fragment.
     */
    public FragmentFriendNoticeList() {

    }

    public FragmentFriendNoticeList(BaseApplication baseApplication, Activity activity, Context context) {
        super(baseApplication, activity, context);
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置未读通知已读
        MessageManage.getInstance().setFriendNoticeReaded(getActivity());
        CommonAPI.PrintLog(TAG,"____onCreate");
        // The receiver is registered on the host activity, so onDestroy has to unregister it
        // through that same activity.
        updateListViewReceiver = new MsgReceiver();

        IntentFilter filter = new IntentFilter();

        filter.addAction("cn.quavero.cubinote.UPDATE_FRIEND_NOTICE_LISTVIEW");
        // On Android 8.0 and later it is registered with RECEIVER_NOT_EXPORTED, so other apps
        // cannot deliver this broadcast to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(updateListViewReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
        }else{
            getActivity().registerReceiver(updateListViewReceiver, filter);
        }
        MessageManage.getInstance().setFriendNoticeReaded(getActivity());
        // Loads the list before any views exist. The first display happens later, when
        // findViewById calls refreshAdapter.
        getMessageFromeDB();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void findViewById() {
        // The title bar's right text is reused as the clear-all button.
        llNoticeList = (LinearLayout) findViewById(R.id.ll_listview);

        tvBack = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvClearAll = (TextView) findViewById(R.id.tv_right);
        ivBack = (ImageView) findViewById(R.id.iv_back);

        tvTitle.setText(getString(R.string.friend_notice));
        llNull = (LinearLayout) findViewById(R.id.ll_hint);

        tvBack.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        tvClearAll.setText(R.string.clear_notice);

        swipeRecycleView = (SwipeRecycleView) findViewById(R.id.listview_notice);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        swipeRecycleView.setShowMode(1);
        swipeRecycleView.setLayoutManager(linearLayoutManager);
        swipeRecycleView.setItemListener(new SwipeRecycleView.ItemListener() {
            @Override
            public boolean onRightClick(int position, String id) {
                //删除通知
                if(!StringUtils.isNullOrEmpty(id)){
                    // Only the "delete" action is handled. The position indexes the MessageManage
                    // notice list, the matching message is deleted by its id, and the list is then
                    // reloaded.
                    if (id.equals("delete")) {
                        if (MessageManage.getInstance().getFriendNoticeMsgList() != null && !MessageManage.getInstance().getFriendNoticeMsgList().isEmpty()) {
                            int deleteMessageId = MessageManage.getInstance().getFriendNoticeMsgList().get(position).getId();
                            MessageManage.getInstance().deleteMessage(deleteMessageId, getActivity());
                            refreshAdapter();
                        }
                    }
                }
                // Returns false for every swipe action, whether or not it was handled.
                return false;
            }

            @Override
            public void onItemClick(View view, int item) {

            }
        });
        // Shows the data loaded in onCreate, now that the views exist.
        refreshAdapter();
    }

    /**
     * Replaces the notice list in MessageManage with the database rows for the current user's id.
     */
    private void getMessageFromeDB() {
        ArrayList<Message> noticeMessages = DBManager.getInstance(mContext).getFriendNoticeMessagelist(GlobalInfo.getInstance(mContext).getCurrentUser().getUserId());
        MessageManage.getInstance().setFriendNoticeMsgList(noticeMessages);
    }

    /**
     * Always rereads the database first, so callers only need to change the stored rows. A
     * non-empty list hides llNull and shows the list, and a null or empty list does the reverse.
     * The adapter is created once, on the first non-empty load, and is only notified after that.
     */
    private void refreshAdapter() {
        getMessageFromeDB();
        if(MessageManage.getInstance().getFriendNoticeMsgList() != null && !MessageManage.getInstance().getFriendNoticeMsgList().isEmpty()){
            llNull.setVisibility(View.GONE);
            llNoticeList.setVisibility(View.VISIBLE);
            if (friendNoticeAdapter!= null) {
                friendNoticeAdapter.notifyDataSetChanged();
            }else{
                LogUtils.Printjay("adapter refresh--");
                friendNoticeAdapter = new FriendNoticeAdapter(mContext, getActivity(), MessageManage.getInstance().getFriendNoticeMsgList());
                swipeRecycleView.setAdapter(friendNoticeAdapter);
            }
        }else{
            llNull.setVisibility(View.VISIBLE);
            llNoticeList.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        tvClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes every notice row for the current user. The refresh then finds an empty
                // list and shows the empty hint.
                DBManager.getInstance(getActivity()).deletAllFriendNoitce(GlobalInfo.getInstance(getActivity()).getCurrentUser().getUserId());
                refreshAdapter();
            }
        });
    }




    @Override
    protected void refreshUI() {

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonAPI.PrintLog(TAG," onCreateView");
        // Inflates into mView before the view lookups and listener setup that depend on it.
        mView = inflater.inflate(R.layout.fragment_friend_notice_list, container, false);
        findViewById();
        setListener();
        return  mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        CommonAPI.PrintLog(TAG," onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        CommonAPI.PrintLog(TAG," onHiddenChanged"+hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        CommonAPI.PrintLog(TAG," onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        CommonAPI.PrintLog(TAG," onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        CommonAPI.PrintLog(TAG," onDestroy");
        // Unregisters the receiver that onCreate registered on the activity, skipping this if it
        // was never created.
        if(updateListViewReceiver!=null) {
            getActivity().unregisterReceiver(updateListViewReceiver);
        }
        super.onDestroy();
    }
    /**
     * Declared as an inner class so it can call refreshAdapter. It receives the update action
     * registered in onCreate.
     */
    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAdapter();
        }
    }
}
