/*
 * Shows a date picker for the user's birthday, keeps age and constellation labels in step with the
 * picked date, and saves the result. init loads the stored birthday string and the constellation
 * names, which the static getConstellationByBirthday reads. findViewById turns that string into
 * the picker's start date and fills both labels. On save, the picker date is normalised to
 * yyyy-MM-dd and sent through ModifyUserInfoAsyncTask as field "userAge". Only a positive result
 * updates the in-memory user and closes the screen.
 */
package cn.quavero.cubinote.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavero.cubinote.BaseApplication;
import cn.quavero.cubinote.BaseFragment;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.MyTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

//生日选择界面
public class FragmentSelectUserAge extends BaseFragment {

	private TextView tvBack;
	private TextView tvTitle;
	private TextView tvSave;
	private ImageView ivInsert,ivBack;

	private String TAG = "FragmentSelectUserAge";

	private MyTextView tvPrompt;
	private DatePicker datePicker;
	/**
	 * Stored birthday string from the current user, expected in yyyy-MM-dd form.
	 */
	private String dateValue;
	private MyTextView tvAge;//年龄
	private MyTextView tvConstellation;//星座
	/**
	 * Start date for the picker, with the month zero-based as Calendar and DatePicker use it;
	 * these defaults remain only when a stored value of ten or more characters fails to parse.
	 */
	private int mYear = 2000, mMonth = 1, mDay = 1;
	/**
	 * Formatted yyyy-MM-dd birthday to send; it is set by the date listener and again on save, or
	 * set to "" when parsing fails.
	 */
	private String userAge;
	/**
	 * A fixed Locale keeps this numeric pattern independent of the device's locale settings.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	private Dialog mDialog;
	/**
	 * Static so the static getConstellationByBirthday can read it; it stays empty until init runs,
	 * and any lookup before then throws ArrayIndexOutOfBoundsException.
	 */
	private static String[] constellationArr={};

	public FragmentSelectUserAge() {
		super();
	}

	public FragmentSelectUserAge(BaseApplication app, Activity activity, Context mContext) {
		super(app, activity, mContext);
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
		mView = inflater.inflate(R.layout.fragment_select_userage, container, false);
		// init must run first, because findViewById reads dateValue and computes constellations
		// from constellationArr.
		init();
		findViewById();
		setListener();
		return mView;
	}

