/*
 * Shows the saved drafts addressed to one user in a horizontal list, in reverse of the database
 * order, and returns the chosen draft to the caller. onCreate runs findViewById, setListener and
 * init in that order, because init needs the views and loads the drafts for the intent's userId.
 * Tapping a draft marks it selected and opens a bottom dialog. Delete removes the draft from
 * storage and from the list, while print, re-edit or a friend pick from forward call toFinish,
 * which sets a RESULT_OK intent carrying the draft as JSON and closes the activity. noteDrafts is
 * shared with the adapter, so each change to it is followed by notifyDataSetChanged.
 */
package cn.quavero.cubinote.notebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.adpter.FriendListSimpleAdapter;
import cn.quavero.cubinote.adpter.NoteHistoryListAdapter;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.data.Draft;
import cn.quavero.cubinote.data.Friend;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.db.DBManager;
import cn.quavero.cubinote.friend.FriendsManage;
import cn.quavero.cubinote.quickprint.view.EmptyRecyclerView;
import cn.quavero.cubinote.smartconfig.MobileNetwork;
import cn.quavero.cubinote.smartconfig.WifiAdmin;

import java.util.ArrayList;
import java.util.List;

public class NoteDraftActivity extends BaseActivity {
    private ImageView ivBack;

    private NoteHistoryListAdapter noteHistoryAdapter;

    private NotebookUtil noteUtil;

    /**
     * Target user from the intent's userId extra; 0 means none, and loadDraft then leaves the list
     * empty.
     */
    private int toUserId = 0;

    /**
     * Backing list handed to NoteHistoryListAdapter in init; dialogs and toFinish refer to drafts
     * by position in it, so removals must stay in step with the adapter.
     */
    private List<NotebookDraft> noteDrafts = new ArrayList<>();

    /**
     * True from the moment the select dialog is built until one of its buttons is chosen. The
     * dismiss handler clears the draft's selection only while this is still true, so after a
     * delete it does not look up a position that now holds another draft or none.
     */
    private boolean cancelDialog;

