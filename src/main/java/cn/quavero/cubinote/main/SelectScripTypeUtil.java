/*
 * Shows a modal list dialog of four paper types: a default entry with zero width and height, plus
 * three 576-wide labels. When OK is pressed it reports the checked entry through
 * SelectScripListener. Tapping a row clears every check flag and then checks that row, so only one
 * entry stays selected. The dialog can be closed only with the close icon or OK, and its height
 * grows with the number of entries.
 */
package cn.quavero.cubinote.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import cn.quavero.cubinote.R;
import cn.quavero.cubinote.adpter.DialogScripTypeListAdapter;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.data.ScripTypeInfo;

import java.util.ArrayList;

public class  SelectScripTypeUtil {

    /**
     * Pixel sizes passed to ScripTypeInfo as width and height for the fixed label entries.
     */
    private static int  labelWidth = 576;
    private static int  label576Height = 556;
    private static int  label216Height = 196;
    private static int  label720Height = 700;


    /**
     * Receives the chosen entry; it is not called when the dialog is closed with the close icon.
     */
    public interface SelectScripListener{
        void  returnType(ScripTypeInfo scripTypeInfo);
    }
    public static void showScripTypeDialog(Activity activity,SelectScripListener selectScripListener) {
        //获取LayoutInflater实例
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //调用inflate方法加载布局
        View viewDialogScripTypeList = layoutInflater.inflate(R.layout.dialog_scrip_type_list, null);
        ListView deviceListView = (ListView) viewDialogScripTypeList.findViewById(R.id.listview_scrip_type_list);
        ArrayList<ScripTypeInfo> scripTypeInfos = new ArrayList<>();
        // Starts checked, so pressing OK without tapping a row returns this default entry.
        scripTypeInfos.add(new ScripTypeInfo(0,0,0,true,"默认纸条"));
        scripTypeInfos.add(new ScripTypeInfo(labelWidth,label576Height,1,false,"576x576"));
        scripTypeInfos.add(new ScripTypeInfo(labelWidth,label216Height,1,false,"576x216"));
        scripTypeInfos.add(new ScripTypeInfo(labelWidth,label720Height,1,false,"576x720"));
        DialogScripTypeListAdapter dialogScripTypeListAdapter = new DialogScripTypeListAdapter(activity,activity, scripTypeInfos);
        deviceListView.setAdapter(dialogScripTypeListAdapter);
        //底部大按钮
        CommonButton btnOK = (CommonButton) viewDialogScripTypeList.findViewById(R.id.dialog_ok);
        btnOK.setSelectColor(true,false,R.color.common_btn_select,R.color.common_main);
        btnOK.resetText(activity.getString(R.string.ok));

        final Dialog mDialog = CustomDailogFactory.createDialog(activity, viewDialogScripTypeList, false);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Height is 280dp plus 50dp for each entry beyond two, converted to pixels; for the four
        // entries here that is 280 + 2*50 = 380dp, and the branch is always taken.
        if (scripTypeInfos.size()<6) {
            int height = 280;
            if (scripTypeInfos.size()>2) {
                height += ((scripTypeInfos.size()-2) *50);
            }
            lp.height = CommonAPI.getInstance().dip2px(activity, height);
            CommonAPI.PrintLog("DialogDeviceList lp.height=" + lp.height);
            viewDialogScripTypeList.setLayoutParams(lp);
        }
        ImageView ivClose = viewDialogScripTypeList.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, then the first checked entry goes to the listener; if
                // none were checked, the listener would not be called.
                mDialog.cancel();
                if (scripTypeInfos.size() >0) {
                    for (int i =0;i<scripTypeInfos.size();i++) {
                        if (scripTypeInfos.get(i).isChecked()) {
                            selectScripListener.returnType(scripTypeInfos.get(i));
                            return;
                        }
                    }
                }
            }
        });

        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every flag before setting the tapped one keeps exactly one entry
                // checked, and the adapter is refreshed to show it.
                clearCheckedFlag(scripTypeInfos);
                scripTypeInfos.get(position).setChecked(true);
                dialogScripTypeListAdapter.notifyDataSetChanged();
            }
        });
        // Blocks the back key, so the close icon and OK are the only ways out.
        mDialog.setCancelable(false);
        mDialog.show();
    }

    /**
     * Resets the check flag on every entry in the list.
     */
    public static void clearCheckedFlag(ArrayList<ScripTypeInfo> scripTypeInfos){
        for(ScripTypeInfo scripTypeInfo:scripTypeInfos){
            scripTypeInfo.setChecked(false);
        }
    }
}
