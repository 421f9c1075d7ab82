/*
 * Runs one user search off the main thread. onPreExecute shows the optional dialog, doInBackground
 * calls WebService.searchFriends and parses the JSON into a SearchResult, and onPostExecute closes
 * the dialog and passes the list to the listener on the main thread. A cancelled task only closes
 * the dialog and never calls the listener. The listener is read only in onPostExecute, so it must
 * be set before the task finishes.
 */
package cn.quavero.cubinote.friend;

import android.app.Dialog;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.data.Friend;
import cn.quavero.cubinote.data.SearchResult;
import cn.quavero.cubinote.webservice.WebService;

import java.util.ArrayList;

/**
 * Looks users up by account, number or email (SearchUserList). The listener gets the users found,
 * or null when none was found or the search failed.
 */
public class SearchFriendAsyncTask extends AsyncTask<Void, Void, ArrayList<Friend>> {
    private static final String TAG = "SearchFriendAsyncTask";

    private FragmentActivity mActivity;
    private int userId;
    private String searchText;
    private Dialog mDailog;
    private OnTaskReturnListener taskReturnListener;

    public SearchFriendAsyncTask(FragmentActivity activity, int userId, String searchText,
                                 Dialog dialog) {
        this.mActivity = activity;
        this.userId = userId;
        this.searchText = searchText;
        this.mDailog = dialog;
    }

    @Override
    protected void onPreExecute() {
        if (mDailog != null) {
            mDailog.show();
        }
        super.onPreExecute();
    }

    @Override
    protected ArrayList<Friend> doInBackground(Void... params) {
        // searchFriends blocks on the network, which is why it runs here on the worker thread and
        // not in the main-thread callbacks.
        String json = new WebService().searchFriends(userId, searchText);
        CommonAPI.PrintLog(TAG, "searchFriends result=" + json);
        SearchResult result = SearchResult.jsonStrToObject(json, SearchResult.class);
        // An unparsed reply and a non-success code both give null, so the listener cannot tell a
        // search with no matches from a failed one.
        if (result != null && result.getCode() == SearchResult.code.success) {
            return result.getFriendList();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Friend> friends) {
        if (mDailog != null) {
            // cancel rather than dismiss, so any cancel listener set on the dialog also runs.
            mDailog.cancel();
        }
        if (taskReturnListener != null) {
            taskReturnListener.returnResult(friends);
        }
    }

    @Override
    protected void onCancelled() {
        // After cancel(), onCancelled runs in place of onPostExecute, so without this the dialog
        // would stay open.
        if (mDailog != null) {
            mDailog.cancel();
        }
    }

    public void setOnTaskReturnListener(OnTaskReturnListener taskReturnListener) {
        this.taskReturnListener = taskReturnListener;
    }

    public interface OnTaskReturnListener {
        void returnResult(ArrayList<Friend> friends);
    }
}
