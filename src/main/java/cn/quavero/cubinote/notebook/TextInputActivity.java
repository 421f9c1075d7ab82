/*
 * Collects a piece of note text along with a bold flag and a font choice. The style choices are
 * kept in static CommonData fields, and the typed string goes back to the caller as the result
 * extra "et". onCreate runs findViewById, setListener and init in that order because the listeners
 * and init use the views found first. init calls fontInit before restoring a font, so the list and
 * adapter exist when a re-edit selects one. With "note_text_reedit" true, init restores bold, font
 * and text; otherwise it resets the CommonData text fields to their defaults.
 */
package cn.quavero.cubinote.notebook;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.adpter.FontListAdapter;
import cn.quavero.cubinote.common.InputUtil;
import cn.quavero.cubinote.component.MyTextView;

import java.util.ArrayList;
import java.util.List;

public class TextInputActivity extends BaseActivity implements View.OnClickListener{

    private ImageView ivBack, ivBold, ivSure;
    private TextView tvBack, tvSure;
    private MyTextView tvTitle;
    private EditText etText;
    private LinearLayout llNoteEt;
    private RecyclerView rcvFont;
    private LinearLayoutManager linearLayoutManager;
    private FontListAdapter fontListAdapter;
    private List<String> fontsName;

    /**
     * Local copy of CommonData.newSubviewTextBold, flipped by the bold icon and restored from
     * CommonData on re-edit.
     */
    boolean isBold = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_text_input);
        findViewById();
        setListener();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void findViewById() {
        ivBack = findViewById(R.id.iv_back);
        tvBack = findViewById(R.id.tv_left);
        tvSure = findViewById(R.id.tv_right);
        ivSure = findViewById(R.id.iv_right);
        tvTitle = findViewById(R.id.tv_title);
        ivBold = findViewById(R.id.iv_note_word_bold);
        etText = findViewById(R.id.et_note_et);
        rcvFont = findViewById(R.id.rcv_font);
        llNoteEt = findViewById(R.id.ll_note_et);

        // Horizontal orientation so the font choices scroll sideways in one row.
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcvFont.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(this);
        tvSure.setOnClickListener(this);
        ivSure.setOnClickListener(this);

        ivBold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fake bold is set on the paint, so the text is set again to force a redraw with
                // the new paint, and the cursor is then put back at the end.
                isBold = !isBold;
                etText.getPaint().setFakeBoldText(isBold);
                etText.setText(etText.getText().toString());
                etText.setSelection(etText.getText().toString().length());
                // Stored in shared CommonData so the caller can read the style after this activity
                // finishes.
                CommonData.newSubviewTextBold = isBold;
                if(isBold) {
                    ivBold.setBackgroundResource(R.drawable.dot_solid_gray);
                } else {
                    ivBold.setBackgroundResource(R.color.white);
                }

            }
        });

        llNoteEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere in the text container opens the keyboard on etText.
                InputUtil.showKeyboard(etText);
            }
        });
    }

    @Override
    protected void reLayout() {

    }

    @Override
    protected void init() {
        ivBack.setVisibility(View.VISIBLE);
        tvBack.setVisibility(View.GONE);
        tvSure.setVisibility(View.GONE);
        tvTitle.setVisibility(View.GONE);
        ivSure.setVisibility(View.VISIBLE);

        InputUtil.showKeyboard(etText);

        fontInit();


        Intent i = getIntent();
        // Re-edit path: bold, font and text are restored from CommonData and the intent instead of
        // being reset.
        if(i != null && i.getBooleanExtra("note_text_reedit", false)) {
            etText.getPaint().setFakeBoldText(CommonData.newSubviewTextBold);
            isBold = CommonData.newSubviewTextBold;
            // "default_font" stands for the system typeface; any other value is a file name under
            // assets/fonts.
            if(!"default_font".equals(CommonData.newSubviewTextFont)) {
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + CommonData.newSubviewTextFont);
                etText.setTypeface(typeface);
                // Highlights the list entry matching the stored font, e.g. "lobster.ttf" sits at
                // index 4, so item 4 is selected.
                for(String s : fontsName) {
                    if(s != null) {
                        if(s.equals(CommonData.newSubviewTextFont)) {
                            fontListAdapter.setSelectPos(fontsName.indexOf(s));
                            fontListAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } else {
                etText.setTypeface(Typeface.DEFAULT);
            }
            etText.setText(i.getStringExtra("note_text"));
        } else {
            // A new text starts from zero size, the default font and no bold, so the previous
            // note's style does not carry over.
            CommonData.newSubviewTextWidth = 0;
            CommonData.newSubviewTextHeight = 0;
            CommonData.newSubviewTextFont = "default_font";
            CommonData.newSubviewTextBold = false;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                InputUtil.hideKeyboard(this, etText);
                finish();
                break;
            case R.id.iv_right:
                String et = etText.getText().toString();
                // Empty text does nothing, leaving the activity open with no result.
                if(et != null && et.length() > 0) {
                    // Caps the width at the screen width. With ScreenWidth 1080, a measured width
                    // of 1200 stores 1080, while a measured width of 600 stores etText.getWidth().
                    CommonData.newSubviewTextWidth = CommonData.ScreenWidth;
                    CommonData.newSubviewTextWidth = etText.getMeasuredWidth() > CommonData.newSubviewTextWidth ? CommonData.newSubviewTextWidth : etText.getWidth();
                    CommonData.newSubviewTextHeight = etText.getHeight();
                    Intent intent = new Intent();
                    // Only the string travels in the intent; size, font and bold are read by the
                    // caller from CommonData.
                    intent.putExtra("et", et);
                    setResult(RESULT_OK, intent);
                    InputUtil.hideKeyboard(this, etText);
                    finish();
                }
                break;
        }
    }

    private void fontInit() {
        fontListAdapter = new FontListAdapter(this, 0);
        rcvFont.setAdapter(fontListAdapter);
        fontsName = new ArrayList<>();
        // Index 0 is the default-font entry: the click handler maps position 0 to Typeface.DEFAULT
        // and "default_font", so its name is never loaded as an asset.
        fontsName.add("");
        fontsName.add("architects_daughter.ttf");
        fontsName.add("gloria_hallelujah.ttf");
        fontsName.add("lato_regular.ttf");
        fontsName.add("lobster.ttf");
        fontsName.add("opensans_regular.ttf");
        fontsName.add("pacifico.ttf");
        fontsName.add("satisfy_regular.ttf");
        fontsName.add("sedgwickave_regular.ttf");

        fontListAdapter.setOnItemClickLitener(new FontListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                fontListAdapter.setSelectPos(position);
                fontListAdapter.notifyDataSetChanged();
                if (position != 0) {
                    // Every other position loads its file from assets/fonts and stores that file
                    // name as the current font.
                    Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontsName.get(position));
                    etText.setTypeface(typeface);
                    CommonData.newSubviewTextFont = fontsName.get(position);
                } else {
                    etText.setTypeface(Typeface.DEFAULT);
                    CommonData.newSubviewTextFont = "default_font";
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        // Returning true lets the animator reuse the same holder when notifyDataSetChanged updates
        // the selection, instead of cross-fading a copy.
        DefaultItemAnimator animator = new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        };
        rcvFont.setItemAnimator(animator);
    }

    public void showToastMsg(int stringRsid) {
        // Resolves the string resource id before showing it as a short toast.
        String message = getResources().getString(stringRsid);
        Toast.makeText(TextInputActivity.this, message,
                Toast.LENGTH_SHORT).show();
    }

}
