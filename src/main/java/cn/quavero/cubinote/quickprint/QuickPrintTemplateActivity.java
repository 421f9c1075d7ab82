/*
 * Lists the user's quick-print templates and lets the user add or delete them. Templates are
 * fetched into templateInfos, which the adapter shares. A tap on the add button starts the compose
 * flow in other screens. Because that flow can end far from here, a static flag is set when it
 * uploads, and onResume fetches the list again. A deletion runs on the server first, and the row
 * is removed from the list only after a success code.
 */
package cn.quavero.cubinote.quickprint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.notebook.SelectNoteCanvasActivity;
import cn.quavero.cubinote.quickprint.adapter.UserTemplateAdapter;
import cn.quavero.cubinote.quickprint.databean.GetUserTemplateResult;
import cn.quavero.cubinote.quickprint.databean.TemplateInfo;
import cn.quavero.cubinote.quickprint.requesttask.DeleteUserTemplateTask;
import cn.quavero.cubinote.quickprint.requesttask.GetUserTemplateTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Me → quick print templates: the user's templates from the cloud (the default one first), "Add"
 * composes a new one (canvas ratio → notebook → DoImageActivity uploads it), a tap on a template
 * other than the default deletes it after a confirmation.
 */
public class QuickPrintTemplateActivity extends BaseActivity implements View.OnClickListener {

    /** Set by DoImageActivity after an upload: the list is fetched again when this screen shows. */
    public static boolean isChange = false;

    private ImageView ivBack;
    private MyTextView tvTitle;
    private MyTextView tvAdd;

    /**
     * The adapter shares this list, so it is refilled in place rather than replaced.
     */
    private final List<TemplateInfo> templateInfos = new ArrayList<>();
    private UserTemplateAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_print_template);
        findViewById();
        setListener();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the fetch, so the next resume does not fetch again unless
        // there was another upload.
        if (isChange) {
            isChange = false;
            getTemplates(true);
        }
    }

    @Override
    protected void findViewById() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (MyTextView) findViewById(R.id.tv_title);
        tvAdd = (MyTextView) findViewById(R.id.tv_right);
        tvTitle.setText(R.string.label_quick_print_templates);

        emptyRecyclerView = findViewById(R.id.empty_recycler_view);
        emptyShow = findViewById(R.id.empty_recycler_view_null);
        emptyAlertTv = findViewById(R.id.empty_recycler_view_tv);
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // The field is static, so it outlives earlier instances of this screen. It is cleared here
        // because this method already fetches the list.
        isChange = false;
        emptyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserTemplateAdapter(templateInfos, this);
        adapter.setListener(new UserTemplateAdapter.ItemListener() {
            @Override
            public void imageClick(int position) {
                deleteTemplate(position);
            }
        });
        emptyRecyclerView.setAdapter(adapter);
        emptyRecyclerView.setEmptyView(emptyShow);
        // The first load passes true, and so does a reload after an upload, so both show the
        // task's loading dialog.
        getTemplates(true);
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
                Intent intent = new Intent(this, SelectNoteCanvasActivity.class);
                // The starting screen is named in the extra, so the canvas screen can tell which
                // flow it belongs to.
                intent.putExtra("fromActivity", "QuickPrintTemplateActivity");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /** Fetches the user's templates and shows them. */
    private void getTemplates(boolean showDialog) {
        GetUserTemplateTask task = new GetUserTemplateTask(this,
                GlobalInfo.getInstance().getCurrentUser().getUserId(), showDialog);
        task.setResultListener(new GetUserTemplateTask.ResultListener() {
            @Override
            public void getResult(GetUserTemplateResult result) {
                // As on the settings screen, a reply is used only when it is present, has code 1
                // and has a list; otherwise the old rows stay.
                if (result != null && result.getCode() == 1 && result.getTemplateList() != null) {
                    templateInfos.clear();
                    templateInfos.addAll(result.getTemplateList());
                    adapter.notifyDataSetChanged();
                } else {
                    showShortToast(R.string.do_fail);
                }
            }

            @Override
            public void netError() {
                showShortToast(R.string.error_network_exception);
            }
        });
        task.execute();
    }

    /** Asks, then deletes the template at this position; the default one (row 0) stays. */
    private void deleteTemplate(final int position) {
        // This relies on the server putting the default template first. If it did not, a different
        // template would be protected.
        if (position == 0) {
            showShortToast(R.string.default_template_not_deletable);
            return;
        }
        // The item is taken before the dialog opens. The removal later is by this object, not by
        // position, so rows that shift before the reply comes cannot cause a different row to be
        // removed.
        final TemplateInfo templateInfo = templateInfos.get(position);
        CustomDailogFactory.showAlertDialog(this, getString(R.string.delete_template_hint),
                new CustomDailogFactory.DialogListener() {
                    @Override
                    public void okBtn() {
                        DeleteUserTemplateTask task = new DeleteUserTemplateTask(
                                QuickPrintTemplateActivity.this, templateInfo.getTemplateId());
                        task.setResultListener(new DeleteUserTemplateTask.ResultListener() {
                            @Override
                            public void getResult(int resultCode) {
                                // Only code 1 removes the row. Every other code leaves the list as
                                // it is and shows only a toast.
                                if (resultCode == 1) {
                                    templateInfos.remove(templateInfo);
                                    adapter.notifyDataSetChanged();
                                    showShortToast(R.string.template_deleted);
                                } else if (resultCode == -13) {
                                    showShortToast(R.string.error_network_exception);
                                } else {
                                    showShortToast(R.string.do_fail);
                                }
                            }
                        });
                        task.execute();
                    }

                    @Override
                    public void cancelBtn() {
                    }
                });
    }
}
