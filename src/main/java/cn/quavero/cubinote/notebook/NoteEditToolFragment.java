/*
 * Builds the note editor's formatting toolbar. One tab holds the alignment buttons and a font-size
 * slider, and the other holds a horizontal font list. Each choice goes to the hosting
 * NotebookActivity through getInfoByEditTool: the first argument is one of the code constants
 * below, and the second and third carry a font file name or a number. onCreateView runs
 * findViewById, setListener and initData in that order, because each step uses views or the
 * adapter made by the one before. mActivity is cast to NotebookActivity on every call, so the
 * fragment works only inside that activity.
 */
package cn.quavero.cubinote.notebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.adpter.FontListAdapter;
import cn.quavero.cubinote.common.CommonAPI;

import java.util.ArrayList;
import java.util.List;

public class NoteEditToolFragment extends BaseFragment {

    String TAG = "NoteEditToolFragment";

    /**
     * These are looked up in findViewById and returned by the getters at the end of the class.
     * This class attaches no listener to them.
     */
    ImageView ivBold;
    ImageView ivUnderLine;
    ImageView ivItalic;

    ImageView ivAlignLeft;
    ImageView ivAlignCenter;
    ImageView ivAlignRight;

    ImageView ivTabEdit;
    ImageView ivTabFont;
    LinearLayout llTooEdit;
    RecyclerView rcvFont;

    /**
     * The slider's progress is sent to the activity as is, while tvFontSize shows progress plus
     * one.
     */
    SeekBar skFontSise;
    TextView tvFontSize;

    ImageView ivComplete;

    LinearLayoutManager linearLayoutManager;
    FontListAdapter fontListAdapter;
    /**
     * Font file names, looked up by the clicked row position in the font list.
     */
    List<String> fontsName;

    /**
     * Passed as the first argument of getInfoByEditTool so the activity can tell which setting
     * changed. HINT_TOOL is sent by the complete icon.
     */
    static final int HINT_TOOL = 0;
    static final int TEXT_FONT = 1;
    static final int TEXT_SIZE = 2;
    static final int TEXT_ALIGN = 3;

    public NoteEditToolFragment() {
    }

    /**
     * Hands the application, activity and context to BaseFragment. The mActivity, mContext and
     * mView fields used below are declared there, not here.
     */
    public NoteEditToolFragment(BaseApplication baseApplication, Activity activity, Context context) {
        super(baseApplication, activity, context);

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
        mView = inflater.inflate(R.layout.fragment_note_edit_tool, container, false);

        // Order matters here. setListener needs the views found first, and initData needs
        // fontListAdapter, which findViewById creates.
        findViewById();
        setListener();
        initData();
        return mView;
    }

