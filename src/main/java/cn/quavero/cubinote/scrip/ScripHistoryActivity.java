/*
 * Shows the signed-in user's stored print history ("scrips") as a horizontal list loaded from the
 * local database. It lets the user act on one entry through a bottom dialog: resend it, forward it
 * to a friend's device, reopen it in an editor, or delete it. Entries whose status equals
 * GlobalInfo.serverPrintFailure are queried from the server outside direct-connect mode, and the
 * returned flags are written back to both the list and the database. Every print started here goes
 * through PrintUtil.printScrip, whose callbacks add a row via saveHistory and reload the list via
 * refreshHistory. The fields selectScrip, toFriend and toDevice carry state between the dialog
 * handlers and those callbacks.
 */
package cn.quavero.cubinote.scrip;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.BlePrint.BlueUtil;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.HttpMvp.HttpPresenterImpl;
import cn.quavero.cubinote.HttpMvp.HttpViewCallBack;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.adpter.ScripHistoryAdapter;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.common.PrintUtil;
import cn.quavero.cubinote.data.CommandData;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.EditingScrip;
import cn.quavero.cubinote.data.Friend;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.data.Scrip;
import cn.quavero.cubinote.data.WebserviceReturnData;
import cn.quavero.cubinote.db.DBManager;
import cn.quavero.cubinote.device.DevicesManage;
import cn.quavero.cubinote.device.MessageManage;
import cn.quavero.cubinote.friend.FriendsManage;
import cn.quavero.cubinote.gugucircle.PictureUtils;
import cn.quavero.cubinote.imageStudio.ImageUtil;
import cn.quavero.cubinote.main.EditQrCodeActivity;
import cn.quavero.cubinote.main.EditTextBoardActivity;
import cn.quavero.cubinote.main.SelectDeviceUtil;
import cn.quavero.cubinote.notebook.NotebookActivity;
import cn.quavero.cubinote.notebook.NotebookUtil;
import cn.quavero.cubinote.quickprint.util.LogUtils;
import cn.quavero.cubinote.quickprint.util.StringUtils;
import cn.quavero.cubinote.quickprint.view.EmptyRecyclerView;
import cn.quavero.cubinote.smartconfig.WifiAdmin;
import cn.quavero.cubinote.user.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class ScripHistoryActivity extends BaseActivity {
    protected static final String TAG = null;
    private TextView tvBack, tvTitle, tvPreview;
    private ImageView ivBack;
    /**
     * Target device handed to PrintUtil.printScrip. The forward flow sets it, and the resend and
     * re-edit handlers reset it to null.
     */
    Device toDevice = null;
    /**
     * Target friend handed to PrintUtil.printScrip. Only the forward flow sets it; resend and
     * re-edit clear it first so an earlier forward's recipient is not passed along.
     */
    Friend toFriend = null;
    /**
     * The same list instance is given to the adapter. refreshHistory clears and refills it in
     * place, so the adapter never needs a new list.
     */
    ArrayList<Scrip> scripList;
    /**
     * Set by a row tap. The dialog handlers and the later print callbacks all read it when they
     * run, not when the print was started.
     */
    Scrip selectScrip = null;
    private LinearLayout layoutTop;
    public static int listViewScripHeight;
    /**
     * Adapter position of the tapped row. The dialog's dismiss listener uses it to redraw just
     * that row.
     */
    private int selectPosition;
    /**
     * Static so other classes can read it. onCreate sets it from the second value
     * ImageUtil.getMeasuredWidget returns for the top layout.
     */
    public static int layoutTopHeight;
    private ScripHistoryAdapter historyAdapter;
    /**
     * Created by the loading() callback before a status request and dismissed when the result
     * arrives.
     */
    private Dialog mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrip_history);
        // Without a login, the friend, message and device caches are emptied and the login screen
        // is started.
        if (!GlobalInfo.getInstance(this).hasLogin()) {
            FriendsManage.getInstance().clearData();
            MessageManage.getInstance().clearData();
            DevicesManage.getInstance().clearData();
            startActivity(new Intent(this, LoginActivity.class));
            finishActivity(this);
            this.getApplication().onTerminate();
        }
        // Views are looked up before listeners are attached and before the recycler is configured,
        // because both use the fields assigned there.
        findViewById();
        setListener();
        // Only rows for the current user's id are loaded. This list is shared with the adapter
        // created next.
        scripList = DBManager.getInstance(this).selectScripTable(GlobalInfo.getInstance(this).getCurrentUser().getUserId());
        historyAdapter = new ScripHistoryAdapter(this, scripList);
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(this);
        // The history scrolls sideways, one scrip after another.
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        emptyRecyclerView.setLayoutManager(mLayoutManager);
        // Registers emptyShow with EmptyRecyclerView as the view to use when the list has no
        // entries.
        emptyRecyclerView.setEmptyView(emptyShow);

        emptyRecyclerView.setAdapter(historyAdapter);
        layoutTopHeight = ImageUtil.getMeasuredWidget(layoutTop)[1];
        // A tap marks the scrip selected (state 1) and redraws only that row, then opens the
        // action dialog. If the position lookup throws, the exception is printed and the dialog
        // still opens with whatever selectScrip held before.
        historyAdapter.setOnItemClickLitener(new ScripHistoryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(int position) {
                try {
                    selectScrip = scripList.get(position);
                    scripList.get(position).setSelectedState(1);
                    selectPosition = position;
                    historyAdapter.notifyItemChanged(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showScirpDialog();
            }
        });
        // Runs one server status check for failed entries as soon as the list is shown.
        updatePrintStatus();
    }

    /**
     * Reloads the current user's rows from the database into the shared list and redraws it, then
     * checks failed entries again. The guard means an empty list is never refilled, so nothing
     * reloads when history was empty at start or was emptied by deletions.
     */
    private void refreshHistory() {
        if (scripList != null && !scripList.isEmpty()) {
            scripList.clear();
            scripList.addAll(DBManager.getInstance(this).selectScripTable(GlobalInfo.getInstance(this).getCurrentUser().getUserId()));
            if (historyAdapter != null)
                historyAdapter.notifyDataSetChanged();
            updatePrintStatus();
        }
    }

    /**
     * Receives the result of HttpPresenterImpl.getPrintStatus; updatePrintStatus passes this one
     * instance to every presenter it creates.
     */
    private HttpViewCallBack.GetPrintStatus getPrintStatus = new HttpViewCallBack.GetPrintStatus() {
        @Override
        public void returnPrintStatus(String printStatusjson, int printStatusJsonSerialNo) {
            // The result can arrive after the user has left, so dialogs and views are touched only
            // while the activity is still alive.
            if (!ScripHistoryActivity.this.isFinishing() && !ScripHistoryActivity.this.isDestroyed()) {
                // Closes the dialog that loading() opened for this request.
                mLoading.dismiss();
                if (!StringUtils.isNullOrEmpty(printStatusjson)) {
                    LogUtils.Printjay("get result--" + printStatusjson);
                    // Parses the JSON into DecryptionData. A null result or an empty printStatus
                    // list leaves the list and database unchanged.
                    WebserviceReturnData.DecryptionData getPrintStatus = (WebserviceReturnData.DecryptionData) WebserviceReturnData.DecryptionData.jsonStrToObject(printStatusjson, WebserviceReturnData.DecryptionData.class);
                    if (getPrintStatus != null) {
                        if (!getPrintStatus.printStatus.isEmpty() && !scripList.isEmpty()) {
                            // Every returned status is compared with every scrip. For example, a
                            // status with printTableID 57 updates each scrip whose printId is 57:
                            // its flag is copied into the scrip and then stored by scripId through
                            // DBManager.setPrintStatus.
                            for (int i = 0; i < getPrintStatus.printStatus.size(); i++) {
                                for (int j = 0; j < scripList.size(); j++) {
                                    if (getPrintStatus.printStatus.get(i).getPrintTableID() == scripList.get(j).getPrintId()) {
                                        scripList.get(j).setPrintStatus(getPrintStatus.printStatus.get(i).getFlag());
                                        int scripID = scripList.get(j).getScripId();
                                        int printStatus = scripList.get(j).getPrintStatus();
                                        DBManager.getInstance(getContext()).setPrintStatus(scripID, printStatus);
                                    }
                                }
                            }
                            // One full redraw after all matches, rather than one per changed row.
                            if (historyAdapter != null)
                                historyAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        @Override
        public void loading() {
            // Each call builds a new loading dialog and replaces the reference in mLoading.
            mLoading = CustomDailogFactory.showLoadingDialog(ScripHistoryActivity.this);
            mLoading.show();
        }
    };

    /**
     * Collects the print ids of entries marked serverPrintFailure and asks the server for their
     * current status. Nothing is sent in direct-connect mode or when the list is empty. For
     * example, statuses [serverPrintFailure, printSuccess, serverPrintFailure] with printIds 10,
     * 11 and 12 send ["10", "12"].
     */
    public void updatePrintStatus() {
        if (!WifiAdmin.getInstance(context).isDerectConnecMode() && !scripList.isEmpty()) {
            List<String> printIdList = new ArrayList<String>();
            for (int i = 0; i < scripList.size(); i++) {
                if (scripList.get(i).getPrintStatus() == GlobalInfo.serverPrintFailure) {
                    printIdList.add(Integer.toString(scripList.get(i).getPrintId()));
                }
            }
            // With no failed entries, no request is made and no loading dialog appears.
            if (!printIdList.isEmpty()) {
                String[] strings = printIdList.toArray(new String[printIdList.size()]);
                if (strings.length > 0) {
                    // A new presenter is made for each request, and all of them share the
                    // getPrintStatus callback.
                    HttpPresenterImpl httpPresenter = new HttpPresenterImpl(getPrintStatus);
                    httpPresenter.getPrintStatus(strings);
                }
            }
        }
    }

    /**
     * BaseActivity hook with nothing to do here; setup happens in onCreate.
     */
    @Override
    protected void init() {

    }

    @Override
    protected void reLayout() {

    }

    @Override
    protected void findViewById() {
        // Sets up the shared title bar: the history title, the right-hand text and left-hand text
        // hidden, and the back image shown instead.
        tvBack = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvPreview = (TextView) findViewById(R.id.tv_right);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle.setText(getString(R.string.history));
        tvPreview.setVisibility(View.GONE);
        tvBack.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);

        // The empty-state view, the top layout and the recycler are assigned here for onCreate to
        // configure.
        emptyShow = (LinearLayout) findViewById(R.id.empty_recycler_view_null);
        layoutTop = (LinearLayout) findViewById(R.id.layout_top);
        emptyRecyclerView = (EmptyRecyclerView) findViewById(R.id.empty_recycler_view);

    }

    @Override
    protected void setListener() {

        // Only the back image gets a listener; the other title bar views are hidden.
        ivBack.setOnClickListener(onClickListener);

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only iv_back is handled, and it just closes the screen.
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, asking FriendsManage to remove the current user from its friend
        // list.
        FriendsManage.getInstance().removeCurrUserFromFriendList();
    }

    /**
     * Builds a bottom dialog from dialog_4_button2 and uses its four buttons as resend
     * (dialog_one), forward (dialog_two), re-edit (dialog_three) and delete (dialog_cancel). Its
     * handlers act on selectScrip.
     */
    private void showScirpDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_4_button2, null);
        final Button btnRetransmission = (Button) v.findViewById(R.id.dialog_one);
        final Button btnForward = (Button) v.findViewById(R.id.dialog_two);
        final Button btnReEdit = (Button) v.findViewById(R.id.dialog_three);
        final Button btnDelete = (Button) v.findViewById(R.id.dialog_cancel);
        View line1 = v.findViewById(R.id.line_1);
        View line2 = v.findViewById(R.id.line_2);
        View line3 = v.findViewById(R.id.line_3);

        btnReEdit.setText(getString(R.string.re_edit));
        btnRetransmission.setText(getString(R.string.retransmission));
        btnForward.setText(getString(R.string.forward));
        btnDelete.setText(getString(R.string.delete));
        // Re-edit is only offered for scrip types 1, 2 and 3
        if (selectScrip.getScripType() != 2 && selectScrip.getScripType() != 1 && selectScrip.getScripType() != 3) {
            // The divider next to the re-edit button is hidden along with it.
            btnReEdit.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
        }

        final Dialog mDialog = CustomDailogFactory.CreateDialogBottom(this, v, true);
        btnRetransmission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling fires the dismiss listener, which clears the row's selected state.
                // selectScrip itself stays set for the code below and for the print callbacks.
                mDialog.cancel();
                toFriend = null;
                toDevice = null;
                if (selectScrip != null) {
                    CommandData data = selectScrip.getData();
                    // The recipient stored with the scrip decides which device lookup is used
                    // below.
                    int toUserId = data.getToUserIdByInt();
                    // The original print route is reused: 1 is the cloud, 2 is local, 3 is
                    // Bluetooth. Any other value does nothing.
                    switch (selectScrip.getPrintType()) {
                        case 1://cloud
                            // A cloud resend needs a network and is refused with a toast in
                            // direct-connect mode.
                            if (WifiAdmin.IsNetworkAvailable(ScripHistoryActivity.this, true, ScripHistoryActivity.this)) {
                                if (WifiAdmin.getInstance(context).isDerectConnecMode()) {
                                    Toast.makeText(context, R.string.can_not_resend_cloud, Toast.LENGTH_SHORT).show();
                                } else {
                                    // Finds the device type from the stored smart GUID. The user's
                                    // own device list is used when the recipient is the current
                                    // user, and FriendsManage's list is used for another friend. A
                                    // missing device, or a recipient who is neither the user nor a
                                    // friend, shows a toast and cancels the print.
                                    boolean canPrint = true;
                                    int type = 0;
                                    if (FriendsManage.getInstance().isInFriendListByUserId(toUserId)) {
                                        // The self check is repeated in both branches, so the
                                        // user's own devices are found whether or not the user
                                        // appears in the friend list.
                                        if (toUserId == GlobalInfo.getInstance().getCurrentUser().userId) {
                                            Device device = DevicesManage.getInstance().getDeviceByGuid(selectScrip.getData().getSmartGuid());
                                            if (device != null) {
                                                type = device.getType();
                                            } else {
                                                showShortToast(R.string.hint_not_found_device);
                                                canPrint = false;
                                            }
                                        } else {
                                            Device device = FriendsManage.getInstance().getDeviceByGUID(selectScrip.getData().getSmartGuid());
                                            if (device != null) {
                                                type = device.getType();
                                            } else {
                                                showShortToast(R.string.hint_not_found_device);
                                                canPrint = false;
                                            }
                                        }
                                    } else {
                                        if (toUserId == GlobalInfo.getInstance().getCurrentUser().userId) {
                                            Device device = DevicesManage.getInstance().getDeviceByGuid(selectScrip.getData().getSmartGuid());
                                            if (device != null) {
                                                type = device.getType();
                                            } else {
                                                showShortToast(R.string.hint_not_found_device);
                                                canPrint = false;
                                            }
                                        } else {
                                            canPrint = false;
                                            showShortToast(getString(R.string.hint_no_friend_now));
                                        }
                                    }
                                    if (canPrint) {
                                        // The type found above becomes the device type argument.
                                        // Both callbacks record the new print and reload the list.
                                        PrintUtil.printScrip(1, type, ScripHistoryActivity.this, selectScrip.getData(), toFriend, toDevice, new PrintUtil.PrintResult() {
                                            @Override
                                            public void savePrintHistory(boolean isLocalSuccess, int printId, CommandData toData) {
                                                saveHistory(isLocalSuccess, printId, selectScrip.getTextContent(), toData);
                                            }

                                            @Override
                                            public void refreshHistoryList() {
                                                refreshHistory();
                                            }
                                        });
                                    }
                                }
                            }
                            break;
                        case 2://local
                            // A local resend works only in direct-connect mode and only when the
                            // recipient is the current user. With any other recipient nothing
                            // happens and no message is shown.
                            if (WifiAdmin.getInstance(context).isDerectConnecMode()) {
                                if (GlobalInfo.getInstance().getCurrentUser().userId == toUserId) {
                                    // Passes the fixed type value 301, as the Bluetooth path and
                                    // the non-cloud forward path also do.
                                    PrintUtil.printScrip(2, 301, ScripHistoryActivity.this, selectScrip.getData(), toFriend, toDevice, new PrintUtil.PrintResult() {
                                        @Override
                                        public void savePrintHistory(boolean isLocalSuccess, int printId, CommandData toData) {
                                            saveHistory(isLocalSuccess, printId, selectScrip.getTextContent(), toData);
                                        }

                                        @Override
                                        public void refreshHistoryList() {
                                            refreshHistory();
                                        }
                                    });
                                }
                            } else {
                                showShortToast(R.string.local_cant_resent_colund);
                            }
                            break;
                        case 3://blue
                            // The stored Bluetooth address must belong to a bonded device;
                            // otherwise a toast explains that the scrip cannot be resent.
                            boolean isBonded = BlueUtil.isBondedDevice(getApplicationContext(), data.getBlueAdd());
                            if (isBonded) {
                                Device device = BlueUtil.returnBondedDevice(data.getBlueAdd(), ScripHistoryActivity.this);
                                if (device != null) {
                                    // BlueUtil.startFindDevice reports back a device and a print
                                    // type, and that reported print type, not 3, is passed on to
                                    // printScrip. If no bonded Device is returned, nothing
                                    // happens.
                                    BlueUtil.startFindDevice(device, ScripHistoryActivity.this, new SelectDeviceUtil.ReturnSelectDevice() {
                                        @Override
                                        public void returnDeviceInfo(Device device, int printType) {
                                            PrintUtil.printScrip(printType, 301, ScripHistoryActivity.this, selectScrip.getData(), toFriend, toDevice, new PrintUtil.PrintResult() {
                                                @Override
                                                public void savePrintHistory(boolean isLocalSuccess, int printId, CommandData toData) {
                                                    saveHistory(isLocalSuccess, printId, selectScrip.getTextContent(), toData);
                                                }

                                                @Override
                                                public void refreshHistoryList() {
                                                    refreshHistory();
                                                }
                                            });
                                        }
                                    });
                                }
                            } else
                                showShortToast(R.string.can_not_resend_blue);
                            break;
                    }

                }
            }
        });
        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwarding first picks a friend, stored in toFriend, before a device of that
                // friend is chosen.
                mDialog.cancel();
                SelectDeviceUtil.showFriendListDialog(ScripHistoryActivity.this, new SelectDeviceUtil.ReturnSelectUser() {
                    @Override
                    public void returnUserInfo(Friend friend) {
                        toFriend = friend;
                        // Forwarding asks for a friend and then one of that friend's devices. A
                        // null device ends the flow silently, except with print type 2 (the phone
                        // on a printer's hotspot), which needs none.
                        SelectDeviceUtil.forwardSelectDevice(friend.getUserId(), ScripHistoryActivity.this, new SelectDeviceUtil.ReturnSelectDevice() {
                            @Override
                            public void returnDeviceInfo(Device device, int printType) {
                                if (device != null || printType == 2) {
                                    toDevice = device;
                                    // A cloud forward needs a network and takes the chosen
                                    // device's own type. Every other print type uses 301.
                                    if (printType == 1) {
                                        if (WifiAdmin.IsNetworkAvailable(ScripHistoryActivity.this, true, ScripHistoryActivity.this))
                                            PrintUtil.printScrip(printType, toDevice.getType(), ScripHistoryActivity.this, selectScrip.getData(), toFriend, toDevice, new PrintUtil.PrintResult() {
                                                @Override
                                                public void savePrintHistory(boolean isLocalSuccess, int printId, CommandData toData) {
                                                    saveHistory(isLocalSuccess, printId, selectScrip.getTextContent(), toData);
                                                }

                                                @Override
                                                public void refreshHistoryList() {
                                                    refreshHistory();
                                                }
                                            });
                                    } else {
                                        PrintUtil.printScrip(printType, 301, ScripHistoryActivity.this, selectScrip.getData(), toFriend, toDevice, new PrintUtil.PrintResult() {
                                            @Override
                                            public void savePrintHistory(boolean isLocalSuccess, int printId, CommandData toData) {
                                                saveHistory(isLocalSuccess, printId, selectScrip.getTextContent(), toData);
                                            }

                                            @Override
                                            public void refreshHistoryList() {
                                                refreshHistory();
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
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.cancel();
                if (selectScrip != null) {
                    // The database delete returns the number of rows removed. Only a positive
                    // count updates the screen; otherwise a failure toast is shown.
                    int row = DBManager.getInstance(getContext()).deleteScrip(selectScrip.getScripId());
                    if (row > 0) {
                        showShortToast(getString(R.string.del_success));
                        // Notebook scrips (type 2) also have their stored image removed through
                        // NotebookUtil.
                        if (selectScrip.getScripType() == 2) {
                            NotebookUtil notebookUtil = new NotebookUtil(ScripHistoryActivity.this);
                            notebookUtil.deleteScripImage(selectScrip);
                        }
                        // Removes the first list entry with the same scrip id. The break ends the
                        // for-each right after the removal, so iteration never continues over the
                        // changed list.
                        for (Scrip s : scripList) {
                            if (s.getScripId() == selectScrip.getScripId()) {
                                scripList.remove(s);
                                break;
                            }
                        }
                        // The whole list is redrawn because the positions after the removed entry
                        // have shifted.
                        historyAdapter.notifyDataSetChanged();
                    } else {
                        showShortToast(getString(R.string.del_fail));
                    }
                }
            }
        });
        btnReEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.cancel();
                toFriend = null;
                toDevice = null;
                if (selectScrip != null && selectScrip.getData() != null) {
                    CommandData data = selectScrip.getData();
                    // Integer.parseInt throws if the stored recipient id is not numeric.
                    // Re-editing is allowed only when the recipient is still a friend or is the
                    // current user.
                    if (!FriendsManage.getInstance().isInFriendListByUserId(Integer.parseInt(data.getToUserId())) && GuGuUser.getCurrentUser(context).getUserId() != Integer.parseInt(data.getToUserId())) {
                        CommonAPI.showToast(context, context.getString(R.string.no_friend));
                        return;
                    }
                    // Type 2 reopens the notebook editor, type 1 the text board and type 3 the QR
                    // code editor. Any other type shows an unsupported toast.
                    switch (selectScrip.getScripType()) {
                        case 2:
                            List<Device> deviceList;
                            int userID = Integer.parseInt(data.getToUserId());
                            // Picks the user's own device list or the friend's list, depending on
                            // the recipient.
                            if (userID == GlobalInfo.getInstance(ScripHistoryActivity.this).getCurrentUser().getUserId()) {
                                deviceList = DevicesManage.getInstance().getDeviceList();
                            } else {
                                deviceList = FriendsManage.getInstance().getDeviceListByUserId(userID);
                            }
                            // The device whose GUID matches becomes the editing target, and a
                            // later match replaces an earlier one. With no match, EditingScrip's
                            // target device is left unchanged.
                            for (Device device : deviceList) {
                                if (data.getSmartGuid() != null && data.getSmartGuid().equals(device.getGuid())) {
                                    EditingScrip.getInstance(getApplicationContext()).setToDevice(device);
                                }
                            }
                            // The command data and template draft are put into the EditingScrip
                            // singleton so NotebookActivity can restore the scrip.
                            EditingScrip.getInstance(getApplicationContext()).setCommandData(data);
                            EditingScrip.getInstance(getApplicationContext()).setEditDraft(selectScrip.getTemplateContent());
                            Bundle bundle = new Bundle();
                            bundle.putInt("result", 1);
                            Intent intent = new Intent(ScripHistoryActivity.this, NotebookActivity.class);
                            intent.putExtras(bundle);
                            intent.putExtra("fromActivity", "ScripHistoryActivity");
                            // Sets an OK result carrying this intent for any caller waiting on
                            // this screen, and also starts NotebookActivity directly with result 1
                            // and the fromActivity marker.
                            setResult(RESULT_OK, intent);
                            finish();
                            startActivity(intent);
                            break;
                        case 1:
                            // The text editor is opened only when there is text to restore. It is
                            // started with request code 1001, which onActivityResult checks.
                            if (!StringUtils.isNullOrEmpty(selectScrip.getTextContent())) {
                                EditingScrip.getInstance(getApplicationContext()).setSaveDraftUser(Integer.valueOf(selectScrip.getData().getToUserId()), getApplicationContext());
                                intent = new Intent(ScripHistoryActivity.this, EditTextBoardActivity.class);
                                intent.putExtra("textContent", selectScrip.getTextContent());
                                intent.putExtra("fromActivity", "ScripHistoryActivity");
                                startActivityForResult(intent, 1001);
                            }
                            break;
                        case 3:
                            // Unlike type 1, the draft user is set before the empty-text check, so
                            // it changes even when no editor is opened.
                            EditingScrip.getInstance(getApplicationContext()).setSaveDraftUser(Integer.valueOf(selectScrip.getData().getToUserId()), getApplicationContext());
                            if (!StringUtils.isNullOrEmpty(selectScrip.getTextContent())) {
                                intent = new Intent(ScripHistoryActivity.this, EditQrCodeActivity.class);
                                intent.putExtra("textContent", selectScrip.getTextContent());
                                intent.putExtra("fromActivity", "ScripHistoryActivity");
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

        // Runs on every dismissal, including the cancel() call at the start of each button
        // handler. It clears the selected state and redraws the stored position.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                selectScrip.setSelectedState(0);
                historyAdapter.notifyItemChanged(selectPosition);
            }
        });
        mDialog.show();
    }

    /**
     * Records a resent or forwarded print as a new history row. The selected scrip's thumbnail is
     * read from the adapter's thumbnail folder and saved under a fresh name from
     * ImageUtil.getImageName. The row reuses its thumbnail height, template content and type, with
     * the new printId, recipient data and text. The row is written only when
     * PictureUtils.saveBitmap returns a file, and it appears in the list after refreshHistory
     * runs.
     */
    public void saveHistory(boolean islocalSucces, int printId, String textContent, CommandData toData) {
        String thumbnailName = selectScrip.getThumbnailName();
        String imgName = ImageUtil.getImageName();
        Bitmap bitmap = BitmapFactory.decodeFile(ScripHistoryAdapter.PATH_THUMBNAIL + thumbnailName);
        java.io.File savePath = PictureUtils.saveBitmap(imgName, bitmap, context);
        if (savePath != null) {
            // A true isLocalSuccess stores GlobalInfo.serverPrintFailure, which makes
            // updatePrintStatus include the row in its next server query. A false value stores
            // GlobalInfo.printSuccess.
            if (islocalSucces) {
                DBManager.getInstance(getApplication()).saveScrip(selectScrip.getThumbnailHeight(), imgName, selectScrip.getTemplateContent(), toData, GlobalInfo.serverPrintFailure, selectScrip.getScripType(), printId, textContent);
            } else {
                DBManager.getInstance(getApplication()).saveScrip(selectScrip.getThumbnailHeight(), imgName, selectScrip.getTemplateContent(), toData, GlobalInfo.printSuccess, selectScrip.getScripType(), printId, textContent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The text and QR editors are started with request code 1001, and a result code of 1002
        // from them triggers a reload of the history.
        if (requestCode == 1001 && resultCode == 1002) {
            refreshHistory();
        }
    }
}
