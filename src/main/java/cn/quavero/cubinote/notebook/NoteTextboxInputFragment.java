/*
 * Hosts the text box input field: an EditText preloaded with given text, plus a complete button,
 * with the soft keyboard shown as soon as the view is built. Every text change is sent to
 * NotebookActivity through getInfoByTextboxInput with code 2 and the full current text. The
 * complete button sends code 1 with an empty string. Text supplied before the view exists is kept
 * in editInitContent and applied in initData.
 */
package cn.quavero.cubinote.notebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;

public class NoteTextboxInputFragment extends BaseFragment {

    String TAG = "NoteTextboxInputFragment";

    EditText editText;
    LinearLayout llComplete;

    NotebookUtil notebookUtil;
    /**
     * Text to show once the EditText exists. It also holds text from setEditTextContent calls made
     * before onCreateView.
     */
    String editInitContent;

    public NoteTextboxInputFragment() {
    }

    public NoteTextboxInputFragment(BaseApplication baseApplication, Activity activity, Context context,
                                    String editInitContent) {
        super(baseApplication, activity, context);
        this.editInitContent = editInitContent;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonAPI.PrintLog(TAG, "____onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonAPI.PrintLog(TAG, " onCreateView");
        mView = inflater.inflate(R.layout.fragment_note_textbox_input, container, false);

        // setListener runs before initData, so the watcher is already attached when initData sets
        // the starting text. The activity therefore receives that starting text as a code 2
        // change.
        findViewById();
        setListener();
        initData();
        return mView;
    }


    @Override
    protected void initData() {
        editText.setText(editInitContent);

        // Opens the keyboard for editText through the NotebookUtil that getNotebookUtil creates on
        // first use.
        showSoftKeyboard();
    }

    @Override
    protected void findViewById() {
        editText = (EditText) findViewById(R.id.et_note_textbox_input);
        llComplete = (LinearLayout) findViewById(R.id.ll_complete);
    }

    @Override
    protected void setListener() {
        llComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NotebookActivity) mActivity).getInfoByTextboxInput(1, "");
            }
        });

        editText.addTextChangedListener(watcher);
    }

    /**
     * Once the view exists, this writes straight into it, which also fires the watcher. Before
     * that, the text is stored and applied later by initData. A null argument is stored as null,
     * which setText shows as empty.
     */
    public void setEditTextContent(String content) {
        if(editText != null) {
            editText.setText(content);
        }else {
            editInitContent = content;
        }
    }

    @Override
    protected void refreshUI() {


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        CommonAPI.PrintLog(TAG, " onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        CommonAPI.PrintLog(TAG, " onHiddenChanged"+hidden);
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onResume() {
        CommonAPI.PrintLog(TAG, " onResume");

        super.onResume();
    }

    @Override
    public void onPause() {
        CommonAPI.PrintLog(TAG, " onPause");

        super.onPause();
    }

    @Override
    public void onDestroy() {
        CommonAPI.PrintLog(TAG, " onDestroy");
        super.onDestroy();
    }

    /**
     * Only afterTextChanged acts. It sends the whole text, not the changed range, so each edit
     * gives the activity one callback with the final string.
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            ((NotebookActivity) mActivity).getInfoByTextboxInput(2, editText.getText().toString());
        }

    };


    public EditText getEditText() {
        return editText;
    }

    public void showSoftKeyboard() {
        getNotebookUtil().showSoftKeyboard(mContext, editText);
    }

    public void hideSoftKeyboard() {
        getNotebookUtil().hideSoftKeyboard(mContext, editText);
    }

    /**
     * Creates the helper on first use with mContext and then reuses it, so showing and hiding the
     * keyboard share one instance.
     */
    public NotebookUtil getNotebookUtil() {
        if(notebookUtil == null) {
            notebookUtil = new NotebookUtil(mContext);
        }
        return notebookUtil;
    }

}
