/*
 * Holds app-wide values: mutable static fields for drag offsets, new text view defaults and screen
 * size, and integer codes for operations, icon alignment, request codes, sticker types and text
 * layouts.
 */
package cn.quavero.cubinote.notebook;

public class CommonData
{
	//控件移动的一些变量
	public static int touchOffsetX;
	public static int touchOffsetY;//相对新建后顶点的偏移量（移动）
	
	public static int newSubviewTextWidth;//新插入view的初始宽度
	public static int newSubviewTextHeight;
	public static boolean newSubviewTextBold;
	public static String newSubviewTextFont = "";
	
	/**
	 * Both stay 0 until something assigns them.
	 */
	public static int ScreenWidth;
	public static int ScreenHeight;
	
	public final static int DEFAULT_IMAGE_WIDTH = 384;
	
	/**
	 * OPER_DEFAULT is -1, outside the 0–3 range of the other operation codes.
	 */
	public static final int OPER_DEFAULT = -1;
	public static final int OPER_TRANSLATE = 0;
	public static final int OPER_SCALE = 1;
	public static final int OPER_ROTATE = 2;
	public static final int OPER_SELECTED = 3;
	
	//图标的对齐用
	public static final int CTR_LEFT_TOP = 0;
	public static final int CTR_RIGHT_TOP = 1;
	public static final int CTR_RIGHT_BOTTOM = 2;
	public static final int CTR_MID_MID = 4;
	public static final int CTR_NONE = -1;
	
	//选择图片用
	public static final int PHOTO_REQUEST_CAREMA = 1 ;// 摄影请求码 ;
	public static final int PHOTO_REQUEST_GALLERY = 2 ;// 图库请求码
	public static final int PHOTO_REQUEST_CUT = 3 ;// 结果
	
	//活动用
	public static final int REQUEST_FOR_TEXT = 55;//文字输入请求
	public static final int REQUEST_FOR_HISTORY = 56;//历史输入请求
	public static final int REQUEST_FOR_TEXT_RE = 57;//文字输入请求(已有文本编辑)
	
	//贴图的类型
	public static final int STICKER_TYPE_IMG = 0;
	public static final int STICKER_TYPE_ICON = 1;
	public static final int STICKER_TYPE_TXT = 2;
	public static final int STICKER_TYPE_QR = 3;
	public static final int STICKER_TYPE_VOICE = 8;

	//打印用,保存文本用
	public static final int TXT_NORMAL = 4;
	public static final int TXT_VERTICAL = 5;
	public static final int TXT_VERTICAL_RORATE = 6;
	public static final int TXT_NORMAL_IMG = 7;
	
}