    /**
     * Set while the select dialog is up, so further taps on the list neither stack a second dialog
     * nor change the selection.
     */
    private boolean dialogIsShow=false;
    private MyTextView tvBack;
    private MyTextView tvTitle;
    private MyTextView tvSure;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_history);
        findViewById();
        setListener();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Redraws the list on each focus change, which also happens when a dialog opens or closes,
     * keeping the selection highlight current.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (noteHistoryAdapter != null) {
            noteHistoryAdapter.notifyDataSetChanged();
        }
        super.onWindowFocusChanged(hasFocus);
    }



    @Override
    protected void findViewById() {
        // emptyShow and emptyRecyclerView are assigned here and wired together in init, so this
        // has to run first.
        emptyShow = (LinearLayout)findViewById(R.id.empty_recycler_view_null);
        tvBack = (MyTextView)findViewById(R.id.tv_left);
        tvTitle= (MyTextView)findViewById(R.id.tv_title);
        tvSure= (MyTextView)findViewById(R.id.tv_right);
        ivBack= (ImageView)findViewById(R.id.iv_back);
        // The shared title bar is reused: the text buttons are hidden, and only the back icon and
        // the draft-box title show.
        tvBack.setVisibility(View.GONE);
        tvSure.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setText(getResources().getString(R.string.draft_box));
        emptyRecyclerView = (EmptyRecyclerView)findViewById(R.id.empty_recycler_view);
    }

    @Override
    protected void reLayout() {

    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Each stored row holds a draft as JSON in its script content. Rows that fail to parse (null)
     * are skipped, and the database key is copied onto each draft so deleteDrarf can find its row
     * later. With rows [A, B, C] the list becomes [C, B, A]. The list is appended to, not cleared,
     * and init calls this once.
     */
    protected void loadDraft() {
        if (toUserId == 0) {
            return;
        }

        int loginUid = GlobalInfo.getInstance(this).getCurrentUser().getUserId();
        List<Draft> draftsList = DBManager.getInstance(getApplicationContext()).getDraftListById(loginUid, toUserId);
        if (draftsList != null && draftsList.size() > 0) {
            //反序遍历，从最后一条开始，直到第一条
            for (int i = draftsList.size() - 1; i >= 0; i--) {
                NotebookDraft noteDraft = noteUtil.getDraftFromJson(draftsList.get(i).getScripContent());
                if (noteDraft != null) {
                    noteDraft.setDbKeyId(draftsList.get(i).getKeyId());
                    noteDrafts.add(noteDraft);
                }
            }
        }
    }

    /**
     * Builds the four-button bottom dialog for the draft at postion: dialog_one prints, dialog_two
     * forwards and is hidden, dialog_three re-edits, and the button with the cancel id deletes.
     * Each button cancels the dialog first, then acts, then clears cancelDialog.
     */
    protected void showSelectDialog(final int postion) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_4_button2, null);
        Button btnPrint = (Button) dialogView.findViewById(R.id.dialog_one);
        Button btnFord = (Button) dialogView.findViewById(R.id.dialog_two);
        Button btnReEdit = (Button) dialogView.findViewById(R.id.dialog_three);
        Button btnDelete = (Button) dialogView.findViewById(R.id.dialog_cancel);

        btnReEdit.setText(getString(R.string.re_edit));
        btnDelete.setText(getString(R.string.delete));
        btnPrint.setText(getString(R.string.print));
        btnFord.setText(getString(R.string.forward));
        btnFord.setVisibility(View.GONE);

        final Dialog mDialog = CustomDailogFactory.CreateDialogBottom(NoteDraftActivity.this, dialogView, true);
        cancelDialog = true;
        dialogIsShow = true;

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                // The draft is read from the list for deletion before it is removed by index, so
                // these two steps must keep this order.
                noteUtil.deleteDrarf(NoteDraftActivity.this, noteDrafts.get(postion));
                noteDrafts.remove(postion);
                noteHistoryAdapter.notifyDataSetChanged();
                cancelDialog = false;
            }
        });

        btnReEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                toFinish(2, 0, postion);
                cancelDialog = false;
            }
        });

        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                toFinish(0, 0, postion);
                cancelDialog = false;
            }
        });

        btnFord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                // While connected to a device hotspot whose SSID contains "quavero2-", forwarding
                // is refused and a toast explains how to reach the network instead.
                if (WifiAdmin.getInstance(context).getCurrentConnectSSID().contains("quavero2-")) {
                    if(MobileNetwork.isMobile(context)) {
                        Toast.makeText(context, R.string.please_close_mobile_data_network, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(context, R.string.switch_to_network_print, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Otherwise forwarding goes through a friend picker, which finishes with type
                    // 1 and the chosen user's id.
                    showFriendListDialog(postion);
                }
            }
        });

        // Runs however the dialog closes: a plain dismissal such as an outside tap or back unmarks
        // the draft, and in every case the list is redrawn and new taps are allowed again.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cancelDialog) {
                    noteDrafts.get(postion).setSelect(false);
                }
                noteHistoryAdapter.notifyDataSetChanged();
                dialogIsShow = false;
            }
        });
        mDialog.show();
    }

    /**
     * Builds the result for the caller: type is 0 for print, 1 for forward and 2 for re-edit as
     * called here, note_draft_in_shared_key holds the draft serialized to JSON, and userId is the
     * forward target or 0. For example, re-editing the third draft sends type 2, that draft's JSON
     * and userId 0. The toUserId parameter shadows the field of the same name.
     */
    private void toFinish(int type, int toUserId, int position) {
        Intent intent = new Intent();
        intent.putExtra("type", type);

        String jsonString = noteUtil.getJsonFromDraft(noteDrafts.get(position));

        intent.putExtra("note_draft_in_shared_key", jsonString);

        intent.putExtra("userId", toUserId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Lists the current user's friends plus the user themself, so a draft can be forwarded to
     * oneself. The list is a copy of FriendsManage's list, and the current user, built as a
     * Friend, is put at index 0 only when no entry shares their user id. With friends [7, 9] and
     * current user 5 the list becomes [5, 7, 9]; with current user 7 it stays [7, 9].
     */
    private void showFriendListDialog(final int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_device_list, null);
        ListView listView = (ListView) dialogView.findViewById(R.id.listview_device_list);
        MyTextView dialogTitle = (MyTextView) dialogView.findViewById(R.id.tv_title);
        LinearLayout layoutbtnOk = (LinearLayout) dialogView.findViewById(R.id.ll_btn_ok);
        ImageView ivClose = (ImageView) dialogView.findViewById(R.id.iv_close);
        layoutbtnOk.setVisibility(View.GONE);
        dialogTitle.setText(getResources().getString(R.string.choose_friends));

        GuGuUser user = GlobalInfo.getInstance(getApplicationContext()).getCurrentUser();
        final Friend myFriend = new Friend();
        myFriend.setUserCode(user.getUserCode());
        myFriend.setUserId(user.getUserId());
        myFriend.setUserName(user.getUserName());
        myFriend.setUserId(user.getUserId());
        myFriend.setPic(user.getPic());
        final ArrayList<Friend> friendList = new ArrayList<>();
        friendList.addAll(FriendsManage.getInstance().getFriendList());
        boolean isMyFriend = false;
        for (int i = 0; i < friendList.size(); i++) {
            if (friendList.get(i).getUserId() == myFriend.getUserId()) {
                isMyFriend = true;
            }
        }
        if (!isMyFriend) {
            friendList.add(0, myFriend);
        }

        FriendListSimpleAdapter adapter = new FriendListSimpleAdapter(this, this, friendList);

        listView.setAdapter(adapter);

        final Dialog mDialog = CustomDailogFactory.createDialog(NoteDraftActivity.this, dialogView, false);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.cancel();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mDialog.cancel();
                toFinish(1, friendList.get(i).getUserId(), position);
            }
        });

        // The dialog is made non-cancelable below, so back is handled here: it closes the whole
        // activity without a result, while the close icon only cancels the dialog.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    finish();
                    return true;
                }
                return false;
            }
        });
        mDialog.setCancelable(false);
        mDialog.show();
    }

    @Override
    protected void init() {
        noteUtil = new NotebookUtil(this);
        Intent intent = getIntent();
        if (intent != null) {
            toUserId = intent.getIntExtra("userId", 0);
            loadDraft();
        } else {
            this.finish();
        }
        // The adapter wraps noteDrafts itself, so later list changes appear after
        // notifyDataSetChanged, and the empty view shows while the list has no drafts.
        noteHistoryAdapter = new NoteHistoryListAdapter(this, noteDrafts);
        LinearLayoutManager linearLayout = new LinearLayoutManager(this);
        linearLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        emptyRecyclerView.setLayoutManager(linearLayout);
        emptyRecyclerView.setAdapter(noteHistoryAdapter);
        emptyRecyclerView.setEmptyView(emptyShow);
        noteHistoryAdapter.setOnItemClickLitener(new NoteHistoryListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(int position) {
                // Taps are ignored while a dialog is up; otherwise the draft is marked selected
                // and redrawn, and the action dialog opens for that position.
                if(!dialogIsShow) {
                    try {
                        noteDrafts.get(position).setSelect(true);
                        noteHistoryAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                    showSelectDialog(position);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
