/*
 * Lists the user's locally known devices, shows whether each has an email mapping on the server,
 * and lets the user create a mapping for an unmapped device. init, and onResume when
 * GlobalInfo.refreshActiveDevice is set, call getActiveDeviceList. That method requests the server
 * list, merges it with DevicesManage's device list into localActiveDevices, then calls
 * initAdapter. initAdapter builds the RecyclerView adapter once over that same list, so later
 * fetches and mapping results only change the list and notify it. Status 1 means mapped with an
 * email and 2 means unmapped, and the adapter's click callbacks branch on these two values.
 */
package cn.quavero.cubinote.emailmap;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.HttpMvp.HttpPresenter;
import cn.quavero.cubinote.HttpMvp.HttpPresenterImpl;
import cn.quavero.cubinote.HttpMvp.HttpViewCallBack;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.adpter.MyActiveDeviceAdapter;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.data.Device;
import cn.quavero.cubinote.data.LocalActiveDevice;
import cn.quavero.cubinote.data.RequestEmailPrint;
import cn.quavero.cubinote.data.ResponseEmailPrint;
import cn.quavero.cubinote.device.DevicesManage;

import java.util.ArrayList;
import java.util.List;

public class MyActiveDeviceActivity extends BaseActivity {

    private MyTextView titleView;
    private ImageView backBtn;
    private MyTextView backView;
    private MyTextView rightView;

    private MyActiveDeviceAdapter myActiveDeviceAdapter;