	private void init() {
		dateValue = GlobalInfo.getInstance().getCurrentUser().getUserAge();
		constellationArr=getResources().getStringArray(R.array.Constellation);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void findViewById() {
		tvBack=(TextView) findViewById(R.id.tv_left);
		tvTitle=(TextView) findViewById(R.id.tv_title);
		tvSave=(TextView) findViewById(R.id.tv_right);
		ivInsert=(ImageView) findViewById(R.id.iv_right);
		ivBack=(ImageView) findViewById(R.id.iv_back);
		tvTitle.setText(getString(R.string.birthday));
		tvBack.setVisibility(View.GONE);
		ivBack.setVisibility(View.VISIBLE);
		tvSave.setVisibility(View.GONE);
		ivInsert.setVisibility(View.VISIBLE);
		tvPrompt = (MyTextView) findViewById(R.id.tv_prompt);
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		tvAge = (MyTextView) findViewById(R.id.tv_age);
		tvConstellation = (MyTextView) findViewById(R.id.tv_constellation);


		try {
			// Ten characters is the length of yyyy-MM-dd; null or shorter values fall back to a
			// fixed default date.
			if (dateValue != null && dateValue.length() >= 10) {
				Date date = sdf.parse(dateValue);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				mYear = calendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, which is what DatePicker.init expects.
				mMonth = calendar.get(Calendar.MONTH);
				mDay = calendar.get(Calendar.DAY_OF_MONTH);
			} else {
				// Fallback picker position; month index 6 is the seventh month.
				mYear = 1980;
				mMonth = 6;
				mDay = 15;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Stops the picker's inner fields from taking focus, so values are changed through the
		// picker controls rather than typed in.
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

		long currentDateMillis = System.currentTimeMillis();
		// Dates after this moment cannot be picked, so getAgeByBirthday does not throw for a
		// picked date.
		datePicker.setMaxDate(currentDateMillis);

		// 初始化日期
		datePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				try {
					// monthOfYear is zero-based, so 1 is added; a single-digit month such as 3
					// still parses and formats back zero-padded as 03.
					Date date = sdf.parse(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					userAge = sdf.format(date);
					tvAge.setText(getAgeByBirthday(date) + "");
					tvConstellation.setText(getConstellationByBirthday(date) + "");
				} catch (ParseException e) {
					userAge = "";
					e.printStackTrace();
				}
			}
		});

		tvPrompt.setText(getResources().getString(R.string.age_tip));
		try {
			// Only a null check guards this parse; a stored value that fails to parse leaves both
			// labels empty and is only logged.
			if (dateValue != null) {
				Date date = sdf.parse(dateValue);

				tvAge.setText(getAgeByBirthday(date) + "");
				tvConstellation.setText(getConstellationByBirthday(date));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}


	/**
	 * Boundary day for each zero-based month: a day before dayArr[m] in month m belongs to the
	 * previous month's constellation entry.
	 */
	private static final int[] dayArr = new int[] {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	/**
	 * Returns the R.array.Constellation entry for the date, or "" for null. Example: the 10th of
	 * January is month 0, and 10 < 20 gives index -1, which wraps to entry 11; the 25th of March
	 * is month 2, and 25 >= 21 keeps index 2. The resource array needs at least 12 entries.
	 */
	public static String getConstellationByBirthday(Date birthDay) {
		if (birthDay == null) {
			return "";
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(birthDay);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		if (day < dayArr[month]) {
			month = month - 1;
		}
		if (month >= 0) {
			return constellationArr[month];
		}
		// 1月分界日之前，取最后一个星座
		return constellationArr[11];
	}

	/**
	 * Counts whole years: the birth year is taken from the current year, then one more is taken
	 * off if this year's birth month and day are not yet reached. Example: today is day 10 of
	 * month 5 and the birthday is day 12 of month 5, so the result is the year difference minus
	 * one. Throws IllegalArgumentException for a birthday after the current moment.
	 */
	public static int getAgeByBirthday(Date birthday) {
		Calendar cal = Calendar.getInstance();
		if (cal.before(birthday)) {
			throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
		}
		int yearNow = cal.get(Calendar.YEAR);
		int monthNow = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
		// The same Calendar is reused for the birthday, so all current-date values must be read
		// before this line.
		cal.setTime(birthday);
		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
		int age = yearNow - yearBirth;
		if (monthNow <= monthBirth) {
			if (monthNow == monthBirth) {
				// monthNow==monthBirth
				if (dayOfMonthNow < dayOfMonthBirth) {
					age--;
				}
			} else {
				// monthNow<monthBirth
				age--;
			}
		}
		return age;
	}
	@Override
	protected void setListener() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		ivInsert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					// Reads the picker directly rather than relying on userAge, so saving without
					// any date change still sends the initial date.
					Date date = sdf.parse(datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth());
					userAge = sdf.format(date);
				} catch (ParseException e) {
					// On a parse failure an empty string is still sent to the task.
					userAge = "";
					e.printStackTrace();
				}
				Dialog mDialog=  CustomDailogFactory.showLoadingDialog(mContext);
				ModifyUserInfoAsyncTask mTask = new ModifyUserInfoAsyncTask(mContext, GlobalInfo.getInstance(mContext).getCurrentUser(),"userAge",userAge,mDialog);
				mTask.execute();
				mTask.setOnTaskReturnListener(new ModifyUserInfoAsyncTask.OnTaskReturnListener() {
					@Override
					public void returnResult(int taskResult) {
						// Only a positive result writes userAge into the global user and closes
						// the screen; for -13 the toast is followed by the failure dialog.
						if(taskResult > 0){
							GlobalInfo.getInstance(mContext).getCurrentUser().setUserAge(userAge);
							getActivity().finish();
						}else{
							// -13: 网络不可用
							if (taskResult == -13) {

								showShortToast(getString(R.string.network_not_availabl));
							}
							showFailDialog();

						}
					}
				});
			}
		});

	}

	@Override
	protected void refreshUI() {

	}
	/**
	 * Same failure dialog as on the sex screen: dialog_hint2 with the modify_fail text, closed by
	 * either the back button or the close icon.
	 */
	private void showFailDialog(){
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mInflater.inflate(R.layout.dialog_hint2, null);
		TextView dialog_message = (TextView) mView.findViewById(R.id.tv_message);
		ImageView iv_close = (ImageView) mView.findViewById(R.id.iv_close);
		dialog_message.setText(mContext.getString(R.string.modify_fail));
		CommonButton dialog_ok_tv = (CommonButton)mView.findViewById(R.id.dialog_ok);
		dialog_ok_tv.setSelectColor(true,false,R.color.common_btn_select,R.color.common_main);
		dialog_ok_tv.resetText(mContext.getString(R.string.back));
		final Dialog mDialog = CustomDailogFactory.createDialog(getActivity(),mView,false);
		dialog_ok_tv.setOnClickListener(new View.OnClickListener() {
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
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * These lifecycle overrides only log and then call the base class.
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
