/*
 * Shows the cities of one province, marks the user's current city, and saves a tapped city as the
 * user's location. onCreateView runs init first; init reads "province" and "city" from the
 * fragment arguments and copies the matching province's cities out of CityManage. findViewById
 * then uses that list to build the top row and the adapter. Tapping a row sends "province city" to
 * the server through ModifyUserInfoAsyncTask under the key "cityName". Success updates the local
 * user and finishes the host activity, and failure shows a dialog. Back and a tap on the
 * current-city row both finish the activity without saving.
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
import android.widget.ScrollView;
import android.widget.TextView;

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
 * 修改城市
 */
public class FragmentSelectCity extends BaseFragment {

    private ImageView ivBack;
    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvSave;

    private String TAG = "FragmentSelectCity";
    /**
     * Both names come from the arguments; mCity is later overwritten with the tapped city.
     */
    private String mProvince;
    private String mCity;
    private MyTextView tvNowPosition;
    private List<City> cityList = new ArrayList<City>(); // 城市类的列表
    /**
     * cities is also the adapter's data, so removing an entry removes its row.
     */
    private ArrayList<String> cities = new ArrayList<String>(); // 把省份对应的市放在列表中
    private ListViewForScrollView listProvince;
    private LinearLayout setingBack;
    private LinearLayout setingSave;
    /**
     * Set on each row tap to one of the loading dialogs shown there.
     */
    private Dialog mDialog;
    private LinearLayout llTop;
    private RelativeLayout rlCitySelected;

    public FragmentSelectCity(BaseApplication mApp, Activity mActivity, Context mContext) {
        super(mApp, mActivity, mContext);
    }

    public FragmentSelectCity() {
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
        mView = inflater.inflate(R.layout.fragment_select_city, container, false);
        // init must come before findViewById, which reads cities and mCity.
        init();
        findViewById();
        setListener();
        return mView;
    }


    private void init() {
        Bundle bundle = this.getArguments();
        // Without arguments both names stay null, equals(null) never matches, and cities stays
        // empty, so the list shows no rows.
        if (bundle != null) {
            mProvince = bundle.getString("province");
            mCity = bundle.getString("city");
        }
        cityList.addAll(CityManage.getInstance(getActivity()).cityListObj.cityList);

        for (int i = 0; i < cityList.size(); i++) {
            // Every province entry whose name equals mProvince adds its cities, so two entries
            // with the same name would have their lists concatenated.
            if (cityList.get(i).getName().equals(mProvince)) {
                cities.addAll(cityList.get(i).getCities());
            }
        }
    }

    @Override
    protected void findViewById() {
        tvBack = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSave = (TextView) findViewById(R.id.tv_right);
        ivBack = (ImageView) findViewById(R.id.iv_back);

        tvTitle.setText(getString(R.string.selete_city));
        tvBack.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);

        ScrollView scrollCity = (ScrollView) findViewById(R.id.scrollView_list_city);

        rlCitySelected = (RelativeLayout) findViewById(R.id.rl_city_selected);

        tvSave.setVisibility(View.GONE);

        tvSave.setText(R.string.save);

        tvNowPosition = (MyTextView) findViewById(R.id.tv_now_position);
        llTop = (LinearLayout) findViewById(R.id.ll_top);
        //设置城市名字



        if (cities != null) {
            // Example: cities [A, B, C] with mCity B. At i=0 the top row is hidden; at i=1 B
            // matches, is shown on top and is removed, leaving [A, C], so the current city is not
            // listed twice. The break makes the removal inside the loop safe. With an empty list
            // the loop never runs and llTop keeps the layout's visibility.
            for (int i = 0; i < cities.size(); i++) {
                if (cities.get(i).equals(mCity)) {
                    tvNowPosition.setText(mCity);
                    llTop.setVisibility(View.VISIBLE);
                    cities.remove(i);
                    break;

                } else {
                    llTop.setVisibility(View.GONE);
                }
            }
        }
        // 列表开启
        listProvince = (ListViewForScrollView) findViewById(R.id.list_city);
        listProvince.setDivider(null);
        // The adapter reads cities directly, so the removal above has to happen before this point.
        listProvince.setAdapter(new CityAdapter());
    }




    @Override
    protected void setListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDailogFactory.showLoadingDialog(mContext);

            }
        });


        rlCitySelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭
                getActivity().finish();
            }
        });
    }

    /**
     * Stored in each row's tag so that recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        private TextView tvCityName;
        private RelativeLayout rvItemProvince;
    }

    class CityAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return FragmentSelectCity.this.cities.size();
        }

        @Override
        public Object getItem(int position) {
            return FragmentSelectCity.this.cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are addressed by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = FragmentSelectCity.this.getActivity().getLayoutInflater().inflate(R.layout.list_city_item, null);
                holder.tvCityName = (TextView) convertView.findViewById(R.id.tv_cityName);
                holder.rvItemProvince = (RelativeLayout)convertView.findViewById(R.id.rv_item_province);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvCityName.setText(cities.get(position));

            // The listener is replaced on each bind and reads the name from the holder at click
            // time, so a recycled row sends the city it currently shows.
            holder.rvItemProvince.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog = CustomDailogFactory.showLoadingDialog(mContext);

                    mCity = holder.tvCityName.getText().toString();
                    // Example: province "Guangdong" and city "Shenzhen" give "Guangdong Shenzhen",
                    // the value that is sent and then stored locally.
                    final String cityName = mProvince+" "+mCity;


                    Dialog dialog= CustomDailogFactory.showLoadingDialog(mContext);
                    // Only this second loading dialog is passed to the task.
                    ModifyUserInfoAsyncTask modifyUserInfoAsyncTask=new ModifyUserInfoAsyncTask(mContext, GlobalInfo.getInstance(mContext).getCurrentUser(),"cityName", cityName,dialog);
                    modifyUserInfoAsyncTask.execute();
                    modifyUserInfoAsyncTask.setOnTaskReturnListener(new ModifyUserInfoAsyncTask.OnTaskReturnListener() {
                        @Override
                        public void returnResult(int result) {
                            // On a positive result the local user gets the combined name and the
                            // activity closes. Otherwise, -13 adds a toast, and every failure
                            // shows the fail dialog.
                            if(result>0){
                                GlobalInfo.getInstance(mContext).getCurrentUser().setCityName(cityName);
                                getActivity().finish();
                            }else {
                                if(result==-13){
                                    showShortToast(getString(R.string.network_not_availabl));
                                }
                                showFailDialog();
                            }
                        }
                    });


                }
            });
            return convertView;
        }
    }

    /**
     * Builds a dialog from dialog_hint2 with the modify_fail message and one button labelled back.
     * Both that button and the close icon cancel it.
     */
    private void showFailDialog() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inputfiledialog = inflater.inflate(R.layout.dialog_hint2, null);
        TextView tvMessageText = (TextView) inputfiledialog.findViewById(R.id.tv_message);
        ImageView ivClose = (ImageView) inputfiledialog.findViewById(R.id.iv_close);
        tvMessageText.setText(mContext.getString(R.string.modify_fail));
        CommonButton commonButton = (CommonButton) inputfiledialog.findViewById(R.id.dialog_ok);
        commonButton.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        commonButton.resetText(mContext.getString(R.string.back));
        // This local mDialog shadows the field of the same name; only the listeners below use it.
        final Dialog mDialog = CustomDailogFactory.createDialog(getActivity(), inputfiledialog, false);
        commonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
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
    protected void refreshUI() {

    }

    /**
     * The lifecycle overrides below only log through CommonAPI.PrintLog and defer to BaseFragment.
     */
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
}