    @Override
    protected void initData() {
        fontListAdapter.setOnItemClickLitener(new FontListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Records the tapped row as selected and rebinds every row so all of them reflect
                // the new selection.
                fontListAdapter.setSelectPos(position);
                fontListAdapter.notifyDataSetChanged();

                // Row 0 is sent as null instead of its list entry; any other row sends its file
                // name. For example, tapping row 3 sends TEXT_FONT with "lato_regular.ttf".
                if (position != 0) {
                    ((NotebookActivity) mActivity).getInfoByEditTool(TEXT_FONT, fontsName.get(position), 0);
                } else {
                    ((NotebookActivity) mActivity).getInfoByEditTool(TEXT_FONT, null, 0);
                }

            }

            // Long presses on a font row do nothing.
            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    @Override
    protected void findViewById() {
        ivBold = (ImageView) findViewById(R.id.btnBold);
        ivUnderLine = (ImageView) findViewById(R.id.btnUnderLine);
        ivItalic = (ImageView) findViewById(R.id.btnItalic);

        ivAlignLeft = (ImageView) findViewById(R.id.btnAlignLeft);
        ivAlignCenter = (ImageView) findViewById(R.id.btnAlignCenter);
        ivAlignRight = (ImageView) findViewById(R.id.btnAlignRight);

        ivTabEdit = (ImageView) findViewById(R.id.iv_tab_edit_tool);
        ivTabFont = (ImageView) findViewById(R.id.iv_tab_font_tool);
        ivComplete = (ImageView) findViewById(R.id.iv_select_tool);

        llTooEdit = (LinearLayout) findViewById(R.id.ll_tool_edit);
        rcvFont = (RecyclerView) findViewById(R.id.rcv_font);

        skFontSise = (SeekBar) findViewById(R.id.sk_font_size);
        tvFontSize = (TextView) findViewById(R.id.tv_font_size);

        // Lays the font list out as a single horizontal row.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcvFont.setLayoutManager(linearLayoutManager);

        // The adapter is attached here so that initData can register its click listener on it.
        fontListAdapter = new FontListAdapter(getActivity(), 0);
        rcvFont.setAdapter(fontListAdapter);

        // Clicking row n sends fontsName.get(n), so this order has to match the order of the rows
        // the font list shows.
        fontsName = new ArrayList<String>();
        fontsName.add("");
        fontsName.add("architects_daughter.ttf");
        fontsName.add("gloria_hallelujah.ttf");
        fontsName.add("lato_regular.ttf");
        fontsName.add("lobster.ttf");
        fontsName.add("opensans_regular.ttf");
        fontsName.add("pacifico.ttf");
        fontsName.add("satisfy_regular.ttf");
        fontsName.add("sedgwickave_regular.ttf");

    }

    @Override
    protected void setListener() {
        ivAlignLeft.setOnClickListener(editTool);
        ivAlignCenter.setOnClickListener(editTool);
        ivAlignRight.setOnClickListener(editTool);

        ivTabEdit.setOnClickListener(editTool);
        ivTabFont.setOnClickListener(editTool);
        ivComplete.setOnClickListener(editTool);

        skFontSise.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sets NotebookActivity's static change flag; alignment changes set it too, but
                // font picks do not.
                NotebookActivity.isViewsChange = true;
                // The label is one-based while progress is zero-based. Progress 0 shows "1" and
                // sends 0, and progress 24 shows "25" and sends 24. fromUser is not checked, so a
                // setProgress call from code also reaches the activity.
                tvFontSize.setText(progress + 1 + "");
                ((NotebookActivity) mActivity).getInfoByEditTool(TEXT_SIZE, null, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Logs one event per drag through CommonAPI when the touch ends, rather than on
                // every progress step.
                CommonAPI.reportEvenByMTA(mContext, "WrittingBoard3", "Size", "字号调整");
            }
        });
    }

    /**
     * One click handler shared by the three alignment buttons, the two tab icons and the complete
     * icon, chosen by view id.
     */
    View.OnClickListener editTool = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_select_tool:
                    ((NotebookActivity) mActivity).getInfoByEditTool(HINT_TOOL, null, 0);
                    break;
                // The two tab cases swap which panel is visible and which tab icon gets the gray
                // background. The hidden panel is set to GONE so it takes up no space.
                case R.id.iv_tab_edit_tool:
                    ivTabEdit.setBackgroundResource(R.color.line_gray2);
                    ivTabFont.setBackgroundResource(R.color.white);
                    llTooEdit.setVisibility(View.VISIBLE);
                    rcvFont.setVisibility(View.GONE);
                    break;
                case R.id.iv_tab_font_tool:
                    ivTabEdit.setBackgroundResource(R.color.white);
                    ivTabFont.setBackgroundResource(R.color.line_gray2);
                    llTooEdit.setVisibility(View.GONE);
                    rcvFont.setVisibility(View.VISIBLE);

                    break;
                // The left, center and right buttons map to 0, 1 and 2 for setEditToolSelect.
                case R.id.btnAlignLeft:
                    setEditToolSelect(0);
                    break;
                case R.id.btnAlignCenter:
                    setEditToolSelect(1);
                    break;
                case R.id.btnAlignRight:
                    setEditToolSelect(2);
                    break;
            }
        }
    };

    /**
     * Sets the change flag, resets all three alignment buttons to white, then highlights the
     * chosen one and sends TEXT_ALIGN with the matching Gravity constant as the value. For
     * example, 1 highlights the center button and sends Gravity.CENTER. Any other number clears
     * the highlights and sends nothing.
     */
    private void setEditToolSelect(int textAlign) {
        NotebookActivity.isViewsChange = true;
        int selectStyle = textAlign;
        ivAlignLeft.setBackgroundResource(R.color.white);
        ivAlignCenter.setBackgroundResource(R.color.white);
        ivAlignRight.setBackgroundResource(R.color.white);
        switch (selectStyle) {
            case 0:
                ivAlignLeft.setBackgroundResource(R.drawable.dot_solid_gray);
                ((NotebookActivity) mActivity).getInfoByEditTool(TEXT_ALIGN, null, Gravity.LEFT);
                break;
            case 1:
                ivAlignCenter.setBackgroundResource(R.drawable.dot_solid_gray);
                ((NotebookActivity) mActivity).getInfoByEditTool(TEXT_ALIGN, null, Gravity.CENTER);
                break;
            case 2:
                ivAlignRight.setBackgroundResource(R.drawable.dot_solid_gray);
                ((NotebookActivity) mActivity).getInfoByEditTool(TEXT_ALIGN, null, Gravity.RIGHT);
                break;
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
     * These getters give other classes the style buttons and the size slider to read or update.
     */
    public ImageView getIvBold() {
        return ivBold;
    }


    public SeekBar getSkFontSise() {
        return skFontSise;
    }

    public ImageView getIvUnderLine() {
        return ivUnderLine;
    }

    public ImageView getIvItalic() {
        return ivItalic;
    }
}
