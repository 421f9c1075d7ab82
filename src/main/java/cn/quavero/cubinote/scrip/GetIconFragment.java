/*
 * Shows a horizontal strip of icons split into six categories and lets the user pick one.
 * onCreateView inflates the layout, then findViewById wires the six tab buttons and pointer images
 * and fills the strip with the IM category, and setListener hooks up the tabs and the strip. A tab
 * click deselects every tab, selects the clicked one, shows its pointer through setPointer and
 * hands the category's array to the shared adapter, keeping it in iconList. A tap on an icon goes
 * to the hosting NotebookActivity with the entry of iconList at that position.
 */
package cn.quavero.cubinote.scrip;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.adpter.IconListAdapter;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.component.HorizontalListView;
import cn.quavero.cubinote.component.SelectorButton;
import cn.quavero.cubinote.data.Icon;
import cn.quavero.cubinote.data.IconManage;
import cn.quavero.cubinote.notebook.NotebookActivity;

public class GetIconFragment extends BaseFragment {

    private String TAG = "GetIconFragment";

    /**
     * Only the value "NotebookActivity" makes icon taps do anything; the no-argument constructor
     * leaves it empty, so a fragment built that way ignores taps.
     */
    private String fromActivity = "";

    public GetIconFragment(String fromActivity, BaseApplication mApplication, Activity mActivity, Context mContext) {
        super(mApplication, mActivity, mContext);
        this.fromActivity = fromActivity;
    }

