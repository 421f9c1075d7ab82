/*
 * Shows the text box template picker: a two-page ViewPager of four-column grids of template
 * images, a row of page dots, and a complete button. The static images and paddingArr lists, along
 * with arrTextSize, hold one entry per template at the same index. The picker sends that index to
 * NotebookActivity through getInfoByTextboxTool with code 2, and the complete button sends code 1.
 * initView inflates the two page views before findViewById looks up their grids; initData then
 * wires up adapters, dots and clicks.
 */
package cn.quavero.cubinote.notebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.adpter.NoteTextboxAdapter;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.gugucircle.PictureUtils;

import java.util.ArrayList;
import java.util.List;

public class NoteTextboxToolFragment extends BaseFragment {

    String TAG = "NoteTextboxToolFragment";

    ImageView ivComplete;
    ViewPager viewPager;

    GridView gvPage1;
    GridView gvPage2;
    NoteTextboxAdapter gvAdapter1;
    NoteTextboxAdapter gvAdapter2;

    LinearLayout  llDot;
    List<ImageView> ivDotList;

    /**
     * Ten template drawables and ten four-value padding entries, filled once by the static block
     * and shared by all instances. getImages and getPaddingArr return these same list objects, and
     * callers look up entries by template index.
     */
    private static List<Integer> images = new ArrayList();       // 模板ID
    private static List<Integer[]> paddingArr = new ArrayList();// padding数据
    /**
     * Indexed like images: template 9 uses text size 22 and padding {40, 0, 40, 0}.
     */
    public static int[] arrTextSize = {25, 25, 25, 25, 22, 25, 21, 17, 25, 22};// 文本字号控制

    View viewPage1;
    View viewPage2;
    List<View> viewList;

    static {
        images.add(R.drawable.textbox_normal);
        images.add(R.drawable.textbox_vertical_rotate);
        images.add(R.drawable.textbox_vertical);

        images.add(R.drawable.textbox_01_01);
        images.add(R.drawable.textbox_01_02);
        images.add(R.drawable.textbox_01_03);
        images.add(R.drawable.textbox_01_04);
        images.add(R.drawable.textbox_01_05);
        images.add(R.drawable.textbox_01_06);
        images.add(R.drawable.textbox_01_07);

        // The first three templates get zero padding. The rest have their own values, in the same
        // order as the drawables above.
        paddingArr.add(new Integer[]{0, 0, 0, 0});
        paddingArr.add(new Integer[]{0, 0, 0, 0});
        paddingArr.add(new Integer[]{0, 0, 0, 0});

        paddingArr.add(new Integer[]{0, 0, 0, 40});
        paddingArr.add(new Integer[]{20, 0, 20, 35});
        paddingArr.add(new Integer[]{0, 0, 0, 40});
        paddingArr.add(new Integer[]{30, 0, 30, 20});
        paddingArr.add(new Integer[]{50, 0, 60, 15});
        paddingArr.add(new Integer[]{0, 0, 10, 35});
        paddingArr.add(new Integer[]{40, 0, 40, 0});
    }

    public NoteTextboxToolFragment() {

    }

    public NoteTextboxToolFragment(BaseApplication baseApplication, Activity activity, Context context) {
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
        mView = inflater.inflate(R.layout.fragment_note_textbox_tool, container, false);

        // initView must run first. findViewById reads the grids from the page views it inflates,
        // and addDot adds to the list it creates.
        initView(inflater);
        findViewById();
        setListener();
        initData();
        return mView;
    }

    private void initView(LayoutInflater inflater) {
        // Each page is a separate inflation of the same grid layout. Both are inflated with no
        // parent and attached later by pagerAdapter.
        viewPage1 = inflater.inflate(R.layout.view_gridview,null);
        viewPage2 = inflater.inflate(R.layout.view_gridview,null);
        ivDotList = new ArrayList<>();

        viewList = new ArrayList<>();
        viewList.add(viewPage1);
        viewList.add(viewPage2);
    }

    @Override
    protected void initData() {
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(onPageChangeListener);

        // Page one shows templates 0 to 7 and page two shows templates 8 and 9, since subList end
        // indices are exclusive. Both adapters get views of the shared images list.
        gvAdapter1 = new NoteTextboxAdapter(mContext, images.subList(0,8));
        gvAdapter2 = new NoteTextboxAdapter(mContext, images.subList(8,10));
        gvPage1.setAdapter(gvAdapter1);
        gvPage2.setAdapter(gvAdapter2);

        // One dot per page. The first is drawn black to match the pager's starting page.
        addDot(true);
        addDot(false);

        gvPage1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((NotebookActivity)mActivity).getInfoByTextboxTool(2,position);
            }
        });

        // Positions on page two start at 0, so 8 is added to get the template index. Its second
        // cell, position 1, reports template 9.
        gvPage2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((NotebookActivity)mActivity).getInfoByTextboxTool(2,position+8);
            }
        });
    }

    @Override
    protected void findViewById() {
        ivComplete = (ImageView) findViewById(R.id.iv_complete);
        viewPager = (ViewPager) findViewById(R.id.note_textbox_viewpager);
        gvPage1 = (GridView) viewPage1.findViewById(R.id.gv);
        gvPage2 = (GridView) viewPage2.findViewById(R.id.gv);
        llDot = (LinearLayout) findViewById(R.id.ll_dot);

        // Four columns, so page one's eight templates fill two rows. The transparent ColorDrawable
        // hides the pressed highlight.
        gvPage1.setNumColumns(4);
        gvPage2.setNumColumns(4);
        gvPage1.setSelector(new ColorDrawable(0));
        gvPage2.setSelector(new ColorDrawable(0));
    }

    /**
     * Adds a 5 dp dot with 2.5 dp margins on each side, which leaves 5 dp between neighbouring
     * dots. Its position in ivDotList matches its page index.
     */
    private void addDot(boolean isBlack) {
        ImageView ivDot = new ImageView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PictureUtils.dpToPx(mContext, 5), PictureUtils.dpToPx(mContext, 5));
        params.setMargins(PictureUtils.dpToPx(mContext, 2.5f), 0, PictureUtils.dpToPx(mContext, 2.5f), 0);
        ivDot.setLayoutParams(params);

        if (isBlack) ivDot.setImageResource(R.drawable.dot_solid_black);
        else ivDot.setImageResource(R.drawable.dot_solid_gray);

        ivDotList.add(ivDot);
        llDot.addView(ivDot);
    }

    /**
     * Serves the two prebuilt page views. instantiateItem returns the view itself as the key,
     * which is why isViewFromObject compares by identity. destroyItem detaches the view so it can
     * be added again later.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }
    };

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Turns every dot gray, then turns the selected page's dot black. The size check skips
            // any page without a dot.
            for (ImageView ivDot:ivDotList) {
                ivDot.setImageResource(R.drawable.dot_solid_gray);
            }
            if (position < ivDotList.size()) {
                ivDotList.get(position).setImageResource(R.drawable.dot_solid_black);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void setListener() {
        ivComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NotebookActivity)mActivity).getInfoByTextboxTool(1,0);
            }
        });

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

    public static List<Integer> getImages() {
        return images;
    }

    public static List<Integer[]> getPaddingArr() {
        return paddingArr;
    }

}
