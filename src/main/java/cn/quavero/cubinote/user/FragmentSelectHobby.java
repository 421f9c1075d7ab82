/*
 * Lets the current user pick up to ten hobbies from the catalog stored on that user. Unpicked
 * names appear in a shuffled keyword cloud, and picked ones appear as deletable tags. onCreateView
 * runs init to load the catalog, then findViewById to build the cloud and the tags for the user's
 * stored IDs, then setListener. Three shared collections change together: hobbyLists holds names
 * the cloud may offer, tagTextList holds picked name/ID pairs, and hobbyIDs holds picked IDs.
 * Saving uploads the IDs through ModifyUserInfoAsyncTask, and on success writes them back to the
 * user and finishes the activity.
 */
package cn.quavero.cubinote.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.KeywordsFlow;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.tagview.OnTagDeleteListener;
import cn.quavero.cubinote.tagview.Tag;
import cn.quavero.cubinote.tagview.TagView;

import java.util.ArrayList;
import java.util.Random;

public class FragmentSelectHobby extends BaseFragment {

    private TextView tvBack;
    private String TAG = "FragmentSelectHobby";
    private ImageView ivBack;
    private TextView tvTitle;
    private MyTextView tvChange;
    private TextView tvSave;
    private KeywordsFlow keywordsFlow;
    /**
     * Full hobby catalog; it starts empty and init replaces it with the user's collection, so
     * every loop over it runs zero times when there is none.
     */
    private ArrayList<Hobby> hobbys = new ArrayList<>();
    /**
     * Picked hobbies in the order they were added; saveHobby builds both the upload string and the
     * display string from this list.
     */
    private ArrayList<TagSimpleInfo> tagTextList;
    private TagView tagGroup;
    private GuGuUser currentUser;

    /**
     * Working list of picked IDs, filled in findViewById; the back button compares it with
     * currentUser.getHobbyIDs() to detect unsaved edits, and a successful save stores it on the
     * user.
     */
    private ArrayList<Integer> hobbyIDs;
    private String hobbyStr;
    /**
     * Names the "change" button may draw from; a name leaves it when clicked in the cloud and
     * returns when its tag is deleted.
     */
    private ArrayList<String> hobbyLists;
    private Hobbys mHobbys;
    /**
     * Prompt shown by saveHobby, kept in a field so its button listeners can cancel it.
     */
    private Dialog myDialog = null;
    /**
     * Set when the user agrees to save with nothing picked; the next saveHobby call then sends "1"
     * as the ID list and clears the flag.
     */
    private boolean noHobby = false;

    /**
     * Pairs a picked hobby's display name with its ID, because a deleted tag carries only its text
     * and the ID must be found from that name.
     */
    class TagSimpleInfo {
        int hobbyID;
        String hobbyName;

        TagSimpleInfo(String hobbyName, int hobbyID) {
            this.hobbyID = hobbyID;
            this.hobbyName = hobbyName;
        }

        public String getHobbyName() {
            return hobbyName;
        }

        public void setHobbyName(String hobbyName) {
            this.hobbyName = hobbyName;
        }

        public int getHobbyID() {
            return hobbyID;
        }

        public void setHobbyID(int hobbyID) {
            this.hobbyID = hobbyID;
        }

    }

    /**
     * No-argument constructor that does nothing; the other constructor hands application, activity
     * and context to BaseFragment.
     */
    public FragmentSelectHobby() {
    }

    public FragmentSelectHobby(BaseApplication application, Activity activity,
                              Context mContext) {
        super(application, activity, mContext);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CommonAPI.PrintLog(TAG, " onCreateView");
        // The order matters: findViewById reads hobbys and currentUser set by init, and
        // setListener needs the views that findViewById looks up.
        mView = inflater.inflate(R.layout.fragment_select_hobby, container, false);
        init();
        findViewById();
        setListener();

        return mView;
    }