    /**
     * The adapter is constructed with this instance, and afterwards only notifyDataSetChanged is
     * called. Refreshes must therefore clear and add to this list rather than assign a new one.
     */
    private List<LocalActiveDevice> localActiveDevices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_activingdevice);

        findViewById();
        init();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset before fetching, so setting it once triggers one reload on the next
        // return to this screen, not one on every resume.
        if (GlobalInfo.refreshActiveDevice) {
            GlobalInfo.refreshActiveDevice = false;
            getActiveDeviceList();
        }
    }

    @Override
    protected void findViewById() {
        titleView = findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.my_active_device));
        backBtn = findViewById(R.id.iv_back);
        backBtn.setVisibility(View.VISIBLE);
        backView = findViewById(R.id.tv_left);
        backView.setVisibility(View.GONE);
        rightView = findViewById(R.id.tv_right);
        rightView.setVisibility(View.GONE);

        // These three fields are not declared here, so they come from BaseActivity and are filled
        // here for initAdapter to use.
        emptyRecyclerView = findViewById(R.id.empty_recycler_view);
        emptyShow = findViewById(R.id.empty_recycler_view_null);
        emptyAlertTv = findViewById(R.id.empty_recycler_view_tv);
    }

    @Override
    protected void init() {
        getActiveDeviceList();
    }

    private void getActiveDeviceList() {
        // Cleared before the request, so a failed or empty response leaves the list empty, and
        // initAdapter then fills it with every local device as unmapped.
        localActiveDevices.clear();
        // The dialog is created here but shown only through loading(), and the result callback
        // dismisses it first, whatever the result.
        Dialog dialog = CustomDailogFactory.showLoadingDialog(MyActiveDeviceActivity.this);
        HttpPresenter presenter = new HttpPresenterImpl(new HttpViewCallBack.GetActiveDeviceList() {
            @Override
            public void getActiveDeviceListResult(int result, ResponseEmailPrint responseEmailPrint) {
                dialog.dismiss();
                // Result 1 is treated as success; any other result, or a null response or device
                // list, skips the merge and leaves the list empty.
                if (result == 1 && responseEmailPrint != null
                        && responseEmailPrint.getShowapi_user_devicelist() != null) {
                    if (responseEmailPrint.getActivateDeviceList().getDs() != null
                            && responseEmailPrint.getActivateDeviceList().getDs().size() > 0) {
                        List<ResponseEmailPrint.ActivateDeviceInfo> activateDeviceInfos = responseEmailPrint.getActivateDeviceList().getDs();
                        // Local devices drive the loop, so a server entry whose QuaveroID matches
                        // no local GUID is dropped, and a device matched by two entries appears
                        // twice.
                        for (Device d : DevicesManage.getInstance().getDeviceList()) {
                            // For example, with local devices A and B and one server entry whose
                            // QuaveroID equals A's GUID, A is added with status 1 and that entry's
                            // email, and B is added with status 2 and an empty email.
                            boolean matched = false;
                            for (ResponseEmailPrint.ActivateDeviceInfo ad : activateDeviceInfos) {
                                String deviceId = ad.getQuaveroID();
                                if (d.getGuid().equals(deviceId)) {
                                    matched = true;
                                    localActiveDevices.add(new LocalActiveDevice(d.getType(), d.getName(),
                                            1, d.getGuid(), ad.getEmail()));
                                }
                            }
                            //没有对应的邮箱时
                            if (!matched) {
                                localActiveDevices.add(new LocalActiveDevice(d.getType(), d.getName(),
                                        2, d.getGuid(), ""));
                            }
                        }
                    }


                }
                // Runs on every response, failures included, so the screen is always rebuilt from
                // the local device list.
                initAdapter();
            }

            @Override
            public void loading() {
                dialog.show();
            }
        });

        RequestEmailPrint requestEmailPrint = new RequestEmailPrint();
        requestEmailPrint.setUserId(GlobalInfo.getInstance().getCurrentUser().getUserId());
        requestEmailPrint.setAk("YOUR_SHOWAPI_AK");
        // The callback above is wired before the request is sent, and the list is filled only in
        // that callback.
        presenter.getActiveDeviceList(requestEmailPrint);
    }

    @Override
    protected void reLayout() {

    }

    /**
     * Fills an empty list with every local device as status 2, which covers both a failed fetch
     * and a user with no mappings. The first call creates the layout manager, empty view and
     * adapter; later calls, such as those after a mapping succeeds, only notify the existing
     * adapter.
     */
    public void initAdapter() {
        //无任何绑定邮箱时
        if (localActiveDevices.size() == 0) {
            for (Device d : DevicesManage.getInstance().getDeviceList()) {
                localActiveDevices.add(new LocalActiveDevice(d.getType(), d.getName(),
                        2, d.getGuid(), ""));
            }
        }

        if (myActiveDeviceAdapter != null) {
            myActiveDeviceAdapter.notifyDataSetChanged();
        } else {
            //初始化LinearLayoutManager
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            emptyRecyclerView.setLayoutManager(linearLayoutManager);
            emptyRecyclerView.setEmptyView(emptyShow);
            //设置adapter
            myActiveDeviceAdapter = new MyActiveDeviceAdapter(getApplicationContext(), localActiveDevices);
            emptyRecyclerView.setAdapter(myActiveDeviceAdapter);
            //设置Click
            myActiveDeviceAdapter.setClickListener(new MyActiveDeviceAdapter.ClickListener() {
                @Override
                public void activate(int position) {
                    // Status 2 starts the mapping request for that row; status 1 rows are left
                    // unchanged.
                    if (localActiveDevices.get(position).getActiveStatus() == 2) {
                        activateDevice(position);
                    } else if (localActiveDevices.get(position).getActiveStatus() == 1) {
                        // already activated: nothing to do
                    }
                }

                @Override
                public void toDetail(int position) {
                    // Only mapped rows open the detail screen, passing the bound email, device
                    // name and device id as extras; other rows show the no_activate toast.
                    if (localActiveDevices.get(position).getActiveStatus() == 1) {
                        startActivity(new Intent(MyActiveDeviceActivity.this, MapEmailDetailActivity.class)
                                .putExtra("mapEmailName", localActiveDevices.get(position).getBindEmail())
                                .putExtra("deviceName", localActiveDevices.get(position).getDeviceName())
                                .putExtra("deviceId", localActiveDevices.get(position).getDeviceId()));
                    } else {
                        showShortToast(getString(R.string.no_activate));
                    }
                }

                @Override
                public void removeMap(int position) {
                }
            });

        }
    }

    @Override
    protected void setListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActiveDeviceActivity.this.finish();
            }
        });
    }

    /**
     * Sends createEmailMapping with the current user's id and email and the row's device id.
     * position is captured at click time and indexes the list again when the reply arrives. Result
     * 1 marks the row as mapped. 1000 shows the timeout toast, -13 shows the network-error toast,
     * and any other code shows map_fail.
     */
    private void activateDevice(final int position) {
        final Dialog loading = CustomDailogFactory.showLoadingDialog(MyActiveDeviceActivity.this);
        if (localActiveDevices.size() > 0) {
            HttpPresenter requestPresenter = new HttpPresenterImpl(new HttpViewCallBack.CreateEmailMapping() {
                @Override
                public void returnCreateResult(int result, ResponseEmailPrint responseEmailPrint) {
                    loading.dismiss();
                    switch (result) {
                        case 1:
                            showShortToast(getString(R.string.map_success));
                            // The row is updated in place with the email returned by the server,
                            // so initAdapter only has to notify; no refetch is made.
                            localActiveDevices.get(position).setActiveStatus(1);
                            localActiveDevices.get(position).setBindEmail(responseEmailPrint.getShowapi_mappedemail());
                            initAdapter();
                            break;
                        case 1000:
                            showShortToast(getString(R.string.request_overtime));
                            break;
                        case -13:
                            showShortToast(getString(R.string.request_net_error));
                            break;
                        default:
                            showShortToast(getString(R.string.map_fail));
                            break;
                    }
                }

                @Override
                public void loading() {
                    loading.show();
                }
            });
            RequestEmailPrint requestEmailPrint = new RequestEmailPrint();
            requestEmailPrint.setAk("YOUR_SHOWAPI_AK");
            requestEmailPrint.setUserId(GlobalInfo.getInstance().getCurrentUser().getUserId());
            requestEmailPrint.setDeviceID(localActiveDevices.get(position).getDeviceId());
            requestEmailPrint.setWhiteListType(2);//邮箱绑定都写2
            requestEmailPrint.setEmail(GlobalInfo.getInstance().getCurrentUser().getEmail());
            requestPresenter.createEmailMapping(requestEmailPrint);
        }
    }

    /**
     * Mirrors activateDevice using removeEmailMapping and the same result codes. On success the
     * row returns to status 2 with an empty email, which makes it eligible for activate again.
     */
    private void cancelActivate(final int position) {
        final Dialog loading = CustomDailogFactory.showLoadingDialog(MyActiveDeviceActivity.this);
        if (localActiveDevices.size() > 0) {
            HttpPresenter requestPresenter = new HttpPresenterImpl(new HttpViewCallBack.RemoveEmailMapping() {
                @Override
                public void returnRemoveResult(int result, ResponseEmailPrint responseEmailPrint) {
                    loading.dismiss();
                    switch (result) {
                        case 1:
                            showShortToast(getString(R.string.map_cancel_success));
                            localActiveDevices.get(position).setActiveStatus(2);
                            localActiveDevices.get(position).setBindEmail("");
                            initAdapter();
                            break;
                        case 1000:
                            showShortToast(getString(R.string.request_overtime));
                            break;
                        case -13:
                            showShortToast(getString(R.string.request_net_error));
                            break;
                        default:
                            showShortToast(getString(R.string.map_cancel_fail));
                            break;
                    }
                }

                @Override
                public void loading() {
                    loading.show();
                }
            });
            RequestEmailPrint requestEmailPrint = new RequestEmailPrint();
            requestEmailPrint.setAk("YOUR_SHOWAPI_AK");
            requestEmailPrint.setUserId(GlobalInfo.getInstance().getCurrentUser().getUserId());
            requestEmailPrint.setDeviceID(localActiveDevices.get(position).getDeviceId());
            requestPresenter.removeEmailMapping(requestEmailPrint);
        }
    }
}
