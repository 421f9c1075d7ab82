/*
 * Lets the signed-in user pick one occupation from a list and save it to their profile.
 * findViewById reads the occupation list from the current user held by GlobalInfo. It builds
 * imgList, a list with one entry per occupation in which a non-null drawable marks the selected
 * row; MyAdapter draws the rows from imgList and rewrites it on each tap. The save listener finds
 * the marked index and sends that occupation's ID through ModifyUserInfoAsyncTask. On a positive
 * result it copies the ID and name into the current user and closes the activity; otherwise it
 * shows a failure dialog.
 */
package cn.quavero.cubinote.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.smartconfig.WifiAdmin;

import java.util.ArrayList;

public class FragmentSelectOccupation extends BaseFragment {
    private Occupations mOccupations;
    private TextView tvBack;
    private TextView tvTitle ;
    private TextView tvSave;
    private ImageView ivBack ;
    private Dialog mDialog;

    private ListView mListView ;

    /**
     * Holds the same list object as mOccupations.occupations once findViewById has run; it stays
     * null when the user has no occupations, and then no adapter is set.
     */
    private ArrayList<Occupation> occupations;

    private String TAG = "FragmentSelectOccupation" ;

    /**
     * Index i matches occupations index i, and a non-null entry means that row is shown checked;
     * the row click handler keeps at most one entry non-null.
     */
    private ArrayList<Drawable> imgList = new ArrayList<Drawable>();

    private MyAdapter myAdapter = new MyAdapter() ;

    /**
     * The ID sent on save, as a string; it keeps its previous value when no row is marked,
     * starting from "0".
     */
    String occupationID = "0";

    public FragmentSelectOccupation() {
    }

    public FragmentSelectOccupation(BaseApplication application, Activity activity, Context context) {
        super(application, activity, context);
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonAPI.PrintLog(TAG, "____onCreate") ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonAPI.PrintLog(TAG, " onCreateView") ;
        mView = inflater.inflate(R.layout.fragment_select_occupation, container, false);
        // init, findViewById and setListener must run in this order, because setListener attaches
        // handlers to views that findViewById looks up.
        init();
        findViewById();
        setListener() ;
        return mView ;
    }

    private void init() {
        mDialog = CustomDailogFactory.showLoadingDialog(mContext);
    }

    @Override
    protected void findViewById() {
        tvBack = (TextView)findViewById(R.id.tv_left);
        tvTitle = (TextView)findViewById(R.id.tv_title);
        tvSave = (TextView)findViewById(R.id.tv_right);
        ivBack = (ImageView)findViewById(R.id.iv_back);
        tvTitle.setText(getString(R.string.selete_occupation));
        tvBack.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        tvSave.setVisibility(View.VISIBLE);
        tvSave.setText(R.string.save);
        mListView = (ListView)findViewById(R.id.list_occupation) ;

        // mOccupations may be null, and occupations is assigned only when it exists, so both null
        // checks below are needed before the list is filled.
        mOccupations = GlobalInfo.getInstance().getCurrentUser().mOccupations;
        if(mOccupations != null)
            occupations = mOccupations.occupations;
        if(occupations != null && mListView != null)
        {
            Drawable dr = getResources().getDrawable(R.drawable.radio_bt_unchecked);
            // Gives imgList one null slot per occupation, so that every index used by set() below
            // and by MyAdapter exists.
            for(int i =0; i < occupations.size(); i++)
            {
                imgList.add(null);
            }
            // Marks each row whose occupation ID equals the current user's; for example, a user ID
            // of 3 with list IDs 1, 3, 5 marks index 1.
            dr = getResources().getDrawable(R.drawable.radio_bt_checked);
            for (int i=0; i < occupations.size(); i++){
                if(GlobalInfo.getInstance().getCurrentUser().getOccupationID() == occupations.get(i).occupationID){
                    imgList.set(i,dr);
                }
            }
            // The adapter is attached only when there is a list to show, because
            // MyAdapter.getCount reads occupations.size().
            mListView.setDivider(null);
            mListView.setAdapter(myAdapter);
        }
    }