    /**
     * Reads the catalog of hobbies from the current user. When there is no user or no hobby
     * collection, hobbys stays empty and the page offers nothing to pick.
     */
    private void init() {
        currentUser = GlobalInfo.getInstance().getCurrentUser();
        if (currentUser != null) {
            mHobbys = currentUser.getmHobbys();
            //有爱好集合才去获取显示
            if (mHobbys != null) {
                hobbys = mHobbys.hobby;
            }
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void findViewById() {
        tvBack = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSave = (TextView) findViewById(R.id.tv_right);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle.setText(getString(R.string.selete_hobby));
        // The shared title bar is adapted here: the text back link is hidden, the back icon is
        // shown, and the right-hand text becomes the save button.
        tvBack.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        tvSave.setVisibility(View.VISIBLE);
        tvSave.setText(R.string.save);
        tvChange = (MyTextView) findViewById(R.id.tv_change);
        keywordsFlow = (KeywordsFlow) findViewById(R.id.keywordsflow);
        // Names follow catalog order, e.g. a catalog of Reading(3) and Running(7) gives
        // ["Reading", "Running"].
        hobbyLists = new ArrayList<>();
        for (int i = 0; i < hobbys.size(); i++) {
            hobbyLists.add(hobbys.get(i).getHobbyName());
        }
        feedKeywordsFlow(keywordsFlow, hobbyLists);
        keywordsFlow.go2Show(1);
        tagGroup = (TagView) findViewById(R.id.tag_group);
        tagTextList = new ArrayList<>();
        // A new list is built from the stored IDs, so edits on this page leave the user's own list
        // untouched until a save succeeds.
        hobbyIDs = new ArrayList<>(currentUser.getHobbyIDs());
        // Adds a tag for each catalog entry whose ID is stored, so tags follow catalog order; with
        // stored IDs [7] and the catalog above, one tag "Running" is shown.
        for (int i = 0; i < hobbys.size(); i++) {
            for (int j = 0; j < hobbyIDs.size(); j++) {
                if (hobbys.get(i).getHobbyID() == hobbyIDs.get(j)) {
                    addSetTag(tagGroup, hobbys.get(i).getHobbyName());
                    tagTextList.add(new TagSimpleInfo(hobbys.get(i).getHobbyName(), hobbys.get(i).getHobbyID()));
                }
            }
        }
        for (int i = 0; i < hobbyLists.size(); i++) {
            for (int j = 0; j < tagTextList.size(); j++) {
                if (hobbyLists.get(i) == tagTextList.get(j).getHobbyName()) {
                    hobbyLists.remove(i);
                }
            }
        }
    }

    /**
     * Every tag gets rounded corners and a delete control, and that control is what fires the
     * OnTagDeleteListener set in setListener.
     */
    private void addSetTag(TagView tagView, String msg) {
        final Tag tag = new Tag(msg);
        tag.radius = 10f;
        tag.isDeletable = true;
        tagView.addTag(tag);
    }

    /**
     * Picks 10 distinct keywords at random, or all of them when the list holds fewer. Each pick is
     * removed from a private copy so it cannot repeat, and the caller's list is left unchanged.
     */
    private static void feedKeywordsFlow(KeywordsFlow keywordsFlow, ArrayList<String> list) {
        ArrayList<String> arr = new ArrayList<String>();
        arr.addAll(list);
        Random random = new Random();
        for (int i = 0; i < 10 && !arr.isEmpty(); i++) {
            int ran = random.nextInt(arr.size());
            String tmp = arr.get(ran);
            arr.remove(ran);
            keywordsFlow.feedKeyword(tmp);
        }
    }

    @Override
    protected void setListener() {
        // A deleted tag is removed from the view by position, then matched by name to its
        // TagSimpleInfo, whose ID is dropped from hobbyIDs and whose name goes back into
        // hobbyLists.
        tagGroup.setOnTagDeleteListener(new OnTagDeleteListener() {
            private Dialog mDialog;

            @Override
            public void onTagDeleted(TagView view, final Tag tag, final int position) {
                view.remove(position);
                for (int i = 0; i < tagTextList.size(); i++) {
                    if (tagTextList.get(i).getHobbyName().equals(tag.text)) {
                        for (int j = 0; j < hobbyIDs.size(); j++) {
                            if (tagTextList.get(i).getHobbyID() == hobbyIDs.get(j)) {
                                hobbyIDs.remove(j);
                            }
                        }
                        // The name is appended to the end of hobbyLists, so the cloud only offers
                        // it again after the next "change" draw.
                        hobbyLists.add(tagTextList.get(i).getHobbyName());
                        tagTextList.remove(i);
                    }
                }
            }
        });
        keywordsFlow.setOnItemClickListener(new View.OnClickListener() {
            // Starts each click as true and is set to false when the clicked name already has a
            // tag; it is reset at the end of every click that gets past the limit check.
            Boolean isInSelected = true;

            @Override
            public void onClick(View v) {
                if (v instanceof TextView) {
                    // Caps the picks at ten; an eleventh click only shows the hobby_limt message
                    // and changes nothing.
                    if (tagTextList.size() >= 10) {
                        CommonAPI.getInstance().showToastMsg(mContext, getString(R.string.hobby_limt));

                    } else {
                        String keyword = ((TextView) v).getText().toString();
                        // Taking the name out of hobbyLists keeps later "change" draws from
                        // offering a hobby that is already picked.
                        for (int i = 0; i < hobbyLists.size(); i++) {
                            if (hobbyLists.get(i).equals(keyword)) {
                                hobbyLists.remove(i);
                            }
                        }
                        for (int i = 0; i < tagTextList.size(); i++) {
                            if (tagTextList.get(i).hobbyName.equals(keyword)) {
                                isInSelected = false;
                            }
                        }
                        if (isInSelected) {
                            addSetTag(tagGroup, keyword);
                            // The ID is found by matching the name against the catalog; if two
                            // catalog entries share that name, both are added.
                            for (int i = 0; i < hobbys.size(); i++) {
                                if (hobbys.get(i).hobbyName.equals(keyword)) {
                                    tagTextList.add(new TagSimpleInfo(hobbys.get(i).hobbyName, hobbys.get(i).hobbyID));
                                    hobbyIDs.add(hobbys.get(i).getHobbyID());
                                }
                            }
                        }
                        isInSelected = true;

                    }
                }
            }
        });
        // Clears the cloud and draws up to ten names afresh from the current hobbyLists, so picked
        // hobbies are left out.
        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keywordsFlow.rubKeywords();
                feedKeywordsFlow(keywordsFlow, hobbyLists);
                keywordsFlow.go2Show(2);
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            // This local myDialog is separate from the fragment's field of the same name used by
            // saveHobby.
            Dialog myDialog;

            @Override
            public void onClick(View v) {
                // List equality depends on element order: stored [3,7] with 3 deleted and then
                // picked again becomes [7,3], which counts as changed and shows the prompt.
                if (!hobbyIDs.equals(currentUser.getHobbyIDs())) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.dialog_warn_prompt1, null);
                    MyTextView tvMessage = (MyTextView) view.findViewById(R.id.tv_message);
                    CommonButton dialogSure = (CommonButton) view.findViewById(R.id.dialog_ok);
                    CommonButton dialogCancel = (CommonButton) view.findViewById(R.id.dialog_cancel);
                    ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
                    tvMessage.setText(getString(R.string.hobby_has_change));
                    dialogCancel.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
                    dialogSure.setSelectColor(true, true, R.color.common_btn_select_hollow, R.color.white);
                    dialogSure.resetText(getActivity().getString(R.string.sure));
                    dialogCancel.resetText(getActivity().getString(R.string.cancel));
                    myDialog = CustomDailogFactory.createDialog(getActivity(), view, true);
                    ivClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.cancel();
                        }
                    });
                    // Sure saves the edits, cancel drops them and finishes the activity, and the
                    // close icon only dismisses the prompt and leaves the user on the page.
                    dialogSure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.cancel();
                            saveHobby();
                        }
                    });
                    dialogCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.cancel();
                            getActivity().finish();
                        }
                    });
                    myDialog.show();
                } else {
                    getActivity().finish();
                }

            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHobby();
            }
        });
    }

    private void saveHobby() {
        // The loading dialog is created first because ModifyUserInfoAsyncTask receives it when an
        // upload starts.
        Dialog mLoadingDialog = CustomDailogFactory.showLoadingDialog(mContext);
        hobbyStr = "";
        // Joins picked IDs with commas, adding no comma before the first, e.g. picks 3 then 7 give
        // "3,7".
        for (int i = 0; i < tagTextList.size(); i++) {
            if (hobbyStr.equals("")) {
                hobbyStr = hobbyStr + tagTextList.get(i).getHobbyID();
            } else {
                hobbyStr = hobbyStr + "," + tagTextList.get(i).getHobbyID();
            }
        }
        //如果没选爱好，设置其hobbyID为1
        if (noHobby) {
            hobbyStr = "1";
            // Cleared at once, so a later save with nothing picked asks the user again.
            noHobby = false;
        }

        //如果没有爱好，提示用户
        if (hobbyStr.equals("")) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_warn_prompt1, null);
            MyTextView tvMessage = (MyTextView) view.findViewById(R.id.tv_message);
            TextView dialogSure = (TextView) view.findViewById(R.id.dialog_ok);
            TextView dialogCancel = (TextView) view.findViewById(R.id.dialog_cancel);
            tvMessage.setText(getString(R.string.no_hobby));
            dialogSure.setText(getActivity().getString(R.string.sure));
            dialogCancel.setText(getActivity().getString(R.string.cancel));
            myDialog = CustomDailogFactory.createDialog(getActivity(), view, true);
            // In this prompt, sure returns the user to picking, while cancel agrees to save with
            // nothing picked: it sets noHobby and calls saveHobby again, which then sends "[1]".
            dialogSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noHobby = false;
                    myDialog.cancel();
                }
            });
            dialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.cancel();
                    noHobby = true;
                    saveHobby();
                }
            });
            myDialog.show();
        } else {
            // Wraps the list in brackets before upload as the "hobbyIDs" field, e.g. "3,7" becomes
            // "[3,7]".
            hobbyStr = "[" + hobbyStr + "]";
            CommonAPI.PrintLog("喜好上传数据" + hobbyStr);
            ModifyUserInfoAsyncTask asyncTask = new ModifyUserInfoAsyncTask(
                    mContext, GlobalInfo.getInstance(mContext).getCurrentUser(), "hobbyIDs", hobbyStr, mLoadingDialog);
            asyncTask.execute();
            asyncTask.setOnTaskReturnListener(new ModifyUserInfoAsyncTask.OnTaskReturnListener() {
                @Override
                public void returnResult(int result) {
                    // A positive result means success: the picked IDs are stored on the current
                    // user and the current hobby text is built as a space-led name list, e.g. "
                    // Reading Running".
                    if (result > 0) {
                        GlobalInfo.getInstance(mContext).getCurrentUser().setHobbyIDs(hobbyIDs);
                        String string = "";
                        for (int i = 0; i < tagTextList.size(); i++) {
                            string = string + " " + tagTextList.get(i).getHobbyName();
                        }
                        GlobalInfo.getInstance(mContext).getCurrentUser().setCurrentHobby(string);
                        getActivity().finish();
                    } else {
                        // A result of -13 adds a network-unavailable toast; every non-positive
                        // result, that one included, then shows the failure dialog.
                        if (result == -13) {
                            showShortToast(getString(R.string.network_not_availabl));
                        }
                        showFailDialog();
                    }
                }
            });
        }
    }

    /**
     * Shows the modify-failed message; the back button and the close icon both only dismiss it, so
     * the picks stay on screen and the user can save again.
     */
    private void showFailDialog() {
        LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view1 = inflater1.inflate(R.layout.dialog_hint2, null);
        TextView tvMessage1 = (TextView) view1.findViewById(R.id.tv_message);
        ImageView ivClose = (ImageView) view1.findViewById(R.id.iv_close);
        tvMessage1.setText(getActivity().getString(R.string.modify_fail));
        CommonButton btnBack = (CommonButton) view1.findViewById(R.id.dialog_ok);
        btnBack.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        btnBack.resetText(getActivity().getString(R.string.back));

        final Dialog mDialog = CustomDailogFactory.createDialog(getActivity(), view1, false);
        btnBack.setOnClickListener(new View.OnClickListener() {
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
    protected void refreshUI() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * These lifecycle overrides only log the callback name before passing it to the superclass.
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
