/*
 * Lets the user set their region, either by confirming the displayed location text or by choosing
 * a province from a list that leads to a city picker. init splits the user's stored city name into
 * province and city and loads the province list from CityManage. findViewById binds the list
 * adapter and shares the location TextView through BaseApplication. Tapping the location row saves
 * its text as the user's cityName with ModifyUserInfoAsyncTask. Tapping a province opens
 * FragmentSelectCity with the chosen province and the current city in its arguments.
 */
package cn.quavero.cubinote.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.ListViewForScrollView;
import cn.quavero.cubinote.component.MyTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区
 */
public class FragmentSelectRegional extends BaseFragment {

    private MyTextView tvBack;
    private MyTextView tvTitle ;
    private MyTextView tvSave;
    private ImageView ivBack ;

    private LinearLayout llLocation;
    private MyTextView tvNowPosition;
    private MyTextView tvLocation;
    private ListViewForScrollView listProvince;
    private LinearLayout llCutOff;

    /**
     * Filled by init from a stored "province city" value; mProvince is overwritten with the tapped
     * row's text before FragmentSelectCity opens.
     */
    private String mProvince;
    private String mCityName;
    private String addressNow ;
    private Dialog mDialog;

    private String TAG = "FragmentSelectRegional" ;

    public FragmentSelectRegional() {
    }

    public FragmentSelectRegional(BaseApplication application, Activity activity, Context context) {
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
        mView = inflater.inflate(R.layout.fragment_select_regional, container, false);
        // The order matters: init fills cityList before findViewById attaches CityAdapter, and
        // setListener needs the views that findViewById binds.
        init();
        findViewById() ;
        setListener() ;
        initLocation();
        return mView ;
    }

    private void init() {
        addressNow = GlobalInfo.getInstance().getCurrentUser().getCityName();
        if(addressNow != null && !addressNow.equals("")){
            // The stored value is split on single spaces, and exactly two parts are required; for
            // example, "A B" gives province A and city B, while one word or "A B C" leaves both
            // null.
            String[] arg = addressNow.split(" ");
            if(arg.length==2){
                mProvince = arg[0];
                mCityName = arg[1];
            }
        }
        // The list is cleared first, so creating the view again does not add duplicate entries.
        cityList.clear();
        cityList.addAll(CityManage.getInstance(mContext).cityListObj.cityList);
    }

