/*
 * Shows the user's friends in a list that mirrors FriendsManage's shared list through a sorted
 * copy that the adapter reads. refreshUI is the single path that rebuilds that copy: it runs when
 * the view is made, after the server fetch in initData, on the update broadcast and after a delete
 * succeeds. The letter side bar scrolls to the first friend whose getLetter matches, so the jump
 * depends on the order ComparatorUser gives. The receiver is registered in onCreate and released
 * in onDestroy, so it lives longer than the view and can fire while no view exists.
 */
package cn.quavero.cubinote.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.adpter.MainFriendListAdapter;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.LetterSideBar;
import cn.quavero.cubinote.data.Friend;
import cn.quavero.cubinote.friend.ComparatorUser;
import cn.quavero.cubinote.friend.FriendsManage;
import cn.quavero.cubinote.friend.PinyinUtils;
import cn.quavero.cubinote.scrip.DeleteFriendAsyncTask;
import cn.quavero.cubinote.webservice.WebService;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Friends tab of MainActivity: the friends held by FriendsManage, sorted by the pinyin of their
 * names (ComparatorUser), with a letter side bar that jumps to the first friend under a letter.
 * Tapping a friend opens SelectEditActivity to send them a note; a long press offers to delete the
 * friend. The list is fetched again when the tab opens and reloaded on UPDATE_FRIEND_LISTVIEW.
 */
public class MainFriendFragment extends BaseFragment {

    public static final String TAG = "MainFriendFragment";
    /**
     * Action the receiver below listens for; each broadcast of it reloads the list through
     * refreshUI.
     */
    public static final String ACTION_UPDATE_FRIEND_LISTVIEW = "cn.quavero.cubinote.UPDATE_FRIEND_LISTVIEW";

    private ListView lvFriend;
    private LetterSideBar letterSideBar;
    private TextView tvLetter;
    private MainFriendListAdapter adapter;
    /** The sorted copy of FriendsManage's list that the adapter shows. */
    private final ArrayList<Friend> friendList = new ArrayList<Friend>();
    private BroadcastReceiver updateListViewReceiver;

    /**
     * The constructor without arguments lets the system recreate the fragment, for example after a
     * configuration change.
     */
    public MainFriendFragment() {
    }

    public MainFriendFragment(BaseApplication application, Activity activity, Context context) {
        super(application, activity, context);
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    /**
     * The side-bar letter of a friend: the first letter of the pinyin of the name, or "#" when the
     * name does not start with a letter.
     */
    public static String getLetter(Friend friend) {
        String pinyin = PinyinUtils.getPingYin(friend.getUserName());
        // Only a start from uppercase A to Z counts; an empty pinyin, a lowercase letter, a digit
        // or any other character gives "#".
        if (pinyin.length() > 0 && pinyin.charAt(0) >= 'A' && pinyin.charAt(0) <= 'Z') {
            return String.valueOf(pinyin.charAt(0));
        }
        return "#";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateListViewReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshUI();
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_UPDATE_FRIEND_LISTVIEW);
        // The overload with flags exists from Android O; RECEIVER_NOT_EXPORTED stops other apps
        // from delivering this action to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(updateListViewReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(updateListViewReceiver, filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_main_friend, container, false);
        findViewById();
        setListener();
        // initData runs last so that the adapter and the listeners exist when refreshUI first
        // fills the list.
        initData();
        return mView;
    }

