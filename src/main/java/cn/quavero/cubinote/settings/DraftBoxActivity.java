/*
 * Lists the current user's saved drafts from the local database in a horizontal list. Tapping a
 * draft opens a bottom dialog to forward it to a friend's device, reopen a text or QR draft in its
 * editor, or delete it. onCreate leads to findViewById, which sets up the list, loads the drafts,
 * attaches listeners and calls init. loadDraft refills the shared drafts list in place and then
 * creates the adapter or notifies it. A tap stores the tapped draft in selectDraft, which the
 * dialog handlers and saveHistory read. The editors are started with request code 1001, and a 1002
 * result reloads the list.
 */
package cn.quavero.cubinote.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.adpter.DraftScripAdapter;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.common.PrintUtil;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.data.CommandData;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.Draft;
import cn.quavero.cubinote.data.EditingScrip;
import cn.quavero.cubinote.data.Friend;
import cn.quavero.cubinote.db.DBManager;
import cn.quavero.cubinote.friend.FriendsManage;
import cn.quavero.cubinote.gugucircle.PictureUtils;
import cn.quavero.cubinote.imageStudio.ImageUtil;
import cn.quavero.cubinote.main.EditQrCodeActivity;
import cn.quavero.cubinote.main.EditTextBoardActivity;
import cn.quavero.cubinote.main.SelectDeviceUtil;
import cn.quavero.cubinote.quickprint.util.StringUtils;
import cn.quavero.cubinote.quickprint.view.EmptyRecyclerView;
import cn.quavero.cubinote.smartconfig.WifiAdmin;

import java.util.ArrayList;
import java.util.List;

public class DraftBoxActivity extends BaseActivity {
    private MyTextView backBtn;
    private MyTextView titleView;
    private MyTextView rightBtn;
    private ImageView backBtn2;
    private ImageView rightBtn2;
    /**
     * The adapter is built once around this list instance, so reloads must clear and refill it
     * rather than assign a new list, or the adapter would keep showing the old entries.
     */
    private List<Draft> drafts = new ArrayList<>();
    private DraftScripAdapter draftScripAdapter;
    /**
     * Refetched from the database by id on each tap, then used by every dialog action and by
     * saveHistory.
     */
    private Draft selectDraft;

    /**
     * Forward target chosen through the picker dialogs; may stay null for a hotspot print (result
     * type 2).
     */
    private Device toDevice = null;

