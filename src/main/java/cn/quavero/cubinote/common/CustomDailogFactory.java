/*
 * Static factory for the app's dialogs: each show or create method inflates a layout, styles its
 * CommonButtons and passes the view to createDialog, which centres it in a transparent window that
 * is narrower than the display. createPolicyDailog builds its text in a language chosen by
 * LanguageUtil and turns two keywords into tappable spans, routed through the shared static
 * MyMultiActionClickListener to WebActivity. Button handlers close the dialog first and then
 * report to the caller through the ReturnEmail, DialogListener or ClickListener callbacks. Two
 * dialogs write the "cn.quavero.cubinote" shared preferences: the policy dialog sets showPolicy
 * and the email alert sets noAlertEmail.
 */
package cn.quavero.cubinote.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.WebActivity;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.data.AppNewVersion;
import cn.quavero.cubinote.data.CommandData;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.data.Message;
import cn.quavero.cubinote.multiactiontextview.InputObject;
import cn.quavero.cubinote.multiactiontextview.MultiActionTextView;
import cn.quavero.cubinote.multiactiontextview.MultiActionTextviewClickListener;
import cn.quavero.cubinote.quickprint.util.StringUtils;
import cn.quavero.cubinote.scrip.SendScripNoticeAsyncTask;

import java.util.Locale;

/**
 * 对话框
 */
public class CustomDailogFactory {

    private static String TAG = "CustomDailogFactory";
    /**
     * Shared by every policy dialog: each createPolicyDailog call replaces it and sets its
     * activity, so links open WebActivity from whichever activity built the latest policy dialog.
     */
    private static MyMultiActionClickListener myMultiActionClickListener;

    /**
     * Operation types stored on each InputObject; MyMultiActionClickListener switches on them,
     * with 1 opening the terms URL and 2 opening the policy URL.
     */
    private static final int ACTION1_CLICKED = 1;
    private static final int ACTION2_CLICKED = 2;