    @Override
    protected void setListener() {
        tvSave.setOnClickListener(new View.OnClickListener() {
            // The chosen Occupation is kept on the listener so the async callback can read its
            // name; it stays null until a marked row is found.
            private Occupation occupation;

            @Override
            public void onClick(View v) {
                // Save stops early if the network check fails, or, with a toast asking to switch
                // to network mode, when direct-connection mode is on.
                if(!WifiAdmin.IsNetworkAvailable(mContext,true, getActivity())){
                    return ;
                }
                if(WifiAdmin.getInstance(mContext).isDerectConnecMode()){
                    showShortToast(R.string.switch_to_network_print);
                    return ;
                }
                // Takes the last marked index; because the click rule allows only one mark, this
                // is the single selected row. If no row is marked, occupationID and occupation
                // keep their earlier values.
                for (int i = 0 ; i<imgList.size();i++){
                        if (imgList.get(i) != null){
                            occupation = occupations.get(i);
                            occupationID = occupations.get(i).getOccupationID()+"";
                        }
                    }

                // A new loading dialog is passed to the task; it is separate from the field
                // mDialog.
                final Dialog dialog = CustomDailogFactory.showLoadingDialog(mContext);
                ModifyUserInfoAsyncTask modifyUserInfoAsyncTask = new ModifyUserInfoAsyncTask(mContext, GlobalInfo.getInstance(mContext).getCurrentUser(),"occupationID",occupationID,dialog) ;
                modifyUserInfoAsyncTask.execute() ;
                modifyUserInfoAsyncTask.setOnTaskReturnListener(new ModifyUserInfoAsyncTask.OnTaskReturnListener() {
                    @Override
                    public void returnResult(int code) {
                        // A positive code means success: the same ID that was sent is parsed back
                        // with Integer.valueOf and stored on the user, and then the activity
                        // closes. Code -13 adds a network toast before the general failure dialog;
                        // any other non-positive code shows only the dialog.
                        if(code > 0){
                            GlobalInfo.getInstance(mContext).getCurrentUser().setOccupationID(Integer.valueOf(occupationID));
                            if (occupation != null){
                                GlobalInfo.getInstance(mContext).getCurrentUser().setOccupationName(occupation.getOccupationName());
                            }
                            getActivity().finish();
                        }else {
                            if(code == -13){
                                showShortToast(getString(R.string.network_not_availabl));
                            }
                            showFailDialog();
                        }

                    }
                });
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    private void showFailDialog(){
        // Shows the modify-failed hint from dialog_hint2 with a back button; both that button and
        // the close icon cancel it. The local mDialog shadows the field of the same name.
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vv = li.inflate(R.layout.dialog_hint2, null);
        TextView tvMessage = (TextView)vv.findViewById(R.id.tv_message);
        ImageView iv_close = (ImageView) vv.findViewById(R.id.iv_close);
        tvMessage.setText( mContext.getString(R.string.modify_fail));
        CommonButton btnOk = (CommonButton)vv.findViewById(R.id.dialog_ok);
        btnOk.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        btnOk.resetText(mContext.getString(R.string.back));
        final Dialog mDialog = CustomDailogFactory.createDialog(getActivity(), vv, false);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        mDialog.show();
    }

    @Override
    protected void initData() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        CommonAPI.PrintLog(TAG, " onActivityCreated") ;
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        CommonAPI.PrintLog(TAG, " onHiddenChanged" + hidden) ;
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        CommonAPI.PrintLog(TAG, " onResume") ;
        super.onResume();
    }

    @Override
    public void onPause() {
        CommonAPI.PrintLog(TAG, " onPause") ;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        CommonAPI.PrintLog(TAG, " onDestroy") ;
        super.onDestroy();
    }

    @Override
    protected void refreshUI() {
    }

    /**
     * Each row takes its name from occupations and its check icon from imgList at the same
     * position.
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return occupations.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Reuses a recycled row's ViewHolder from its tag; a new row inflates occupation_item
            // and stores its holder as the tag.
            ViewHolder holderView = null;
            if(view == null)
            {
                view = LayoutInflater.from(mContext).inflate(R.layout.occupation_item, null);
                holderView = new ViewHolder();
                holderView.tvOccupation = (MyTextView)view.findViewById(R.id.tv_occupation);
                holderView.imgOccupation = (ImageView)view.findViewById(R.id.img_occupation);
                holderView.rlOccupation = (RelativeLayout)view.findViewById(R.id.rl_occupation);
                view.setTag(holderView);
            }
            else {
                holderView = (ViewHolder)view.getTag();
            }
            // 设置职业名字
            holderView.tvOccupation.setText(mOccupations.occupations.get(position).getOccupationName());
            // A null slot shows the unchecked radio icon; otherwise the stored checked drawable is
            // shown.
            if(imgList.get(position) == null){
                Drawable dr = getResources().getDrawable(R.drawable.radio_bt_unchecked);
                holderView.imgOccupation.setImageDrawable(dr);
            }else{
                holderView.imgOccupation.setImageDrawable(imgList.get(position));
            }
            // The listener is reattached on every bind, so a recycled row always acts on its
            // current position.
            holderView.rlOccupation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggle rule: tapping the row that is already marked clears every mark and
                    // leaves nothing selected, while tapping any other row clears all marks and
                    // marks only that row. For example, with index 2 marked, tapping 2 leaves all
                    // null, and tapping 4 leaves only index 4 marked.
                    Boolean isSelect = false;
                    Drawable dr = getResources().getDrawable(R.drawable.radio_bt_checked);
                    for(int i = 0; i < imgList.size(); i++)
                    {
                        if(imgList.get(i) != null && position == i){
                            isSelect = true;
                        }
                    }

                    if(occupations != null && mListView != null)
                    {
                        for(int i = 0; i < occupations.size(); i++)
                        {
                            imgList.set(i, null);
                        }
                    }
                    if(!isSelect)
                        imgList.set(position, dr);

                    // Redraws the visible rows from the updated imgList.
                    myAdapter.notifyDataSetChanged() ;
                }
            });
            return view;
        }

        class ViewHolder{
            MyTextView tvOccupation;
            ImageView imgOccupation;
            RelativeLayout rlOccupation;


        }
    }
}
