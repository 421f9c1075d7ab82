/*
 * Screen for choosing one of three canvas ratios for a note. On confirm it either opens
 * NotebookActivity or returns the ratio to its caller. onCreate binds the views, attaches click
 * listeners, then runs init, which shows only the back and check icons, preselects the first
 * option and reads the fromActivity extra. Each option tap goes through tabPage, which redraws the
 * three backgrounds and sets currRatio. The notebook_ratio value sent on is mapped from the option
 * index and is not equal to it.
 */
package cn.quavero.cubinote.notebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.component.MyTextView;

/**
 * Description :画板比例选择界面
 */
public class SelectNoteCanvasActivity extends BaseActivity implements View.OnClickListener{


    private ImageView ivBack;               //返回键控件
    private TextView tvBack;                //返回文字控件
    private TextView tvSure;                //完成
    private ImageView ivSure;
    private MyTextView tvTitle;

    private RelativeLayout selectOne,selectTwo,selectThree;
    /**
     * Holds 1, 2 or 0 for the first, second or third option. It starts at 0, but init sets it to
     * 1.
     */
    int currRatio = 0;//记录笔记选中的画板比例
    /**
     * Becomes null when the launching intent has no fromActivity extra, which is why onClick
     * checks it before comparing.
     */
    String fromActivity = "";//记录是从哪里过来的

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_note_canvas);
        findViewById();
        setListener();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void reLayout() {
    }

    @Override
    protected void findViewById() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvBack = (TextView) findViewById(R.id.tv_left);
        tvSure = (TextView) findViewById(R.id.tv_right);
        ivSure = (ImageView) findViewById(R.id.iv_right);
        tvTitle = (MyTextView) findViewById(R.id.tv_title);

        selectOne = (RelativeLayout) findViewById(R.id.note_canvas_select_one);
        selectTwo = (RelativeLayout) findViewById(R.id.note_canvas_select_two);
        selectThree = (RelativeLayout) findViewById(R.id.note_canvas_select_three);


        tvTitle.setText(R.string.select_canvas_ratio);

    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(this);
        // tvSure gets a listener, but init hides it and onClick has no case for its id.
        tvSure.setOnClickListener(this);
        ivSure.setOnClickListener(this);
        selectOne.setOnClickListener(this);
        selectTwo.setOnClickListener(this);
        selectThree.setOnClickListener(this);
    }

    @Override
    protected void init() {
        ivBack.setVisibility(View.VISIBLE);
        tvBack.setVisibility(View.GONE);
        tvSure.setVisibility(View.GONE);
        ivSure.setVisibility(View.VISIBLE);

        // Preselecting the first option means currRatio is 1 if the user confirms without tapping
        // an option.
        tabPage(0);//默认选中第一个画板比例

        Intent intent = getIntent();
        if(intent!=null){
            fromActivity = intent.getStringExtra("fromActivity");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back finishes without setResult, so a caller waiting for a result gets
            // RESULT_CANCELED and no ratio.
            case R.id.iv_back://返回键
                finish();
                break;

            case R.id.iv_right: //完成
                // When launched from QuickPrintTemplateActivity, the notebook screen is opened
                // directly with the ratio and the same origin tag. Otherwise the ratio is returned
                // to the caller under notebook_ratio. In both cases this screen then finishes.
                if(fromActivity != null && fromActivity.equals("QuickPrintTemplateActivity")){
                    Intent intent = new Intent(SelectNoteCanvasActivity.this, NotebookActivity.class);
                    intent.putExtra("fromActivity", "QuickPrintTemplateActivity");
                    intent.putExtra("notebook_ratio",currRatio);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("notebook_ratio", currRatio);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;

            case R.id.note_canvas_select_one:
                tabPage(0);
                break;

            case R.id.note_canvas_select_two:
                tabPage(1);
                break;

            case R.id.note_canvas_select_three:
                tabPage(2);
                break;

            default:
                break;
        }
    }

    /**
     * 切换选中的画板比例
     */
    private void tabPage(int checkId){
        // Index to ratio: 0 gives 1, 1 gives 2, 2 gives 0; for example, tapping the third option
        // sends notebook_ratio 0. The third option uses its own checked and unchecked images,
        // while the first two share shape drawables. Any other index changes nothing.
        switch (checkId) {
            case 0:
                selectOne.setBackgroundResource(R.drawable.bg_canvas_shape_select);//框
                selectTwo.setBackgroundResource(R.drawable.bg_canvas_shape_no_select);
                selectThree.setBackgroundResource(R.drawable.pic_canvas_unchecked);
                currRatio = 1;
                break;
            case 1:
                selectOne.setBackgroundResource(R.drawable.bg_canvas_shape_no_select);
                selectTwo.setBackgroundResource(R.drawable.bg_canvas_shape_select);
                selectThree.setBackgroundResource(R.drawable.pic_canvas_unchecked);
                currRatio = 2;
                break;
            case 2:
                selectOne.setBackgroundResource(R.drawable.bg_canvas_shape_no_select);
                selectTwo.setBackgroundResource(R.drawable.bg_canvas_shape_no_select);
                selectThree.setBackgroundResource(R.drawable.pic_canvas_checked);
                currRatio = 0;
                break;
        }
    }
}