    public GetIconFragment() {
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


    /**
     * One pointer image per tab; setPointer keeps at most one visible, matching indices 0 to 5 to
     * the IM, food, bubble, line, postmark and discover tabs in that order.
     */
    ImageView ivPointer1;
    ImageView ivPointer2;
    ImageView ivPointer3;
    ImageView ivPointer4;
    ImageView ivPointer5;
    ImageView ivPointer6;

    /**
     * Tab buttons; each gets its label and the gray and common_main colours in findViewById, and
     * all of them share onMenuClickListener.
     */
    SelectorButton sbtnFood;
    SelectorButton sbtnBubble;
    SelectorButton sbtnLine;
    SelectorButton sbtnPostmark;
    SelectorButton sbtnDiscover;
    SelectorButton sbtnIM;

    private HorizontalListView listViewIcon;
    /**
     * Created once and then reused; later tab clicks only hand it a new array through setIconList.
     */
    private IconListAdapter adapterForListViewIcon;

    /**
     * The array the strip currently shows; item taps index into it by position, so it must stay
     * the same array that was last given to the adapter.
     */
    private Icon[] iconList;


    @Override
    protected void findViewById() {

        ivPointer1 = (ImageView) findViewById(R.id.pointer1);
        ivPointer2 = (ImageView) findViewById(R.id.pointer2);
        ivPointer3 = (ImageView) findViewById(R.id.pointer3);
        ivPointer4 = (ImageView) findViewById(R.id.pointer4);
        ivPointer5 = (ImageView) findViewById(R.id.pointer5);
        ivPointer6 = (ImageView) findViewById(R.id.pointer6);

        sbtnFood = (SelectorButton) findViewById(R.id.sbtn_food);
        sbtnBubble = (SelectorButton) findViewById(R.id.sbtn_bubble);
        sbtnLine = (SelectorButton) findViewById(R.id.sbtn_line);
        sbtnPostmark = (SelectorButton) findViewById(R.id.sbtn_postmark);
        sbtnDiscover = (SelectorButton) findViewById(R.id.sbtn_discover);
        sbtnIM = (SelectorButton) findViewById(R.id.sbtn_im);

        sbtnIM.init(getString(R.string.im), getResources().getColor(R.color.gray), getResources().getColor(R.color.common_main));
        sbtnDiscover.init(getString(R.string.explore), getResources().getColor(R.color.gray), getResources().getColor(R.color.common_main));
        sbtnBubble.init(getString(R.string.bubble), getResources().getColor(R.color.gray), getResources().getColor(R.color.common_main));
        sbtnLine.init(getString(R.string.lace), getResources().getColor(R.color.gray), getResources().getColor(R.color.common_main));
        sbtnPostmark.init(getString(R.string.postmark), getResources().getColor(R.color.gray), getResources().getColor(R.color.common_main));
        sbtnFood.init(getString(R.string.food), getResources().getColor(R.color.gray), getResources().getColor(R.color.common_main));


        // IM is the starting tab; setPointer is not called here, so which pointer shows at first
        // is left to the layout.
        iconList = IconManage.getInstance().iconListIM;
        sbtnIM.setSelected(true);

        listViewIcon = (HorizontalListView) findViewById(R.id.list_view_icon);

        // If the IM list or the context is null, no adapter is created here; the menu listener
        // creates it on the first click with a non-null list.
        if (mContext != null && iconList != null) {
            adapterForListViewIcon = new IconListAdapter(mContext, iconList, null);
            listViewIcon.setAdapter(adapterForListViewIcon);
        }

    }

    private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            CommonAPI.PrintLog("onClick =" + v.getId());
            // Kept so that a category whose list is null can fall back to the array already on
            // screen.
            Icon[] previousList = iconList;
            // Clearing all six first leaves exactly one tab selected after a click, since only
            // these six buttons use this listener.
            sbtnFood.setSelected(false);
            sbtnBubble.setSelected(false);
            sbtnLine.setSelected(false);
            sbtnPostmark.setSelected(false);
            sbtnDiscover.setSelected(false);
            sbtnIM.setSelected(false);
            switch (v.getId()) {
                case R.id.sbtn_im:
                    setPointer(0);
                    sbtnIM.setSelected(true);
                    iconList = IconManage.getInstance().iconListIM;
                    break;
                case R.id.sbtn_food:
                    setPointer(1);
                    sbtnFood.setSelected(true);
                    iconList = IconManage.getInstance().iconListFood;
                    break;
                case R.id.sbtn_bubble:
                    setPointer(2);
                    sbtnBubble.setSelected(true);
                    iconList = IconManage.getInstance().iconListBubble;
                    break;
                case R.id.sbtn_line:
                    setPointer(3);
                    sbtnLine.setSelected(true);
                    iconList = IconManage.getInstance().iconListLine;
                    break;
                case R.id.sbtn_postmark:
                    setPointer(4);
                    sbtnPostmark.setSelected(true);
                    iconList = IconManage.getInstance().iconListPostmark;
                    break;
                case R.id.sbtn_discover:
                    setPointer(5);
                    sbtnDiscover.setSelected(true);
                    iconList = IconManage.getInstance().iconListDiscover;
                    break;

            }
            // A null category leaves the adapter untouched and restores iconList, so taps keep
            // indexing the array still shown; the clicked tab and its pointer stay selected all
            // the same.
            if (iconList != null) {
                // Covers the case where findViewById found no IM list or no context and skipped
                // creating the adapter.
                if (adapterForListViewIcon == null) {
                    adapterForListViewIcon = new IconListAdapter(v.getContext(), iconList, null);
                    listViewIcon.setAdapter(adapterForListViewIcon);
                }
                adapterForListViewIcon.setIconList(iconList);
            } else {
                iconList = previousList;
            }

            CommonAPI.PrintLog("adapterForListViewIcon.notifyDataSetChanged()");

        }
    };

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        sbtnIM.setOnClickListener(onMenuClickListener);
        sbtnFood.setOnClickListener(onMenuClickListener);
        sbtnBubble.setOnClickListener(onMenuClickListener);
        sbtnLine.setOnClickListener(onMenuClickListener);
        sbtnPostmark.setOnClickListener(onMenuClickListener);
        sbtnDiscover.setOnClickListener(onMenuClickListener);
        listViewIcon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is looked up in iconList, which holds the same array the adapter is
                // showing.
                if ("NotebookActivity".equals(fromActivity)) {
                    ((NotebookActivity) mActivity).getInfoByIconTool(2, iconList[position]);
                }
            }
        });
        // Returning true means the list view's own onTouchEvent never runs for touches on it.
        listViewIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //消耗滑动事件,
                return true;
            }
        });
    }

    @Override
    protected void refreshUI() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CommonAPI.PrintLog(TAG, " onCreateView");
        // setListener uses the fields that findViewById assigns, so the two calls must stay in
        // this order after inflation.
        mView = inflater.inflate(R.layout.fragment_get_icon, container, false);

        findViewById();
        setListener();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        CommonAPI.PrintLog(TAG, " onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        CommonAPI.PrintLog(TAG, " onHiddenChanged" + hidden);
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
     * Hides all six pointers, then shows the one for index; an index outside 0 to 5 leaves them
     * all hidden. For example setPointer(2) shows ivPointer3, the bubble tab's pointer.
     */
    void setPointer(int index) {

        ivPointer1.setVisibility(View.GONE);
        ivPointer2.setVisibility(View.GONE);
        ivPointer3.setVisibility(View.GONE);
        ivPointer4.setVisibility(View.GONE);
        ivPointer5.setVisibility(View.GONE);
        ivPointer6.setVisibility(View.GONE);
        switch (index) {
            case 0:
                ivPointer1.setVisibility(View.VISIBLE);
                break;
            case 1:
                ivPointer2.setVisibility(View.VISIBLE);
                break;
            case 2:
                ivPointer3.setVisibility(View.VISIBLE);
                break;
            case 3:
                ivPointer4.setVisibility(View.VISIBLE);
                break;
            case 4:
                ivPointer5.setVisibility(View.VISIBLE);
                break;
            case 5:
                ivPointer6.setVisibility(View.VISIBLE);
                break;
        }
    }


}
