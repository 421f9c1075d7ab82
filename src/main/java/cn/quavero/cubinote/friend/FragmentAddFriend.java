/*
 * Lets the user find other users to add, either by typing a search term or by picking a contact
 * whose phone numbers are then looked up, and shows the matches in a list. Typed text has its
 * spaces and hyphens removed. searchFriend then rejects the user's own identifiers, existing
 * friends, direct-connect mode and a missing network before it runs SearchFriendAsyncTask behind a
 * loading dialog. A contact returned with request code 11 sends its phones to the
 * SearchUsersByPhones call through AsyncTaskSimple instead. Both paths end by replacing friendList
 * and passing it to mFriendListAdapter, or by showing a message in tvSearchResult and hiding
 * lvFriend.
 */
package cn.quavero.cubinote.friend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.adpter.AddFriendListAdapter;
import cn.quavero.cubinote.common.AsyncTaskSimple;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.PrefixedEditText;
import cn.quavero.cubinote.data.Contact;
import cn.quavero.cubinote.data.Friend;
import cn.quavero.cubinote.data.SearchResult;
import cn.quavero.cubinote.data.WebserviceInputData;
import cn.quavero.cubinote.smartconfig.WifiAdmin;

import java.util.ArrayList;

/**
 * 装载新朋友搜索界面和通讯录界面的fragment
 */

public class FragmentAddFriend extends BaseFragment {
    /**
     * Serves as both the fragment name returned by getFragmentName and the log tag.
     */
    private String TAG = "FragmentAddFriend";

    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvPreview;
    private ImageView ivBack;
    PrefixedEditText etSearch;
    private ImageView ivSearch;
    ListView lvFriend;
    private TextView tvSearchResult;


    private AddFriendListAdapter mFriendListAdapter;
    /**
     * Holds the current search results. The adapter is built around this list in findViewById, and
     * each successful search reassigns the field and passes the new list on through setDataSource.
     */
    public ArrayList<Friend> friendList = new ArrayList<Friend>();

    Contact mContact;

    /**
     * The Android framework uses a public no-argument constructor when it re-creates a fragment.
     */
    public FragmentAddFriend() {

    }

    /**
     * Passes the application, activity and context to BaseFragment, which supplies the mContext
     * and mApplication used throughout this class.
     */
    public FragmentAddFriend(BaseApplication baseApplication, Activity activity, Context context) {
        super(baseApplication, activity, context);
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonAPI.PrintLog(TAG,"____onCreate");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViewById() {
        // Called from onCreateView after inflation. It reuses the shared title bar ids, hiding
        // both side texts and showing the back icon instead.
        tvBack = (TextView) findViewById(R.id.tv_left);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvPreview = (TextView) findViewById(R.id.tv_right);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        etSearch = (PrefixedEditText) findViewById(R.id.et_search);
        tvSearchResult = (TextView) findViewById(R.id.tv_search_result) ;

        tvTitle.setText(getString(R.string.friend_add));
        tvPreview.setVisibility(View.GONE);
        tvBack.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);

        ivSearch = (ImageView) findViewById(R.id.iv_search);

        // The list and the result message both start hidden, so nothing shows until a search runs.
        // The "no results" text set below stays in place until a later search replaces it.
        lvFriend = (ListView) findViewById(R.id.listview_friend);
        lvFriend.setVisibility(View.GONE);

        tvSearchResult.setText(getString(R.string.no_results_found));
        tvSearchResult.setVisibility(View.GONE);

        // The adapter is bound to friendList as it is now; later results reach the adapter through
        // setDataSource.
        mFriendListAdapter = new AddFriendListAdapter(getActivity(), this.getActivity(),friendList);
        lvFriend.setAdapter(mFriendListAdapter);

    }

