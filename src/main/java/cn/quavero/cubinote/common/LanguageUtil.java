/*
 * Turns the device locale's language code into one of eight integer constants. That value then
 * picks a localized drawable for an ImageView or builds the feedback-history page URL with a lang
 * parameter. Each public method reads the configuration again through currentSysLaguageType, so
 * results follow the locale at call time. Any language other than the seven matched counts as
 * English.
 */
package cn.quavero.cubinote.common;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.data.GuGuUser;

public class LanguageUtil {

	// 语系参考
	public static final int LANGUAGE_ENGLISH = 1;
	/**
	 * These 1 to 8 codes are internal; getUrlForFeedback maps them to a different numbering for
	 * its lang parameter.
	 */
	public static final int LANGUAGE_CHINESE = 2;
	public static final int LANGUAGE_JAPANESE = 3;
	public static final int LANGUAGE_FRANCH = 4;
	public static final int LANGUAGE_ITALIAN = 5;
	public static final int LANGUAGE_GERMAN = 6;
	public static final int LANGUAGE_PORTUGUESE = 7;
	public static final int LANGUAGE_SPANISH = 8;
	
	
	/**
	* 当前系统语言类型
	* 
	* @param context
	*            上下文对象
	* @return 当前语系值 参考{@link LanguageUtil}
	*/
	public static int currentSysLaguageType(Context context) {
		// Stays English unless a check below matches. getLanguage gives only the language part, so
		// zh_CN and zh_TW both yield "zh" and return 2, while "ko" falls through to 1.
		int lang = LANGUAGE_ENGLISH;
		String language = context.getResources().getConfiguration().locale
				.getLanguage();
		Log.e("jay", "language--"+ language);
		if (language.endsWith("zh")) {
			lang = LANGUAGE_CHINESE;
		} else if (language.endsWith("ja")) {
			lang = LANGUAGE_JAPANESE;
		} else if (language.endsWith("fr")) {
			lang = LANGUAGE_FRANCH;
		} else if (language.endsWith("it")) {
			lang = LANGUAGE_ITALIAN;
		} else if (language.endsWith("de")) {
			lang = LANGUAGE_GERMAN;
		} else if (language.endsWith("es")) {
			lang = LANGUAGE_SPANISH;
		} else if (language.endsWith("pt")) {
			lang = LANGUAGE_PORTUGUESE;
		}
		return lang;
	}


	
	/**
	 * 按语言显示重要信息图片
	 * @param context
	 * @param imageView
	 */
	public static void showImportant(Context context,ImageView imageView){
		// Only Chinese gets the zh image; every other type, including the default, gets the
		// English one. The image is set as the view's background, not its image source.
		int languageType= currentSysLaguageType(context);
		switch (languageType) {
		case LanguageUtil.LANGUAGE_ENGLISH:
			imageView.setBackgroundResource(R.drawable.important_information_en);
			break;
		case LanguageUtil.LANGUAGE_PORTUGUESE:
			imageView.setBackgroundResource(R.drawable.important_information_en);
			break;
		case LanguageUtil.LANGUAGE_GERMAN:
			imageView.setBackgroundResource(R.drawable.important_information_en);
			break;
		case LanguageUtil.LANGUAGE_FRANCH:
			imageView.setBackgroundResource(R.drawable.important_information_en);
			break;
		case LanguageUtil.LANGUAGE_JAPANESE:
			imageView.setBackgroundResource(R.drawable.important_information_en);
			break;
		case LanguageUtil.LANGUAGE_ITALIAN:
			imageView.setBackgroundResource(R.drawable.important_information_en);
			break;
		case LanguageUtil.LANGUAGE_SPANISH:
			imageView.setBackgroundResource(R.drawable.important_information_en);
			break;
		case LanguageUtil.LANGUAGE_CHINESE:
			imageView.setBackgroundResource(R.drawable.important_information_zh);
			break;
		default:
			imageView.setBackgroundResource(R.drawable.important_information_en);
			break;
		}
	}
	
	
	/**
	 * 显示
	 * 
	 * @param context
	 * @param imageView
	 */
	public static void showScripConfigGallery(Context context, ImageView imageView) {
		// Unlike showImportant, each of the eight types has its own drawable, set as the image
		// source. The default branch changes nothing, though currentSysLaguageType only ever
		// returns the eight listed values.
		int languageType= currentSysLaguageType(context);
		switch (languageType) {
		case LanguageUtil.LANGUAGE_ENGLISH:
			imageView.setImageResource(R.drawable.pic_set_scrip_custom_en);
			break;
		case LanguageUtil.LANGUAGE_PORTUGUESE:
			imageView.setImageResource(R.drawable.pic_set_scrip_custom_pt);
			break;
		case LanguageUtil.LANGUAGE_GERMAN:
			imageView.setImageResource(R.drawable.pic_set_scrip_custom_de);
			break;
		case LanguageUtil.LANGUAGE_FRANCH:
			imageView.setImageResource(R.drawable.pic_set_scrip_custom_fr);
			break;
		case LanguageUtil.LANGUAGE_JAPANESE:
			imageView.setImageResource(R.drawable.pic_set_scrip_custom_ja);
			break;
		case LanguageUtil.LANGUAGE_ITALIAN:
			imageView.setImageResource(R.drawable.pic_set_scrip_custom_it);
			break;
		case LanguageUtil.LANGUAGE_SPANISH:
			imageView.setImageResource(R.drawable.pic_set_scrip_custom_es);
			break;
		case LanguageUtil.LANGUAGE_CHINESE:
			imageView.setImageResource(R.drawable.pic_set_scrip_custom_zh);
			break;
		default:
			break;
		}
	}
	
	
	public static String getUrlForFeedback(Context context){
		// Builds the base address from GlobalInfo's head and server parts; each case then appends
		// the feedback page with the current user's ggNumber.
		String url = GlobalInfo.getInstance().getHttpHead(1)+GlobalInfo.getInstance().getServerIp(1);
		
		// lang values are English 0, French 1, German 2, Italian 3, Japanese 4, Portuguese 5 and
		// Spanish 6; Chinese sends none. Example: a German device yields base +
		// "/app/html/feedbackRecord.html?guguNumber=" + ggNumber + "&lang=2".
		switch (currentSysLaguageType(context)) {
		case LANGUAGE_ENGLISH:
			url = url + "/app/html/feedbackRecord.html?guguNumber="+GuGuUser.getCurrentUser(context).ggNumber+"&lang=0";
			break;
		case LANGUAGE_CHINESE:
			url = url + "/app/html/feedbackRecord.html?guguNumber="+GuGuUser.getCurrentUser(context).ggNumber;
			break;
		case LANGUAGE_JAPANESE:
			url = url + "/app/html/feedbackRecord.html?guguNumber="+GuGuUser.getCurrentUser(context).ggNumber+"&lang=4";
			break;
		case LANGUAGE_PORTUGUESE:
			url = url + "/app/html/feedbackRecord.html?guguNumber="+GuGuUser.getCurrentUser(context).ggNumber+"&lang=5";
			break;
		case LANGUAGE_GERMAN:
			url = url + "/app/html/feedbackRecord.html?guguNumber="+GuGuUser.getCurrentUser(context).ggNumber+"&lang=2";
			break;
		case LANGUAGE_FRANCH:
			url = url + "/app/html/feedbackRecord.html?guguNumber="+GuGuUser.getCurrentUser(context).ggNumber+"&lang=1";
			break;
		case LANGUAGE_ITALIAN:
			url = url + "/app/html/feedbackRecord.html?guguNumber="+GuGuUser.getCurrentUser(context).ggNumber+"&lang=3";
			break;
		case LANGUAGE_SPANISH:
			url = url + "/app/html/feedbackRecord.html?guguNumber="+GuGuUser.getCurrentUser(context).ggNumber+"&lang=6";
			break;
		// Unreachable for the same reason as in showScripConfigGallery; it would return only the
		// base address.
		default:
			break;
		}
		// Logs the full URL, user number included, through CommonAPI.PrintLog.
		CommonAPI.PrintLog("url for feedback history web :"+url);
		return url;
	}
}