    @Override
    protected void findViewById() {
        tvBack = (MyTextView)findViewById(R.id.tv_left);
        tvTitle = (MyTextView)findViewById(R.id.tv_title);
        tvSave = (MyTextView)findViewById(R.id.tv_right);
        ivBack = (ImageView)findViewById(R.id.iv_back);

        tvTitle.setText(getString(R.string.selete_aera));
        tvBack.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        // The save button is hidden on this screen; the only save path is the location row.
        tvSave.setVisibility(View.GONE);
        tvSave.setText(R.string.save);

        llLocation = (LinearLayout)findViewById(R.id.ll_location);
        tvNowPosition = (MyTextView)findViewById(R.id.tv_now_position);
        tvLocation = (MyTextView)findViewById(R.id.tv_location);
        BaseApplication baseApplication = (BaseApplication) mContext.getApplicationContext();
        // The location TextView is stored on the application object, so code that holds that
        // object can write the location text shown here.
        baseApplication.tvLocation = tvLocation;

        listProvince = (ListViewForScrollView)findViewById(R.id.list_province);
        listProvince.setDivider(null);
        listProvince.setAdapter(new CityAdapter());
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        llLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read when the row is tapped, so whatever was last written into
                // tvLocation is what gets saved.
                addressNow = tvLocation.getText().toString();
                if(addressNow != null)
                {
                    String[] arg = addressNow.split(" ");
                    if(arg != null)
                    {
                        // Only a two-part text is sent; for example, "A B" is saved, while "A"
                        // shows address_error. The full string, space included, is sent under the
                        // key "cityName", and on a positive code it is stored on the current user
                        // before the activity closes.
                        if(arg.length == 2)
                        {

                            final Dialog dialog = CustomDailogFactory.showLoadingDialog(mContext);
                            ModifyUserInfoAsyncTask modifyUserInfoAsyncTask = new ModifyUserInfoAsyncTask(mContext, GlobalInfo.getInstance(mContext).getCurrentUser(),"cityName",addressNow,dialog) ;
                            modifyUserInfoAsyncTask.execute() ;
                            modifyUserInfoAsyncTask.setOnTaskReturnListener(new ModifyUserInfoAsyncTask.OnTaskReturnListener() {
                                @Override
                                public void returnResult(int code) {
                                    if(code > 0){
                                        GlobalInfo.getInstance(mContext).getCurrentUser().setCityName(addressNow);
                                        getActivity().finish();
                                    }else {
                                        // Code -13 adds a network-error toast; every non-positive
                                        // code shows the failure dialog.
                                        if(code == -13){
                                            showShortToast(getString(R.string.hint_net_error));
                                        }
                                        showFailDialog();
                                    }
                                }
                            });

                        }
                        else
                        {
                            showShortToast(getString(R.string.address_error));
                        }
                    }
                }
            }
        });

    }

    /**
     * Shows the modify-failed hint from dialog_hint2 with a back button; both that button and the
     * close icon cancel it. The local mDialog shadows the field of the same name.
     */
    private void showFailDialog(){
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vv = li.inflate(R.layout.dialog_hint2, null);
        MyTextView tvMessage = (MyTextView)vv.findViewById(R.id.tv_message);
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
        // Dismisses the field dialog if one was set, so it is not left showing after the fragment
        // is destroyed.
        if(mDialog != null)
            mDialog.dismiss();
    }

    @Override
    protected void refreshUI() {
    }

    int span=5000;
    private String tempcoor="gcj02";
    private void initLocation(){
    }

    /**
     * It is initialized with its declaration, so it exists before onCreateView calls init; it
     * holds the entries copied from CityManage, and each row shows an entry's getName.
     */
    private List<City> cityList = new ArrayList<City>();
    class CityAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return cityList.size();
        }

        @Override
        public Object getItem(int position) {
            return cityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates list_city_item and stores its holder as the tag; a recycled row
            // takes the holder back from its tag.
            if(convertView==null) {
                holder = new ViewHolder();
                convertView=getActivity().getLayoutInflater().inflate(R.layout.list_city_item,null);
                holder.tvCityName = (MyTextView) convertView.findViewById(R.id.tv_cityName);
                holder.rvItemProvince = (RelativeLayout) convertView.findViewById(R.id.rv_item_province);

                convertView.setTag(holder);
            }else {
                holder=(ViewHolder) convertView.getTag();
            }
            // 设置城市名字
            holder.tvCityName.setText(cityList.get(position).getName());

            // The holder is copied into a final variable so the listener can capture it. The click
            // reads the row text when tapped, so a recycled row sends the name it currently shows.
            final ViewHolder clickHolder = holder;
            holder.rvItemProvince.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes "province" (the tapped row's name) and "city" (the city parsed in
                    // init, which may be null) to FragmentSelectCity. The host is then cast to
                    // ModifyUserInfoActivity to swap the fragment in, so this fragment must run
                    // inside that activity.
                    Bundle bundle = new Bundle();
                    mProvince = clickHolder.tvCityName.getText().toString();
                    bundle.putString("province",mProvince);
                    bundle.putString("city", mCityName);
                    BaseFragment baseFragment = new FragmentSelectCity(mApplication, getActivity(), mContext);
                    baseFragment.setArguments(bundle);
                    ((ModifyUserInfoActivity)getActivity()).replaceFragment(baseFragment, "", true);
                }
            });

            return convertView;
        }

        class ViewHolder{
            private MyTextView tvCityName;
            private RelativeLayout rvItemProvince;
        }
    }
}
