/*
 * Shows the user's quick-print templates as a single-choice list for one printer, the one given by
 * the SmartGuid extra. Loading runs in two network steps: first the user's templates fill
 * templateInfos, and only then the device-to-template links are fetched, to mark the row linked to
 * this printer. Choosing a row, or pressing Default, asks QuickPrintUtils to link that template.
 * Only its success callback moves the check mark. A failure just redraws the list, so the tapped
 * row goes back to the state held in templateInfos.
 */
package cn.quavero.cubinote.quickprint;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.quickprint.adapter.SelectTemplateAdapter;
import cn.quavero.cubinote.quickprint.databean.DeviceTemplateInfo;
import cn.quavero.cubinote.quickprint.databean.GetDeviceTemplateResult;
import cn.quavero.cubinote.quickprint.databean.GetUserTemplateResult;
import cn.quavero.cubinote.quickprint.databean.TemplateInfo;
import cn.quavero.cubinote.quickprint.requesttask.GetDeviceTemplateTask;
import cn.quavero.cubinote.quickprint.requesttask.GetUserTemplateTask;
import cn.quavero.cubinote.quickprint.util.QuickPrintUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Device settings → quick print: the user's templates, the one linked to this printer's button
 * (extra "SmartGuid") checked. Checking another links it to the button; "Default" links the
 * default template (the first of the list) again.
 */
public class QuickPrintSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private MyTextView tvTitle;
    private MyTextView tvDefault;

    /**
     * May be null when the extra is missing. Then no device entry can match, because equals(null)
     * is false, and no row is ever checked.
     */
    private String smartGuid;
    /**
     * The adapter gets this same list. It is only cleared and refilled, never replaced, so the
     * adapter sees every change once it is notified.
     */
    private final List<TemplateInfo> templateInfos = new ArrayList<>();
    private SelectTemplateAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_print_setting);
        smartGuid = getIntent().getStringExtra("SmartGuid");
        findViewById();
        setListener();
        init();
    }

    @Override
    protected void findViewById() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (MyTextView) findViewById(R.id.tv_title);
        tvDefault = (MyTextView) findViewById(R.id.tv_right);
        tvTitle.setText(R.string.quick_print_setting);

        // These views are fields of BaseActivity and are shared by both quick-print screens.
        emptyRecyclerView = findViewById(R.id.empty_recycler_view);
        emptyShow = findViewById(R.id.empty_recycler_view_null);
        emptyAlertTv = findViewById(R.id.empty_recycler_view_tv);
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(this);
        tvDefault.setOnClickListener(this);
    }

    @Override
    protected void init() {
        emptyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectTemplateAdapter(templateInfos, this);
        adapter.setListener(new SelectTemplateAdapter.ItemListener() {
            @Override
            public void checked(int position) {
                setTemplate(position);
            }
        });
        emptyRecyclerView.setAdapter(adapter);
        emptyRecyclerView.setEmptyView(emptyShow);
        // Runs after the adapter and the empty view are set, so the empty view shows until the
        // first reply arrives.
        getTemplates();
    }

    @Override
    protected void reLayout() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                // With no templates there is no row 0 to mark, so pressing Default does nothing.
                if (templateInfos.isEmpty()) {
                    return;
                }
                // Position 0 is passed because the default template comes first in the list; on
                // success row 0 becomes the checked one.
                QuickPrintUtils.recoverDefaultTemplate(this, smartGuid, listenerFor(0));
                break;
            default:
                break;
        }
    }

    /** Fetches the user's templates, then which of them is linked to this printer. */
    private void getTemplates() {
        // Kept final so that the callback can pass it on to the second request.
        final int userId = GlobalInfo.getInstance().getCurrentUser().getUserId();
        GetUserTemplateTask task = new GetUserTemplateTask(this, userId, true);
        task.setResultListener(new GetUserTemplateTask.ResultListener() {
            @Override
            public void getResult(GetUserTemplateResult result) {
                // A reply counts only when it is present, its code is 1 and it has a list.
                // Otherwise the current rows are kept and only a toast is shown.
                if (result == null || result.getCode() != 1 || result.getTemplateList() == null) {
                    showShortToast(R.string.do_fail);
                    return;
                }
                templateInfos.clear();
                templateInfos.addAll(result.getTemplateList());
                adapter.notifyDataSetChanged();
                // Called only after the list is filled, because marking the linked row needs the
                // template ids to compare against.
                getDeviceTemplate(userId);
            }

            @Override
            public void netError() {
                showShortToast(R.string.error_network_exception);
            }
        });
        task.execute();
    }

    private void getDeviceTemplate(int userId) {
        GetDeviceTemplateTask task = new GetDeviceTemplateTask(userId);
        task.setResultListener(new GetDeviceTemplateTask.ResultListener() {
            @Override
            public void getResult(GetDeviceTemplateResult result) {
                // A missing reply or a missing list is dropped silently, which leaves every row
                // unchecked. The code field of this reply is never read.
                if (result == null || result.getDeviceList() == null) {
                    return;
                }
                // For example, if this printer's entry links template 7 and templateInfos holds
                // ids 3, 7 and 9, then check(1) runs. With several matches the last one stays
                // checked, since each check clears all the others.
                for (DeviceTemplateInfo info : result.getDeviceList()) {
                    if (info.getSmartGuid() != null && info.getSmartGuid().equals(smartGuid)) {
                        for (int i = 0; i < templateInfos.size(); i++) {
                            if (templateInfos.get(i).getTemplateId() == info.getTemplateId()) {
                                check(i);
                            }
                        }
                    }
                }
            }

            @Override
            public void netError() {
                showShortToast(R.string.error_network_exception);
            }
        });
        task.execute();
    }

    /** Links the template at this position to the printer's button. */
    private void setTemplate(int position) {
        // Tapping the row that is already linked sends nothing. The redraw only undoes the change
        // the tap made on screen.
        if (templateInfos.get(position).isSelected()) {
            adapter.notifyDataSetChanged();
            return;
        }
        // The loading dialog is handed to setQuickPrint together with the listener.
        Dialog dialog = CustomDailogFactory.showLoadingDialog(this);
        QuickPrintUtils.setQuickPrint(templateInfos.get(position).getTemplateId(), smartGuid, dialog,
                listenerFor(position));
    }

    /**
     * The position is captured for the callback, so on success that row is the one marked, even if
     * the user taps elsewhere while the request is running.
     */
    private QuickPrintUtils.SetQuickPrintListener listenerFor(final int position) {
        return new QuickPrintUtils.SetQuickPrintListener() {
            @Override
            public void setSuccess() {
                check(position);
                showShortToast(R.string.setting_success);
            }

            @Override
            public void setFailure() {
                // the toggle the user tapped goes back to the state of the list
                adapter.notifyDataSetChanged();
                showShortToast(R.string.setting_fail);
            }
        };
    }

    /** Marks only the template at this position as the printer's. */
    private void check(int position) {
        // For example, check(2) on four rows leaves the selections false, false, true, false.
        // Exactly one row stays selected when the position is in range, and none when it is not.
        for (int i = 0; i < templateInfos.size(); i++) {
            templateInfos.get(i).setSelected(i == position);
        }
        adapter.notifyDataSetChanged();
    }
}