    /**
     * Returns the policy dialog without showing it; the caller must call show(). The cancelable
     * flag controls both back-key and outside-touch cancelling through createDialog.
     */
    public static Dialog createPolicyDailog(Activity mContext,boolean cancelable) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_prompt, null);
        TextView messageTv = layout.findViewById(R.id.message_show_tv);
        CommonButton ok_cbtn =  layout.findViewById(R.id.policy_dialog_ok);
        CommonButton cancel_cbtn = layout.findViewById(R.id.policy_dialog_cancel);
        ok_cbtn.setSelectColor(true,false, R.color.common_btn_select,R.color.common_main);
        cancel_cbtn.setSelectColor(true,false, R.color.common_btn_select,R.color.common_main);

        // The same languageType picks both the resource locale and the keyword set searched below,
        // so the keywords are looked for in text of the matching language.
        int languageType = LanguageUtil.currentSysLaguageType(mContext);

        String string = getLanguageMappingString(mContext, languageType, R.string.policy_alert);

        myMultiActionClickListener = new MyMultiActionClickListener();
        myMultiActionClickListener.mContext = mContext;

        // On a null or empty string the message view keeps its layout text and no links are added,
        // but the buttons still work.
        if (!StringUtils.isNullOrEmpty(string)) {
            int start1 = 0;
            int end1 = 0;
            int start2 = 0;
            int end2 = 0;
            // 2: Chinese, 3: Japanese, otherwise English
            switch (languageType) {
                case 2:
                    // 通过string找到关键字的位置
                    start1 = string.indexOf("《条款和协议》");
                    end1 = start1 + 7;
                    start2 = string.indexOf("《隐私政策》");
                    end2 = start2 + 6;

                    break;

                case 3:
                    start1 = string.indexOf("利用規約");
                    end1 = start1 + 4;
                    start2 = string.indexOf("プライバシーポリシー");
                    end2 = start2 + 10;
                    break;
                default:
                    start1 = string.indexOf("“Terms and Agreements”");
                    end1 = start1 + 22;
                    start2 = string.indexOf("“Cubinote Privacy Policy”");
                    end2 = start2 + 25;
                    break;
            }
            // indexOf gives -1 for a missing keyword, so the start is raised to 0 and the end kept
            // at or after the start; in the Chinese case a missing keyword leaves start1 = 0 and
            // end1 = -1 + 7 = 6.
            if (start1 < 0) {
                start1 = 0;
            }
            if (end1 < 0) {
                end1 = 0;
            }
            if (end1 < start1) {
                end1 = start1;
            }
            // Both InputObjects share this one builder, so both clickable spans are added to the
            // same text before it is put on the view.
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.append(string);
            InputObject obj = new InputObject();
            obj.setStartSpan(start1);
            obj.setEndSpan(end1);
            obj.setStringBuilder(stringBuilder);
            obj.setMultiActionTextviewClickListener(myMultiActionClickListener);
            obj.setOperationType(ACTION1_CLICKED);
            MultiActionTextView.addActionOnTextViewWithLink(obj);
            // Same clamping as for the first span, applied separately so one missing keyword does
            // not affect the other span.
            if (start2 < 0) {
                start2 = 0;
            }
            if (end2 < 0) {
                end2 = 0;
            }
            if (end2 < start2) {
                end2 = start2;
            }

            InputObject obj2 = new InputObject();
            obj2.setStartSpan(start2);
            obj2.setEndSpan(end2);
            obj2.setStringBuilder(stringBuilder);
            obj2.setMultiActionTextviewClickListener(myMultiActionClickListener);
            obj2.setOperationType(ACTION2_CLICKED);
            MultiActionTextView.addActionOnTextViewWithLink(obj2);

            // The message text is excluded from accessibility services, so they skip the link
            // text.
            messageTv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // Puts the built text with its two action spans on the view; the links are coloured
            // blue.
            MultiActionTextView.setSpannableText(messageTv, stringBuilder, Color.BLUE);
        }

        // Buttons are wired after the dialog exists so their handlers can close it.
        final Dialog mDialog = createDialog(mContext, layout, cancelable);


        ok_cbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mContext != null && mDialog != null) {
                    mDialog.cancel();
                }
                // Accepting stores showPolicy = false in the "cn.quavero.cubinote" preferences,
                // so the dialog can be skipped later. commit() writes synchronously, on the click
                // thread.
                SharedPreferences preferences = mContext.getSharedPreferences("cn.quavero.cubinote", 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("showPolicy", false);
                editor.commit();
            }
        });


        // Declining closes the dialog, writes no preference and then calls the application's
        // onTerminate hook.
        cancel_cbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mContext != null && mDialog != null) {
                    mDialog.cancel();
                }
                mContext.getApplication().onTerminate();
            }
        });

        return mDialog;
    }

    /**
     * Builds a copy of the current configuration with the locale forced to zh (type 2), ja (type
     * 3) or en (anything else), then reads stringId through a configuration context. The text
     * therefore follows the detected language rather than the app's current locale, and the
     * caller's configuration is not changed.
     */
    private static String getLanguageMappingString(Context context, int type, int stringId) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        switch (type) {
            case 2:
                configuration.setLocale(new Locale("zh"));
                break;

            case 3:
                configuration.setLocale(new Locale("ja"));
                break;

            default:
                configuration.setLocale(new Locale("en"));
                break;
        }
        Context createConfigurationContext = context.createConfigurationContext(configuration);
        return createConfigurationContext.getResources().getString(stringId);
    }

    /**
     * Receives taps on the policy text spans and opens WebActivity, passing the chosen URL in the
     * "webUrl" extra; any other operation type does nothing. mContext must be set before a tap, as
     * createPolicyDailog does.
     */
    static class MyMultiActionClickListener implements MultiActionTextviewClickListener {

        public Activity mContext;

        @Override
        public void onTextClick(InputObject obj) {
            Intent intent;
            int operationType = obj.getOperationType();
            switch (operationType) {
                case ACTION1_CLICKED:
                    intent=new Intent(mContext, WebActivity.class);
                    intent.putExtra("webUrl",WebActivity.TERMS_URL);
                    mContext.startActivity(intent);

                    break;
                case ACTION2_CLICKED:
                    intent=new Intent(mContext, WebActivity.class);
                    intent.putExtra("webUrl",WebActivity.POLICY_URL);
                    mContext.startActivity(intent);
                    break;
            }
        }

    }

    /**
     * 对话框
     */
    public static Dialog createListviewDailog(Activity activity, String title, final View layout, boolean cancelable) {


        // createDialog already sets the same width, so the width is applied a second time here
        // using the same formula.
        Dialog mDialog = createDialog(activity, layout, cancelable);

        Window window = mDialog.getWindow();

        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = d.getWidth() - CommonAPI.getInstance().dip2px(activity, 50);
        window.setAttributes(layoutParams);


        return mDialog;
    }

    /**
     * Plain pass-through to createDialog, kept as a separate entry point for multi-operation
     * layouts.
     */
    public static Dialog createMultioperationDailog(Activity activity, final View layout, boolean cancelable) {
        return createDialog(activity, layout, cancelable);
    }


    /**
     * Centres the layout in a transparent dialog_style window; cancelable sets both back-key and
     * outside-touch cancelling. The width is the display width minus dip2px(activity, 50): if
     * dip2px returns 150 on a 1080 px display, the dialog is 930 px wide. The dialog is returned
     * unshown.
     */
    public static Dialog createDialog(Activity activity, final View layout, boolean cancelable) {

        Dialog mDialog = new Dialog(activity, R.style.dialog_style);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        mDialog.setContentView(layout);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.setCancelable(cancelable);

        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = d.getWidth() - CommonAPI.getInstance().dip2px(activity, 50);
        window.setAttributes(layoutParams);
        return mDialog;
    }

    /**
     * Returns an unshown spinner dialog, or null when context is null. The back key can cancel it
     * but touches outside cannot.
     */
    public static Dialog showLoadingDialog(Context context) {

        if (context != null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_circle_loading, null);

            Dialog mDialog = new Dialog(context, R.style.paringTheme);
            mDialog.setCancelable(true);

            mDialog.setContentView(layout);
            mDialog.setCanceledOnTouchOutside(false);

            return mDialog;
        }

        return null;

    }


    /**
     * Bottom sheet: full display width, bottom gravity and the dialog_anim window animations. Only
     * outside-touch follows cancelable, because setCancelable is not called, so back-key
     * cancelling keeps Dialog's default.
     */
    public static Dialog CreateDialogBottom(Activity activity, final View layout, boolean cancelable) {

        Dialog mDialog = new Dialog(activity, R.style.dialog_style);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_anim);
        mDialog.setContentView(layout);
        mDialog.setCanceledOnTouchOutside(cancelable);


        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = d.getWidth();
        window.setAttributes(layoutParams);
        return mDialog;
    }

    /**
     * Two-button confirm dialog, shown right away and cancelable. OK and Cancel dismiss it before
     * calling okBtn or cancelBtn; the close icon dismisses it without calling the listener.
     */
    public static void showAlertDialog(Activity activity, String hint, final DialogListener dialogListener) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_warn_prompt1, null);
        MyTextView message = (MyTextView) layout.findViewById(R.id.tv_message);
        CommonButton ok_cbtn = (CommonButton) layout.findViewById(R.id.dialog_ok);
        CommonButton cancel_cbtn = (CommonButton) layout.findViewById(R.id.dialog_cancel);
        ImageView close = (ImageView) layout.findViewById(R.id.iv_close);
        message.setText(hint);
        ok_cbtn.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        cancel_cbtn.setSelectColor(true, true, R.color.common_btn_select_hollow, R.color.white);

        ok_cbtn.resetText(activity.getString(R.string.sure));
        cancel_cbtn.resetText(activity.getString(R.string.cancel));

        final Dialog myDialog = createDialog(activity, layout, true);
        // Showing before the listeners are attached works because both happen on the same thread
        // before any click can be handled.
        myDialog.show();
        ok_cbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                dialogListener.okBtn();
            }
        });

        cancel_cbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                dialogListener.cancelBtn();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

    }

    /**
     * Sends a notice message when the command's user and target ids differ by !=, then shows a
     * non-cancelable "send success" dialog. The notice is sent whether or not the dialog is shown.
     */
    public static void showSuccessDialog(CommandData commandData, Context context, final Activity activity) {
        GuGuUser guGuUser = GlobalInfo.getInstance(context).getCurrentUser();
        if (commandData.getUserId() != commandData.getToUserId()) {
            Message msg = new Message();

            msg.setDateTime(CommonAPI.getSystemDateTime(context));
            String content = context.getString(R.string.has_send_scrip_to_you);

            // The content is the current user's display name followed by the localized text,
            // Base64-encoded by CommonAPI, with every '+' changed to '-'.
            String data = CommonAPI.base64EncodeBuffer((GlobalInfo.getInstance(context).getCurrentUser().getUserNameFroShow() + content).getBytes());
            String pushContent = data.replace("+", "-");
            msg.setMsgContent(pushContent);
            msg.setUserID(guGuUser.getUserId());
            // parseInt throws NumberFormatException if the target id is not a decimal integer,
            // which stops the method before any dialog is built.
            msg.setToUserID(Integer.parseInt(commandData.getToUserId()));
            msg.setDeviceId(commandData.getSmartGuid());
            msg.setUserName(guGuUser.getUserNameFroShow());
            msg.setUserPic(guGuUser.getPic());
            msg.setType(3);
            SendScripNoticeAsyncTask sendScripNoticeAsyncTask = new SendScripNoticeAsyncTask(context, msg.toJson(), null);
            // Runs the notice send on SendScripNoticeAsyncTask; this method does not wait for the
            // result or check it.
            sendScripNoticeAsyncTask.execute(new Void[0]);

        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_hint2, null);
        TextView message = (TextView) layout.findViewById(R.id.tv_message);
        ImageView close = (ImageView) layout.findViewById(R.id.iv_close);
        message.setText(context.getString(R.string.send_success));
        CommonButton ok_cbtn = (CommonButton) layout.findViewById(R.id.dialog_ok);
        ok_cbtn.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        ok_cbtn.resetText(context.getString(R.string.back));
        // Not cancelable, so only the Back button or the close icon can close it.
        final Dialog mDialog = createDialog(activity, layout, false);
        ok_cbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Cancelling is skipped while the activity is finishing.
                if (activity != null && !activity.isFinishing()) {
                    if (mDialog != null) {
                        mDialog.cancel();
                    }
                }

            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null && !activity.isFinishing()) {
                    if (mDialog != null) {
                        mDialog.cancel();
                    }
                }
            }
        });

        if (activity == null || mDialog == null) {
            return;
        }
        mDialog.show();

    }

    /**
     * Store update prompt that cannot be cancelled by back or outside touch. Every control closes
     * it; "update now" also opens the store listing for this package. When getMandatoryUpdate()
     * parses to 1, any of the three controls then ends the process, so the app cannot be used
     * without updating.
     */
    public static void showUpdateDialog(final Activity activity, final AppNewVersion appNewVersion) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_two_button, null);
        TextView message = (TextView) layout.findViewById(R.id.tv_message);
        CommonButton dialog_btn_1 = (CommonButton) layout.findViewById(R.id.dialog_btn_1);
        CommonButton dialog_btn_2 = (CommonButton) layout.findViewById(R.id.dialog_btn_2);
        ImageView close = (ImageView) layout.findViewById(R.id.iv_close);
        message.setText(activity.getString(R.string.hint_update_soft));

        dialog_btn_2.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        dialog_btn_1.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);

        dialog_btn_1.resetText(activity.getString(R.string.hint_update_now));
        dialog_btn_2.resetText(activity.getString(R.string.hint_no_update));

        final Dialog mDialog = createDialog(activity, layout, false);

        dialog_btn_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String appPackageName = activity.getPackageName();
                Intent intent;

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + appPackageName));

                activity.startActivity(intent);

                mDialog.cancel();
                // Integer.valueOf throws NumberFormatException if the value is not numeric. For
                // example "1" leads to the exit path and "0" only closes the dialog.
                int mandatoryUpdate = Integer.valueOf(appNewVersion.getMandatoryUpdate());
                if (mandatoryUpdate == 1) {
                    // The application's onTerminate hook runs and the activity finishes before
                    // System.exit(0) ends the process.
                    activity.getApplication().onTerminate();
                    activity.finish();
                    System.exit(0);
                }

            }
        });

        dialog_btn_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.cancel();
                int mandatoryUpdate = Integer.valueOf(appNewVersion.getMandatoryUpdate());
                if (mandatoryUpdate == 1) {
                    activity.getApplication().onTerminate();
                    activity.finish();
                    System.exit(0);
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                int mandatoryUpdate = Integer.valueOf(appNewVersion.getMandatoryUpdate());
                if (mandatoryUpdate == 1) {
                    activity.getApplication().onTerminate();
                    activity.finish();
                    System.exit(0);
                }
            }
        });

        mDialog.show();
    }


    /**
     * Shows a result message with a success or error icon chosen by isSucceed. The OK button is
     * hidden, so the close icon is the only way out, and it calls clickListener.ok() after
     * cancelling.
     */
    public static void showResultDialog(Context context, final Activity activity, String result, final ClickListener clickListener, boolean isSucceed) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_result, null);
        TextView message = (TextView) layout.findViewById(R.id.tv_message);
        ImageView close = (ImageView) layout.findViewById(R.id.iv_close);
        ImageView dialog_result_iv = (ImageView) layout.findViewById(R.id.dialog_result_iv);
        if (isSucceed) {
            dialog_result_iv.setImageResource(R.drawable.ico_dialog_succeed);
        } else {
            dialog_result_iv.setImageResource(R.drawable.ico_dialog_error);
        }
        message.setText(result);
        CommonButton ok_btn = (CommonButton) layout.findViewById(R.id.dialog_ok);
        ok_btn.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        ok_btn.resetText(context.getString(R.string.ok));
        final Dialog mDialog = createDialog(activity, layout, false);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null && !activity.isFinishing()) {
                    if (mDialog != null) {
                        mDialog.cancel();
                        if (clickListener != null) {
                            clickListener.ok();
                        }
                    }
                }
            }
        });

        // Hiding the OK button leaves its click listener unset, so only the close icon reports
        // back.
        ok_btn.setVisibility(View.GONE);

        if (activity == null || mDialog == null) {
            return;
        }
        mDialog.show();
        // createDialog already made the dialog non-cancelable; this call repeats that after it is
        // shown.
        mDialog.setCancelable(false);
    }

    /**
     * Asks for an email address. OK passes the raw field text to the callback, with no check, even
     * when it is empty; Cancel only closes the dialog.
     */
    public static void showInputEmailDialog(Context context, final Activity activity, final ReturnEmail email) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_input_email, null);
        final EditText editText = (EditText) layout.findViewById(R.id.dialog_email_input_edit);
        CommonButton ok_btn = (CommonButton) layout.findViewById(R.id.dialog_ok);
        ok_btn.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        ok_btn.resetText(context.getString(R.string.sure));
        CommonButton cancel_btn = (CommonButton) layout.findViewById(R.id.dialog_cancel);
        cancel_btn.setSelectColor(true, true, R.color.common_btn_select_hollow, R.color.white);
        cancel_btn.resetText(context.getString(R.string.cancel));
        final Dialog mDialog = createDialog(activity, layout, false);


        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null && !activity.isFinishing()) {
                    if (mDialog != null) {
                        mDialog.cancel();

                    }
                }
            }
        });

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs only while the activity is not finishing, so input given
                // during teardown is dropped.
                if (activity != null && !activity.isFinishing()) {
                    if (mDialog != null) {
                        mDialog.cancel();
                        if (email != null) {
                            email.returnEmail(editText.getText().toString());
                        }
                    }
                }
            }
        });


        if (activity == null || mDialog == null) {
            return;
        }
        mDialog.show();
        mDialog.setCancelable(false);
    }

    /**
     * Edits only the local part of a mailbox at the fixed domain from GlobalInfo.cubinoteEmail(),
     * which is shown as a suffix next to the field. OK appends the suffix again before returning
     * the address.
     */
    public static void showInputEmailNameDialog(String s, final Context mContext, final Activity activity, final ReturnEmail email) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_input_email_name, null);
        final EditText editText = (EditText) layout.findViewById(R.id.dialog_email_name_input);
        AppCompatTextView appCompatTextView = (AppCompatTextView) layout.findViewById(R.id.dialog_email_input_end);
        appCompatTextView.setText(GlobalInfo.cubinoteEmail());
        CommonButton ok_btn = (CommonButton) layout.findViewById(R.id.dialog_ok);
        ok_btn.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        ok_btn.resetText(mContext.getString(R.string.sure));
        CommonButton cancel_btn = (CommonButton) layout.findViewById(R.id.dialog_cancel);
        cancel_btn.setSelectColor(true, true, R.color.common_btn_select_hollow, R.color.white);
        cancel_btn.resetText(mContext.getString(R.string.cancel));
        // Every occurrence of the suffix text is removed from s, so for s = "abc" plus the suffix
        // the field starts as "abc"; the cursor is then put at the end of the text.
        editText.setText(s.replaceAll(GlobalInfo.cubinoteEmail(), ""));
        InputUtil.selectionEnd(editText);
        final Dialog mDialog = createDialog(activity, layout, false);


        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null && !activity.isFinishing()) {
                    if (mDialog != null) {
                        mDialog.cancel();

                    }
                }
            }
        });

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null && !activity.isFinishing()) {
                    if (mDialog != null) {
                        mDialog.cancel();
                        if (email != null) {
                            // Empty input still closes the dialog, but shows a toast instead of
                            // calling the callback, so the caller gets no result.
                            if (!StringUtils.isNullOrEmpty(editText.getText().toString())) {
                                email.returnEmail(editText.getText().toString() + GlobalInfo.cubinoteEmail());
                            } else {
                                Toast.makeText(mContext, mContext.getText(R.string.email_not_null), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });


        if (activity == null || mDialog == null) {
            return;
        }
        mDialog.show();
        mDialog.setCancelable(false);
    }

    /**
     * Notice with a "don't show again" checkbox. Ticking it only stages noAlertEmail in the
     * editor, and OK commits it after calling clickListener.ok(). The close icon skips the commit,
     * so the choice is discarded unless OK is pressed.
     */
    public static void showEmailAlertDialog(final Activity activity, final ClickListener clickListener) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_email_alert, null);

        ImageView close = (ImageView) layout.findViewById(R.id.dialog_iv_close);
        CheckBox noAlert = (CheckBox) layout.findViewById(R.id.dialog_check_box);
        CommonButton ok_btn = (CommonButton) layout.findViewById(R.id.dialog_ok);
        ok_btn.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
        ok_btn.resetText(activity.getString(R.string.sure));
        // One editor is created per dialog and captured by both the checkbox and OK handlers; this
        // sharing is what links the staged value to the commit.
        SharedPreferences preferences = activity.getSharedPreferences("cn.quavero.cubinote", 0);
        SharedPreferences.Editor editor = preferences.edit();
        final Dialog mDialog = createDialog(activity, layout, false);

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null && !activity.isFinishing()) {
                    if (mDialog != null) {
                        mDialog.cancel();
                        // clickListener is called without a null check, so callers must pass a
                        // listener.
                        clickListener.ok();
                        if (editor != null) editor.commit();
                    }
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null && !activity.isFinishing()) {
                    if (mDialog != null) {
                        mDialog.cancel();
                    }
                }
            }
        });


        if (activity != null && mDialog != null) {
            mDialog.show();
        }


        // The checkbox listener is attached after show(), which still happens before any user tap
        // because both run on the same thread.
        noAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("noAlertEmail", isChecked);
            }
        });
    }

    /**
     * 温馨提示
     */
    public static void showAlertDialog(Activity activity, String hint, final DialogListener dialogListener, String ok_text) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_hint2, null);
        TextView message = (TextView) layout.findViewById(R.id.tv_message);
        CommonButton ok_cbtn = (CommonButton) layout.findViewById(R.id.dialog_ok);
        ImageView close = (ImageView) layout.findViewById(R.id.iv_close);
        message.setText(hint);
        ok_cbtn.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);

        ok_cbtn.resetText(ok_text);

        final Dialog myDialog = createDialog(activity, layout, true);
        myDialog.show();
        ok_cbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                dialogListener.okBtn();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                dialogListener.cancelBtn();
            }
        });


    }

    /**
     * Callback for the email dialogs; it receives the address text after the dialog has been
     * cancelled.
     */
    public interface ReturnEmail {
        void returnEmail(String email);
    }

    /**
     * Callback for the alert dialogs; each method is called after the dialog is dismissed.
     */
    public interface DialogListener {
        void okBtn();

        void cancelBtn();
    }

    /**
     * Single callback used by the result and email-alert dialogs once they have been cancelled.
     */
    public interface ClickListener {
        void ok();
    }
}