    @Override
    protected void setListener() {
        // Searches only when a real KeyEvent with the Enter key code arrives. Editor actions that
        // come without a KeyEvent are ignored here.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 按下回车键时搜索
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (event != null) {
                        CommonAPI.PrintLog(" event.getKeyCode()=" + event.getKeyCode());
                    }
                    CommonAPI.PrintLog("actionId=" + actionId);
                    // Example: " 138-0000 1111 " becomes "13800001111". The cleaned text is
                    // written back into the field so the user sees exactly what was searched.
                    String strSearch =etSearch.getText().toString().trim().replace(" ","").replace("-","");

                    etSearch.setText(strSearch);
                    searchFriend(strSearch);
                }
                // Returning false leaves the event unconsumed, so the view's default handling
                // still runs.
                return false;
            }
        });

        //搜索好友
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon path checks connectivity with the local helper first. It also rejects
                // blank text with a hint instead of searching.
                if(isNetworkAvailable(mContext)) {
                    if(!"".equals(etSearch.getText().toString().trim())){
                        String strSearch =etSearch.getText().toString().trim().replace(" ","").replace("-","");
                        etSearch.setText(strSearch);
                        searchFriend(strSearch);
                    }else{
                        tvSearchResult.setText(getString(R.string.hint_no_null));
                        tvSearchResult.setVisibility(View.VISIBLE);
                        lvFriend.setVisibility(View.GONE);
                    }
                }else{
                    showShortToast(getString(R.string.error_network_exception));
                }
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard using the tapped view's window token, then finishes the
                // host activity.
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                getActivity().finish();
            }
        });
    }




    @Override
    protected void refreshUI() {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 11 is handled. The picked contact arrives as
        // JSON in the KEY_CONTACT extra.
        if (resultCode == Activity.RESULT_OK) {
            // 从通讯录选择联系人返回
            if (requestCode == 11) {

                mContact = (Contact) Contact.jsonStrToObject(data.getStringExtra("KEY_CONTACT"), Contact.class);

                // A contact with no phone numbers gets a hint toast and no request.
                if (mContact != null && mContact.getPhones().size() > 0) {
                    WebserviceInputData mWebserviceInputData = new WebserviceInputData();
                    WebserviceInputData.InputParameter inputPara = mWebserviceInputData.new InputParameter();
                    // The request carries the current user's id together with the contact's phones
                    // as one string.
                    inputPara.userId = GlobalInfo.getInstance().getCurrentUser().getUserId();

                    String strPhone = mContact.getPhonesByString();
                    inputPara.phones = strPhone;
                    tvSearchResult.setVisibility(View.GONE);
                    //根据电话簿 SearchUsersByPhones phones = "phone1,phone2,phone3"
                    AsyncTaskSimple searchFriendAsyncTask = new AsyncTaskSimple(getActivity(), "SearchUsersByPhones",inputPara.toJson());
                    searchFriendAsyncTask.execute();
                    searchFriendAsyncTask.setOnTaskReturnListener(new AsyncTaskSimple.OnSimpleTaskReturnListener() {
                        @Override
                        public void returnResult(String strData) {
                            CommonAPI.PrintLog("search friend SearchResult = "+strData);
                            // A null parse result is handled in the else branch. Otherwise code 0
                            // shows the failure text, code 1 replaces the list, and any other code
                            // leaves the screen unchanged.
                            SearchResult searchResult = (SearchResult) SearchResult.jsonStrToObject(strData, SearchResult.class);
                            if (searchResult != null) {
                                switch (searchResult.getCode()) {
                                    case 0:
                                        tvSearchResult.setText(getString(R.string.find_friend_fail));
                                        tvSearchResult.setVisibility(View.VISIBLE);
                                        lvFriend.setVisibility(View.GONE);
                                        break;
                                    case 1:
                                        // clear empties the list the adapter was given before. The
                                        // field is then pointed at the new result list, and
                                        // setDataSource hands that list to the adapter.
                                        friendList.clear();
                                        friendList = searchResult.getFriendList();

                                        lvFriend.setVisibility(View.VISIBLE);
                                        tvSearchResult.setVisibility(View.GONE);
                                        mFriendListAdapter.setDataSource(friendList);
                                        break;

                                    default:

                                        break;
                                }
                            }else{
                                // An unparsable reply shows tvSearchResult with whatever text it
                                // last held, such as the initial "no results" text.
                                tvSearchResult.setVisibility(View.VISIBLE);
                                lvFriend.setVisibility(View.GONE);
                            }
                        }
                    });


                }else{
                    showShortToast(getString(R.string.hint_not_phone));
                }
            }
        }
    }

    /**
     * 搜索好友
     * @param strSearch
     */
    private void searchFriend(String strSearch) {
        // Runs its checks in order, and the first one that fails returns before any request is
        // made. The result message is hidden first so an earlier message doesn't linger.
        tvSearchResult.setVisibility(View.GONE);
        // Does an exact match against the current user's ggNumber, userCode and email. For
        // example, searching for one's own email shows cant_add_me; the list keeps its current
        // visibility.
        if (strSearch.equals(GlobalInfo.getInstance(getActivity()).getCurrentUser().getGgNumber())||strSearch.equals(GlobalInfo.getInstance(getActivity()).getCurrentUser().getUserCode())||
                strSearch.equals(GlobalInfo.getInstance(getActivity()).getCurrentUser().getEmail())){
            tvSearchResult.setText(R.string.cant_add_me);
            tvSearchResult.setVisibility(View.VISIBLE);
            return;
        }
        // Checks the same string both as a friend's email and as a friend's user id.
        if (FriendsManage.getInstance().isInFriendListByUserEmail(strSearch)||FriendsManage.getInstance().isInFriendListByUserId(strSearch)) {
            tvSearchResult.setText(getString(R.string.had_added_before));
            tvSearchResult.setVisibility(View.VISIBLE);
            lvFriend.setVisibility(View.GONE);
            return;
        }

        // In direct-connect mode the user gets a toast and no search is made.
        if (WifiAdmin.getInstance(mContext).isDerectConnecMode()) {
            Toast.makeText(mContext,getString(R.string.switch_to_network_print), Toast.LENGTH_SHORT).show();
            return;
        }

        // A second connectivity check, made through WifiAdmin. If it fails, this method returns
        // without setting any message itself.
        if (!WifiAdmin.IsNetworkAvailable(mContext,true,getActivity())) {
            return;
        }

        // The loading dialog is created before the task and passed into it; this method keeps no
        // other reference to it.
        Dialog loading = CustomDailogFactory.showLoadingDialog(mContext);
        SearchFriendAsyncTask task = new SearchFriendAsyncTask(getActivity(), GlobalInfo.getInstance(mApplication).getCurrentUser().getUserId(),strSearch,loading);

        task.execute();
            task.setOnTaskReturnListener(new SearchFriendAsyncTask.OnTaskReturnListener() {
                @Override
                public void returnResult(ArrayList<Friend> friends) {
                    // A result is accepted only when it is non-empty and its first entry doesn't
                    // share the current user's ggNumber. For example, a reply whose first record
                    // is the user's own shows find_friend_fail.
                    if (friends != null && friends.size() > 0 && !GlobalInfo.getInstance(mApplication).getCurrentUser().getGgNumber().equals(friends.get(0).getGgNumber())) {
                        friendList.clear();
                        friendList = friends;

                        lvFriend.setVisibility(View.VISIBLE);
                        tvSearchResult.setVisibility(View.GONE);
                        mFriendListAdapter.setDataSource(friendList);
                    }else{
                        tvSearchResult.setText(getString(R.string.find_friend_fail));
                        tvSearchResult.setVisibility(View.VISIBLE);
                        lvFriend.setVisibility(View.GONE);
                    }
                }
            });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonAPI.PrintLog(TAG," onCreateView");
        // mView is set before findViewById and setListener run, and setListener attaches to the
        // views that findViewById assigns, so this order must hold.
        mView = inflater.inflate(R.layout.fragment_add_friend, container, false);
        findViewById();
        setListener();
        return  mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        CommonAPI.PrintLog(TAG," onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        CommonAPI.PrintLog(TAG," onHiddenChanged"+hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        CommonAPI.PrintLog(TAG," onResume");
        ((AddFriendActivity)getActivity()).currentFragment = this;
        super.onResume();

    }

    @Override
    public void onPause() {
        CommonAPI.PrintLog(TAG," onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        CommonAPI.PrintLog(TAG," onDestroy");
        super.onDestroy();
    }

    /**
     * Returns true at the first network that ConnectivityManager reports as CONNECTED. For
     * example, Wi-Fi disconnected but mobile connected gives true, while a null manager or a null
     * array gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] networkInfos=cm.getAllNetworkInfo();

            if (networkInfos != null) {
                for (int i=0;i<networkInfos.length;i++){
                    if (networkInfos[i].getState()== NetworkInfo.State.CONNECTED){
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
}