    private Friend toFriend = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_box);
        findViewById();
    }

    @Override
    protected void setListener() {
        backBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void init() {

    }

    @Override
    protected void findViewById() {
        backBtn = (MyTextView) findViewById(R.id.tv_left);
        titleView = (MyTextView) findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.draft_box));
        rightBtn = (MyTextView) findViewById(R.id.tv_right);
        backBtn.setVisibility(View.GONE);
        rightBtn.setVisibility(View.GONE);

        backBtn2 = (ImageView) findViewById(R.id.iv_back);
        backBtn2.setVisibility(View.VISIBLE);
        rightBtn2 = (ImageView) findViewById(R.id.iv_right);
        rightBtn2.setVisibility(View.GONE);
        // Shown by the list in place of items whenever the draft list is empty.
        emptyShow = (LinearLayout) findViewById(R.id.empty_recycler_view_null);

        // initRecyclerView must run before setListener and init because it creates the list, which
        // loadDraft fills through initAdapter.
        initRecyclerView();
        setListener();
        init();
    }

    public void initRecyclerView() {
        emptyRecyclerView = (EmptyRecyclerView) findViewById(R.id.empty_recycler_view);

        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(this);
        mLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        emptyRecyclerView.setLayoutManager(mLayoutManager1);

        emptyRecyclerView.setEmptyView(emptyShow);

        loadDraft();
    }

    @Override
    protected void reLayout() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both editors are started with request 1001; only result code 1002 reloads the list, and
        // any other result leaves it as it is.
        if (requestCode == 1001 && resultCode == 1002) {
            loadDraft();
        }
    }


    /**
     * Reads the drafts for the current user's id, replaces the contents of the shared list and
     * then lets initAdapter either create the adapter on the first load or notify it on later
     * loads.
     */
    protected void loadDraft() {
        int userID = GlobalInfo.getInstance(this).getCurrentUser().getUserId();
        if (!drafts.isEmpty()) {
            drafts.clear();
        }
        List<Draft> drafsLists = DBManager.getInstance(getApplicationContext()).getDraftBoxList(userID);
        drafts.addAll(drafsLists);
        initAdapter();
    }

    public void initAdapter() {
        if (draftScripAdapter == null) {
            draftScripAdapter = new DraftScripAdapter(this, drafts);
            draftScripAdapter.setOnItemClickLitener(new DraftScripAdapter.OnItemClickLitener() {

                @Override
                public void onItemClick(int position) {
                    // The position indexes the shared list. The draft is then reloaded by id so
                    // the dialog works with the full stored record, including its command data.
                    if (drafts != null && !drafts.isEmpty()) {
                        selectDraft = DBManager.getInstance(getApplicationContext()).getDraftById(drafts.get(position).getDraftId());
                        showOptionDialog();
                    }
                }

            });
            emptyRecyclerView.setAdapter(draftScripAdapter);
        } else {
            draftScripAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a bottom dialog from a four-button layout. Retransmission is always hidden, while
     * forward and delete always show. Re-edit shows only when the recipient is a friend or the
     * current user and the draft type is 1, 2 or 3. If selectDraft is null, re-edit keeps its
     * layout visibility.
     */
    private void showOptionDialog() {

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mViews = mInflater.inflate(R.layout.dialog_4_button2, null);

        Button oneBtn = (Button) mViews.findViewById(R.id.dialog_one);
        Button twoBtn = (Button) mViews.findViewById(R.id.dialog_two);
        Button threeBtn = (Button) mViews.findViewById(R.id.dialog_three);
        Button cancelBtn = (Button) mViews.findViewById(R.id.dialog_cancel);
        threeBtn.setText(getString(R.string.re_edit));
        cancelBtn.setText(getString(R.string.delete));
        oneBtn.setText(getString(R.string.retransmission));
        twoBtn.setText(getString(R.string.forward));

        final Dialog mDialog = CustomDailogFactory.CreateDialogBottom(this, mViews, true);
        oneBtn.setVisibility(View.GONE);

        if (selectDraft != null) {
            // The recipient's user id is read from the draft's command data and decides whether
            // re-edit is offered.
            int userId = selectDraft.getCommandData().getToUserIdByInt();

            if (FriendsManage.getInstance().isInFriendListByUserId(userId) || userId == GlobalInfo.getInstance().getCurrentUser().getUserId()) {

                if (selectDraft.getDraftType() == 2 || selectDraft.getDraftType() == 1 || selectDraft.getDraftType() == 3) {
                    threeBtn.setVisibility(View.VISIBLE);
                } else {
                    threeBtn.setVisibility(View.GONE);
                }
            } else {
                threeBtn.setVisibility(View.GONE);
            }
        }


        // Forwarding chains two pickers: first a friend, then one of that friend's devices or a
        // hotspot print.
        twoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                SelectDeviceUtil.showFriendListDialog(DraftBoxActivity.this, new SelectDeviceUtil.ReturnSelectUser() {
                    @Override
                    public void returnUserInfo(Friend friend) {
                        toFriend = friend;
                        SelectDeviceUtil.forwardSelectDevice(friend.getUserId(), DraftBoxActivity.this, new SelectDeviceUtil.ReturnSelectDevice() {
                            @Override
                            public void returnDeviceInfo(Device device, int type) {

                                // Result 2 has no device: the phone is on a printer's hotspot (LAN print).
                                if (device != null || type == 2) {
                                    // With result type 2 this stores null, so only the non-type-1
                                    // branch below may run with a null device.
                                    toDevice = device;
                                    // Type 1 first checks that the network is available and passes
                                    // the chosen device's own type. Any other type prints with the
                                    // fixed type 301 and skips the network check.
                                    if (type == 1) {

                                        if (WifiAdmin.IsNetworkAvailable(DraftBoxActivity.this, true, DraftBoxActivity.this)) {
                                            PrintUtil.printScrip(type, toDevice.getType(), DraftBoxActivity.this, selectDraft.getCommandData(), toFriend, toDevice, new PrintUtil.PrintResult() {
                                                @Override
                                                public void savePrintHistory(boolean success, int deviceType, CommandData commandData) {
                                                    // The history entry takes its text from the draft,
                                                    // while the success flag, device type and command
                                                    // data come from the print result.
                                                    saveHistory(success, deviceType, selectDraft.getTextContent(), commandData);
                                                }

                                                @Override
                                                public void refreshHistoryList() {

                                                }
                                            });
                                        }

                                    } else {
                                        PrintUtil.printScrip(type, 301, DraftBoxActivity.this, selectDraft.getCommandData(), toFriend, toDevice, new PrintUtil.PrintResult() {
                                            @Override
                                            public void savePrintHistory(boolean success, int deviceType, CommandData commandData) {
                                                saveHistory(success, deviceType, selectDraft.getTextContent(), commandData);
                                            }

                                            @Override
                                            public void refreshHistoryList() {

                                            }
                                        });
                                    }

                                }
                            }
                        });


                    }
                });
            }
        });
        // Deletes only drafts with a non-zero id, then reloads the list so the adapter drops the
        // entry and confirms with a toast.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                if (selectDraft.getDraftId() != 0) {
                    DBManager.getInstance(getApplicationContext()).deleteNewDraft(selectDraft.getDraftId());
                    loadDraft();
                    Toast.makeText(getApplicationContext(), getString(R.string.deleted_draft), Toast.LENGTH_SHORT).show();
                }
            }
        });
        threeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                if (selectDraft != null && selectDraft.getDraftId() != 0) {

                    // Re-editing is refused with a toast while in direct-connect mode.
                    if (WifiAdmin.getInstance(context).isDerectConnecMode()) {
                        Toast.makeText(context, getString(R.string.switch_to_network_print), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Type 1 opens the text editor and type 3 opens the QR editor, and both
                    // require non-empty text. Type 2 passes the visibility check but reaches the
                    // default and shows the not-supported toast. In case 3 the recipient is
                    // recorded before the text check; in case 1 it is recorded only after.
                    switch (selectDraft.getDraftType()) {
                        case 1:
                            if (!StringUtils.isNullOrEmpty(selectDraft.getTextContent())) {
                                // Records the draft's recipient so the editor's draft saving
                                // targets the same user.
                                EditingScrip.getInstance(DraftBoxActivity.this.getApplicationContext()).setSaveDraftUser(selectDraft.getToUserId(), DraftBoxActivity.this.getApplicationContext());
                                Intent intent = new Intent(DraftBoxActivity.this, EditTextBoardActivity.class);
                                intent.putExtra("textContent", selectDraft.getTextContent());
                                intent.putExtra("fromActivity", "DraftBoxActivity");
                                startActivityForResult(intent, 1001);
                            }
                            break;
                        case 3:
                            EditingScrip.getInstance(DraftBoxActivity.this.getApplicationContext()).setSaveDraftUser(selectDraft.getToUserId(), DraftBoxActivity.this.getApplicationContext());
                            if (!StringUtils.isNullOrEmpty(selectDraft.getTextContent())) {
                                Intent intent = new Intent(DraftBoxActivity.this, EditQrCodeActivity.class);
                                intent.putExtra("textContent", selectDraft.getTextContent());
                                intent.putExtra("fromActivity", "DraftBoxActivity");
                                startActivityForResult(intent, 1001);
                            }
                            break;
                        default:
                            showShortToast(R.string.the_scrip_unsupport_reedit);
                            break;
                    }
                }
            }
        });

        mDialog.show();


    }

    /**
     * Decodes the draft thumbnail and saves a copy under a newly generated name. A scrip record is
     * stored only when saveBitmap returns a file; if it returns null, nothing is recorded. The
     * status passed to saveScrip is picked by isSuccess as in the two branches below, and the
     * height and draft type come from the selected draft.
     */
    public void saveHistory(boolean isSuccess, int printType, String text, CommandData commandData) {
        Bitmap uploadBmp = BitmapFactory.decodeFile(selectDraft.getThumbPath());
        String pngName = ImageUtil.getImageName();
        java.io.File relativePath = PictureUtils.saveBitmap(pngName, uploadBmp, context);
        if (relativePath != null) {
            if (isSuccess) {
                DBManager.getInstance(getApplication()).saveScrip(selectDraft.getThumbHeight(), pngName, "", commandData, GlobalInfo.serverPrintFailure, selectDraft.getDraftType(), printType, text);
            } else {
                DBManager.getInstance(getApplication()).saveScrip(selectDraft.getThumbHeight(), pngName, "", commandData, GlobalInfo.printSuccess, selectDraft.getDraftType(), printType, text);
            }
        }
    }


}