    @Override
    protected void findViewById() {
        lvFriend = (ListView) findViewById(R.id.lv_friend_list);
        letterSideBar = (LetterSideBar) findViewById(R.id.letter_side_bar);
        tvLetter = (TextView) findViewById(R.id.tv_letter);
        lvFriend.setEmptyView(findViewById(R.id.tv_no_friend));
        // The adapter gets the same friendList instance that refreshUI clears and refills, so the
        // list object stays the same and only its contents change.
        adapter = new MainFriendListAdapter(mContext, getActivity(), friendList);
        lvFriend.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        lvFriend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SelectEditActivity.class);
                // position indexes friendList directly, which holds because no header views are
                // added to the ListView.
                intent.putExtra("userId", friendList.get(position).getUserId());
                startActivity(intent);
            }
        });
        lvFriend.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The friend is captured now, so the dialog deletes the one that was pressed even
                // if the list is rebuilt while the dialog is open.
                final Friend friend = friendList.get(position);
                CustomDailogFactory.showAlertDialog(getActivity(), getString(R.string.delete_friend_hint),
                        new CustomDailogFactory.DialogListener() {
                            @Override
                            public void okBtn() {
                                deleteFriend(friend);
                            }

                            @Override
                            public void cancelBtn() {
                            }
                        });
                // Returning true consumes the long press, so the item click does not fire as well.
                return true;
            }
        });
        letterSideBar.setOnLetterChangedListener(new LetterSideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                tvLetter.setText(letter);
                tvLetter.setVisibility(View.VISIBLE);
                // The first friend with a matching letter wins; if none matches, the list stays
                // where it is while the letter bubble still shows.
                for (int i = 0; i < friendList.size(); i++) {
                    if (getLetter(friendList.get(i)).equals(letter)) {
                        lvFriend.setSelection(i);
                        break;
                    }
                }
            }

            @Override
            public void onTouchAction(int action) {
                // The bubble stays visible while the finger moves and hides once the touch ends or
                // is cancelled.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    tvLetter.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows the list held now, then fetches it from the server.
     */
    @Override
    protected void initData() {
        // The list already held shows at once, and the server fetch replaces it when it succeeds.
        refreshUI();
        FriendsManage.getInstance().handRefreshFriendList(mContext, new FriendsManage.RefreshFriendResult() {
            @Override
            public void result(boolean result) {
                // isAdded skips the refresh when the answer arrives after the fragment has left
                // its activity; a failed fetch keeps the list already shown.
                if (result && isAdded()) {
                    refreshUI();
                }
            }
        });
    }

    /**
     * Copies FriendsManage's list (without the current user, which the server may put first),
     * sorts it and shows it.
     */
    @Override
    protected void refreshUI() {
        // Removing the current user changes FriendsManage's shared list, not only the copy here;
        // it is skipped when no user is signed in.
        if (GlobalInfo.getInstance(mContext).getCurrentUser() != null) {
            FriendsManage.getInstance().removeCurrUserFromFriendList();
        }
        friendList.clear();
        friendList.addAll(FriendsManage.getInstance().getFriendList());
        Collections.sort(friendList, new ComparatorUser());
        // adapter is null until onCreateView, but the receiver registered in onCreate can call
        // this earlier; the copy is rebuilt anyway and shown once the adapter is made.
        if (adapter != null) {
            adapter.setFriendList(friendList);
        }
    }

    private void deleteFriend(final Friend friend) {
        Dialog loading = CustomDailogFactory.showLoadingDialog(mContext);
        DeleteFriendAsyncTask task = new DeleteFriendAsyncTask(
                GlobalInfo.getInstance(mContext).getCurrentUser().getUserId(), friend.getUserId(), loading);
        task.setOnTaskReturnListener(new DeleteFriendAsyncTask.OnTaskReturnListener() {
            @Override
            public void returnResult(int errorCode) {
                // A positive code means success: the friend is dropped from the local data and the
                // list reloads; the network error code and every other value only show a toast.
                if (errorCode > 0) {
                    FriendsManage.getInstance().modifyLocalFriendInfo(friend.getUserId());
                    refreshUI();
                } else if (errorCode == WebService.ERROR_NET_EXCEPTION) {
                    showShortToast(R.string.error_network_exception);
                } else {
                    showShortToast(R.string.delete_friend_fail);
                }
            }
        });
        task.execute();
    }

    @Override
    public void onDestroy() {
        CommonAPI.PrintLog(TAG, " onDestroy");
        // The receiver is released on the same activity it was registered on in onCreate.
        if (updateListViewReceiver != null) {
            getActivity().unregisterReceiver(updateListViewReceiver);
        }
        super.onDestroy();
    }
}
