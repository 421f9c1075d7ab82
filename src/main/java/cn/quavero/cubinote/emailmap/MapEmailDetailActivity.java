/*
 * Shows one device's mapped email address and its email whitelist, and lets the user change the
 * mapped address and add or remove whitelist entries through HttpPresenterImpl calls. The device
 * name, mapped email and device id arrive as intent extras read in init, which then fetches the
 * whitelist. localWhiteInfos is the shared state: getWhiteList clears and refills it, initAdapter
 * binds it to a WhiteListAdapter on first use and later only notifies the adapter, and
 * deleteWhiteEmail reads from it by position. Each request pairs a loading dialog with a callback
 * that shows it in loading() and dismisses it when the result arrives, and a successful add or
 * removal re-fetches the whole list.
 */
package cn.quavero.cubinote.emailmap;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.HttpMvp.HttpPresenterImpl;
import cn.quavero.cubinote.HttpMvp.HttpViewCallBack;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.adpter.WhiteListAdapter;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.data.LocalWhiteInfo;
import cn.quavero.cubinote.data.RequestEmailPrint;
import cn.quavero.cubinote.data.ResponseEmailPrint;
import cn.quavero.cubinote.quickprint.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MapEmailDetailActivity extends BaseActivity{

    private MyTextView titleView, backView, rightView, mineEmail;
    private ImageView backBtn, addBtn, editBtn;
    private RecyclerView recyclerView;
    private AppCompatTextView emailName;
    /**
     * oldMapEmail holds the last confirmed mapped email in lower case; the edit callback restores
     * the label from it after every attempt.
     */
    private String oldMapEmail, deviceId;

    private WhiteListAdapter whiteListAdapter;

    /**
     * This list object is cleared and refilled in place, never reassigned, and initAdapter passes
     * it to the adapter only once.
     */
    private List<LocalWhiteInfo> localWhiteInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_map_detail);
        // init reads the intent and starts the network fetch, so views must already be bound;
        // setListener comes last.
        findViewById();
        init();
        setListener();
    }

    @Override
    protected void findViewById() {
        titleView = findViewById(R.id.tv_title);
        backBtn = (ImageView) findViewById(R.id.iv_back);
        backBtn.setVisibility(View.VISIBLE);
        backView = findViewById(R.id.tv_left);
        backView.setVisibility(View.GONE);
        rightView = findViewById(R.id.tv_right);
        rightView.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.white_email_list);

        emailName = findViewById(R.id.my_email_input);
        editBtn = findViewById(R.id.iv_my_email_edit_btn);
        addBtn = findViewById(R.id.iv_white_email_add_btn);
        mineEmail = findViewById(R.id.white_email_mine_name);
    }

    @Override
    protected void init() {
        titleView.setText(getIntent().getStringExtra("deviceName"));
        // The extra must be present, because a missing mapEmailName makes toLowerCase throw a
        // NullPointerException.
        oldMapEmail = getIntent().getStringExtra("mapEmailName").toLowerCase();
        emailName.setText(oldMapEmail);
        deviceId = getIntent().getStringExtra("deviceId");
        getWhiteList();
        // Needs a current user in GlobalInfo; the label puts the heading and the user's email on
        // separate lines.
        mineEmail.setText(getString(R.string.user_current_email) + "\n"+ GlobalInfo.getInstance().getCurrentUser().getEmail());
    }

    public void getWhiteList() {
        final Dialog loading = CustomDailogFactory.showLoadingDialog(this);
        // The list is cleared before the request, and initAdapter runs after any result, so a
        // failed fetch shows an empty list rather than the old entries.
        localWhiteInfos.clear();
        HttpPresenterImpl httpPresenter = new HttpPresenterImpl(new HttpViewCallBack.GetWhiteList() {
            @Override
            public void returnWhiteListResult(int result, ResponseEmailPrint responseEmailPrint) {
                loading.dismiss();
                // Entries are added only when result is 1 and the response, its white list and its
                // Ds list are all non-null.
                if(result == 1 && responseEmailPrint != null && responseEmailPrint.getWhiteList() != null) {
                    if(responseEmailPrint.getWhiteList().getDs() != null && responseEmailPrint.getWhiteList().getDs().size() > 0) {
                        for(ResponseEmailPrint.WhiteListInfo whiteListInfo : responseEmailPrint.getWhiteList().getDs() ) {
                            if(!whiteListInfo.getEmail().toLowerCase().equals(GlobalInfo.getInstance().getCurrentUser().getEmail())) {
                                localWhiteInfos.add(new LocalWhiteInfo(whiteListInfo.getEmail().toLowerCase(), true));
                            }
                        }
                    }
                }
                // Called on every result, failures included, so the adapter exists even when the
                // fetch fails.
                initAdapter();
            }

            @Override
            public void loading() {
                loading.show();
            }
        });
        RequestEmailPrint requestEmailPrint = new RequestEmailPrint();
        requestEmailPrint.setUserId(GlobalInfo.getInstance().getCurrentUser().getUserId());
        requestEmailPrint.setAk("YOUR_ACCESS_KEY");
        requestEmailPrint.setDeviceID(deviceId);
        httpPresenter.getWhiteList(requestEmailPrint);
    }

    public void initAdapter() {
        // The first call creates the layout manager, adapter and delete listener; later calls only
        // refresh, so the listener is registered once.
        if(whiteListAdapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            whiteListAdapter = new WhiteListAdapter(localWhiteInfos, getApplicationContext());
            recyclerView.setAdapter(whiteListAdapter);
            whiteListAdapter.setClickListener(new WhiteListAdapter.ClickListener() {
                @Override
                public void delete(int position) {
                    deleteWhiteEmail(position);
                }
            });
        } else {
            whiteListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addWhiteList();
            }
        });

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyEmailInfo();
            }
        });
    }

    @Override
    protected void reLayout() {

    }

    /**
     * Input must be non-empty, a valid email, and contain GlobalInfo.cubinoteEmail() after
     * lowercasing. Empty and malformed input both show email_not_null, and input lacking that text
     * shows email_modify_prefix.
     */
    private void modifyEmailInfo() {
        CustomDailogFactory.showInputEmailNameDialog(oldMapEmail, this, this, new CustomDailogFactory.ReturnEmail() {
            @Override
            public void returnEmail(String email) {

                if(!StringUtils.isNullOrEmpty(email)) {
                    if(StringUtils.isEmail(email)) {
                        if(email.toLowerCase().contains(GlobalInfo.cubinoteEmail())) {

                            final Dialog loading = CustomDailogFactory.showLoadingDialog(MapEmailDetailActivity.this);
                            HttpPresenterImpl httpPresenter = new HttpPresenterImpl(new HttpViewCallBack.ModifyEmailMapping() {
                                @Override
                                public void returnModifyResult(int result, ResponseEmailPrint responseEmailPrint) {
                                    loading.dismiss();
                                    // Only result 1 updates oldMapEmail and sets
                                    // GlobalInfo.refreshActiveDevice; every other code leaves the
                                    // previous value in place.
                                    switch (result) {
                                        case 1:
                                            showShortToast(getString(R.string.email_modify_success));
                                            GlobalInfo.refreshActiveDevice = true;
                                            oldMapEmail = email.toLowerCase();
                                            break;
                                        case 4:
                                            showShortToast(getString(R.string.email_map_already));
                                            break;
                                        case 1000:
                                            showShortToast(getString(R.string.request_overtime));
                                            break;
                                        case -13:
                                            showShortToast(getString(R.string.request_net_error));
                                            break;
                                        default:
                                            showShortToast(getString(R.string.email_modify_fail));
                                            break;
                                    }
                                    // Runs after every result, so a failed change puts the label
                                    // back to the previous mapped email and a success shows the
                                    // new one lowercased.
                                    emailName.setText(oldMapEmail);
                                }

                                @Override
                                public void loading() {
                                    loading.show();
                                }
                            });
                            RequestEmailPrint requestEmailPrint = new RequestEmailPrint();
                            requestEmailPrint.setUserId(GlobalInfo.getInstance().getCurrentUser().getUserId());
                            requestEmailPrint.setAk("YOUR_ACCESS_KEY");
                            requestEmailPrint.setEmail(email);
                            requestEmailPrint.setDeviceID(deviceId);
                            // The request carries the email as typed, with whitelist type 2; only
                            // the stored oldMapEmail is lowercased.
                            requestEmailPrint.setWhiteListType(2);
                            httpPresenter.modifyEmailMapping(requestEmailPrint);
                        } else {
                            showShortToast(getString(R.string.email_modify_prefix));
                        }
                    } else {
                        showShortToast(getString(R.string.email_not_null));
                    }
                } else {
                    showShortToast(getString(R.string.email_not_null));
                }
            }
        });
    }

    private void addWhiteList() {
        CustomDailogFactory.showInputEmailDialog(getApplicationContext(), this, new CustomDailogFactory.ReturnEmail() {
            @Override
            public void returnEmail(String email) {
                final Dialog loading = CustomDailogFactory.showLoadingDialog(MapEmailDetailActivity.this);
                // Empty input gets a long toast, and malformed input a short toast with the same
                // message.
                if(StringUtils.isNullOrEmpty(email)) {
                    showLongToast(getString(R.string.email_not_null));
                } else {
                    if(StringUtils.isEmail(email)) {

                        HttpPresenterImpl httpPresenter = new HttpPresenterImpl(new HttpViewCallBack.AddWhiteEmail() {
                            @Override
                            public void returnAddResult(int result, ResponseEmailPrint responseEmailPrint) {
                                loading.dismiss();
                                //1：成功，2：平台已添加该白名单，3:达到白名单上限， 1000代表请求超时， -13代表网络错误
                                switch (result) {
                                    case 1:
                                        // A successful add re-fetches the list instead of
                                        // inserting locally, so the new entry appears lowercased
                                        // and the user's own address stays filtered out.
                                        getWhiteList();
                                        showShortToast(getString(R.string.add_success));
                                        break;
                                    case 2:
                                        showShortToast(getString(R.string.white_email_exist));
                                        break;
                                    case 3:
                                        showShortToast(getString(R.string.add_white_max_alert));
                                        break;
                                    // Code 4 has its own message, beyond the codes listed in the
                                    // comment above.
                                    case 4:
                                        showShortToast(getString(R.string.add_white_error));
                                        break;
                                    case 1000:
                                        showShortToast(getString(R.string.request_overtime));
                                        break;
                                    case -13:
                                        showShortToast(getString(R.string.request_net_error));
                                        break;
                                    default:
                                        showShortToast(getString(R.string.white_email_add_fail));
                                        break;
                                }
                            }

                            @Override
                            public void loading() {
                                loading.show();
                            }
                        });
                        RequestEmailPrint requestEmailPrint = new RequestEmailPrint();
                        requestEmailPrint.setUserId(GlobalInfo.getInstance().getCurrentUser().getUserId());
                        requestEmailPrint.setAk("YOUR_ACCESS_KEY");
                        requestEmailPrint.setEmail(email);
                        requestEmailPrint.setDeviceID(deviceId);
                        httpPresenter.addWhiteEmail(requestEmailPrint);
                    } else {
                        showShortToast(getString(R.string.email_not_null));
                    }
                }
            }
        });

    }

    private void deleteWhiteEmail(int position) {
        // Does nothing when the list is empty; otherwise the user must confirm the dialog before
        // the remove request is sent, and cancel does nothing.
        if(localWhiteInfos.size() > 0) {

            CustomDailogFactory.showAlertDialog(this, getString(R.string.white_delete_head), new CustomDailogFactory.DialogListener() {
                @Override
                public void okBtn() {
                    final Dialog deleteDialog = CustomDailogFactory.showLoadingDialog(MapEmailDetailActivity.this);
                    HttpPresenterImpl httpPresenter = new HttpPresenterImpl(new HttpViewCallBack.RemoveWhiteEmail() {
                        @Override
                        public void returnRemoveResult(int result, ResponseEmailPrint responseEmailPrint) {
                            deleteDialog.dismiss();
                            switch (result) {
                                case 1:
                                    // Success re-fetches the whole list, which clears it and then
                                    // refreshes the adapter.
                                    getWhiteList();
                                    showShortToast(getString(R.string.delete_success));
                                    break;
                                case 2:
                                    showShortToast(getString(R.string.white_email_no_exist));
                                    break;
                                case 1000:
                                    showShortToast(getString(R.string.request_overtime));
                                    break;
                                case -13:
                                    showShortToast(getString(R.string.request_net_error));
                                    break;
                                default:
                                    showShortToast(getString(R.string.delete_failure));
                                    break;
                            }
                        }

                        @Override
                        public void loading() {
                            deleteDialog.show();
                        }
                    });
                    RequestEmailPrint requestEmailPrint = new RequestEmailPrint();
                    requestEmailPrint.setUserId(GlobalInfo.getInstance().getCurrentUser().getUserId());
                    requestEmailPrint.setAk("YOUR_ACCESS_KEY");
                    requestEmailPrint.setDeviceID(deviceId);
                    // The position is looked up in localWhiteInfos when OK is tapped, so the email
                    // sent is whichever entry sits at that index at that moment.
                    requestEmailPrint.setEmail(localWhiteInfos.get(position).getEmailName());
                    httpPresenter.removeWhiteEmail(requestEmailPrint);
                }

                @Override
                public void cancelBtn() {

                }
            });
        }
    }
}
