/*
 * Composes a note on a tall scrollable canvas. A full-width text editor sits in a RelativeLayout
 * container, and Subview stickers (images, icons, QR codes, text boxes) are layered above it in
 * the priority order kept in subViews. Touches arrive through the editor and scroll-view listeners
 * or through onTouchEvent; they go to the topmost Subview that was hit, to select, drag, raise or
 * double-tap it, and otherwise to the scroll view. Tool buttons open fragments or child
 * activities, whose results return through onActivityResult and the camera launcher; decoded
 * bitmaps are handed to addNewImageSubview through GlobalInfo's temporary bitmap. Printing, saving
 * a draft and template export each draw the container into a bitmap, crop it to the content height
 * and pass it to an async task, while NotebookUtil serializes and parses drafts.
 */
package cn.quavero.cubinote.notebook;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentTransaction;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.WebPrintActivity;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.common.CustomDailogFactory;
import cn.quavero.cubinote.common.FileUtils;
import cn.quavero.cubinote.common.LanguageUtil;
import cn.quavero.cubinote.component.CommonButton;
import cn.quavero.cubinote.component.MyTextView;
import cn.quavero.cubinote.component.NoteScrollView;
import cn.quavero.cubinote.component.Subview;
import cn.quavero.cubinote.component.ToolButton;
import cn.quavero.cubinote.data.CommandData;
import cn.quavero.cubinote.data.EditingScrip;
import cn.quavero.cubinote.data.GuGuUser;
import cn.quavero.cubinote.data.Icon;
import cn.quavero.cubinote.data.ImageObject;
import cn.quavero.cubinote.device.DevicesManage;
import cn.quavero.cubinote.friend.FriendsManage;
import cn.quavero.cubinote.gugucircle.PictureUtils;
import cn.quavero.cubinote.imageStudio.ImageUtil;
import cn.quavero.cubinote.image_filter.DoImageActivity;
import cn.quavero.cubinote.image_filter.ResizeImageAsyncTask;
import cn.quavero.cubinote.scrip.DrawingActivity;
import cn.quavero.cubinote.scrip.GetIconFragment;
import cn.quavero.cubinote.scrip.PreviewActivity;
import cn.quavero.cubinote.smartconfig.WifiAdmin;

import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Editing state lives in fields shared by the touch handlers, dialogs and result callbacks. The
 * class is its own OnClickListener, so one onClick switch serves the header icons and all bottom
 * tool buttons.
 */
public class NotebookActivity extends BaseActivity implements View.OnClickListener {
	private NotebookUtil noteUtil;

	private LinearLayout llHeadLayout;// 上面的头部布局
	private LinearLayout llNoteTool;// 顶部功能工具布局
	private ImageView ivBack;// 返回
	private RelativeLayout container;// 用来装载便签画板
	private NoteScrollView svContainer;// 用来滚动画板
	private ImageView ivPreview;// 预览打印
	private ImageView ivSave;// 保存
	private ImageView ivClear;// 清空
	private CommonButton cbButtonImport;
	LinearLayout llToolBase;// 基本底部工具
	/**
	 * Sorted by priority, and after sortViewsByPri each view's priority equals its index. That is
	 * why the code reads subViews.get(priority) and subViews.get(currMaxPriority) directly, and
	 * why delete listeners can look a view up by the index they receive.
	 */
	private ArrayList<Subview> subViews;// 便签内容视图集合
	CustomEditText2 customEditor;// 自定义文本编辑框,显示在画板容器的默认位置
	/**
	 * Holds the highest priority handed out; -1 means there is no sticker. The add methods
	 * pre-increment it, so the first sticker gets 0. Raising a view gives it currMaxPriority + 1,
	 * and sortViewsByPri then renumbers everything from 0 to n-1.
	 */
	private int currMaxPriority = -1;// 当前视图的最大优先级
	/**
	 * Canvas height is pageSize times the screen height. init starts with 3 pages, and loadDraft
	 * and the clear dialog reset it to 1; loadDraft then derives it from the draft.
	 */
	private int pageSize = 3;// 画板默认页数
	/**
	 * Static, so it is shared across instances. init, loadDraft, clearing and a successful save
	 * reset it. While it is true, or no draft key exists, leaving the screen or opening the draft
	 * box first asks whether to save.
	 */
	public static boolean isViewsChange = false;// 便签是否发生修改
	private Subview currView;
	NoteEditToolFragment editToolFragment;
	NoteTextboxToolFragment textboxToolFragment;
	NoteTextboxInputFragment textboxInputFragment;
	GetIconFragment mGetIconFragment;

	GuGuUser toUser; // 接收者UserInfo
	ToolButton tbWord;
	ToolButton tbImage;
	ToolButton tbMaterial;
	ToolButton tbScrawl;
	ToolButton tbQr;
	ToolButton tbWeb;
	ToolButton tbDraft;
	ToolButton tbTextBox;

	/**
	 * Counted in bytes of the platform default charset, not in characters, so multi-byte text fits
	 * fewer characters. The counter divides the remaining bytes by 3 for language type 2.
	 */
	private final int qr_MaxByteNum = 80;
	NotebookDraft tmpDraft;
	/**
	 * Row key returned by the last successful draft save. -1 means the current content has no
	 * saved draft; finishDeal and the draft button treat that as unsaved.
	 */
	long keyIdDraft = -1;
	/**
	 * Set once the background editor exists. onWindowFocusChanged runs on every focus gain, so
	 * this flag keeps it from adding a second editor.
	 */
	boolean isCreateEdittext = false;
	final int NULL = -1;
	final int SCRIP_NORMAL = 0;// 直接打印的行为
	final int SCRIP_DIRECT = 1;// 从快打打印的行为
	/**
	 * Holds NULL or SCRIP_NORMAL. SCRIP_NORMAL is consumed on the first focus change, which loads
	 * the editing draft, and is then reset to NULL so that later focus changes do not reload it.
	 */
	int scripHistoryReedit = NULL;
	/**
	 * Absolute path of the capture file on API 29 and lower. Newer versions use photoTempUri
	 * instead, and the camera result prefers this path whenever the file exists.
	 */
	private String camamerPath = "";
	/**
	 * Text written into the editor each time addBgEdit runs. It is filled from EXTRA_TEXT when the
	 * screen is opened from EditImageActivity and stays empty otherwise.
	 */
	private String customEditInitStr = "";
	private Uri photoTempUri = null;

	String fromActivity = "";//从哪个activity使用手帐，标记
	/**
	 * Set when a history entry is opened with result 2. While it is true, the request-4 result
	 * does not add the image; onWindowFocusChanged clears it and adds the temporary bitmap if one
	 * is set.
	 */
	boolean fromScripDirect = false;
	boolean fromMainReedit = false;
	//模板
	int ratio = 0;//模板比例,0 原来的比例 1为10:10,2 为高宽5:3
	/**
	 * Passed as do_image_print_enable to DoImageActivity and DrawingActivity. initTools clears it
	 * in template mode.
	 */
	boolean doImageShowPrint = true;//  图片处理是否显示打印按钮
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views must be bound before the listeners are attached and before init, which sizes the
		// container and reads the intent.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notebook);
		findViewById();
		setListener();
		init();
	}

	@Override
	protected void findViewById() {
		llHeadLayout = (LinearLayout) findViewById(R.id.layout_head);
		llNoteTool = (LinearLayout) findViewById(R.id.ll_note_tool);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		container = (RelativeLayout) findViewById(R.id.rl_container);
		svContainer = (NoteScrollView) findViewById(R.id.sv_container);
		ivPreview = (ImageView) findViewById(R.id.iv_edit_print);
		ivSave = (ImageView) findViewById(R.id.iv_edit_save);
		cbButtonImport = (CommonButton) findViewById(R.id.edit_top_important_btn);
		llToolBase = (LinearLayout) findViewById(R.id.llayout_bottom);
		ivClear = (ImageView) findViewById(R.id.iv_edit_delete);

		ivBack.setVisibility(View.VISIBLE);
		cbButtonImport.setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
		llHeadLayout.setOnClickListener(this);
		llNoteTool.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		ivSave.setOnClickListener(this);
		ivPreview.setOnClickListener(this);
		ivClear.setOnClickListener(this);
	}

	/**
	 * Resets the canvas to an empty three-page state, then picks the recipient and mode from the
	 * intent. A missing intent closes the screen.
	 */
	@Override
	protected void init() {
		// Scrolls to the top and zeroes the shared offset, so the Y adjustments in the touch
		// handlers start from the canvas origin.
		svContainer.fullScroll(ScrollView.FOCUS_UP);
		NoteScrollView.offsetY = 0;

		container.removeAllViews();
		currView = null;
		currMaxPriority = -1;
		pageSize = 3;
		isViewsChange = false;

		// Screen size is cached in CommonData for canvas sizing and draft serialization. For
		// example, a screen 1920 pixels tall with 3 pages gives a 5760-pixel canvas.
		CommonData.ScreenWidth = CommonAPI.getScreenWidth(this);
		CommonData.ScreenHeight = CommonAPI.getScreenHeight(this);
		setCanvasSize(pageSize * CommonData.ScreenHeight);

		subViews = new ArrayList<>();
		noteUtil = new NotebookUtil(this);

		// The caller's name selects the mode. ScripHistoryActivity reopens a sent note: result 1
		// reloads its draft on first focus, and result 2 sends the attached image through
		// DoImageActivity first. QuickPrintTemplateActivity sizes the canvas by template ratio,
		// and EditImageActivity seeds the editor text. Otherwise the userId extra, default 0,
		// picks the recipient.
		Intent intent = getIntent();
		if (intent != null) {
			int userId = intent.getIntExtra("userId", 0);
			fromActivity = intent.getStringExtra("fromActivity");
			if ("ScripHistoryActivity".equals(fromActivity)) {
				Bundle bundle = new Bundle();
				int result = 0;
				// A missing extras bundle leaves result at 0, which matches neither branch below.
				if ((bundle = intent.getExtras()) != null) {
					result = bundle.getInt("result");
				}
				CommandData editScrip = EditingScrip.getInstance(getApplicationContext()).getCommandData();
				// userId is replaced only when EditingScrip holds a command; otherwise the
				// intent's value stands.
				if (result == 1) {
					if (editScrip != null) {
						userId = editScrip.getToUserIdByInt();
						scripHistoryReedit = SCRIP_NORMAL;
					}
				} else if (result == 2) {
					if (editScrip != null) {
						// The imageUriKey extra must be present for this branch, because it is
						// parsed straight into a URI for DoImageActivity.
						fromScripDirect = true;
						userId = editScrip.getToUserIdByInt();
						//处理图片
						Uri tmpUri = Uri.parse(intent.getStringExtra("imageUriKey"));
						startDoImageActivity(tmpUri);
					}
				}
			} else if ("QuickPrintTemplateActivity".equals(fromActivity)) {//判断是否从模板列表跳过来
				userId = GlobalInfo.getInstance().getCurrentUser().getUserId();
				ratio = intent.getIntExtra("notebook_ratio", 0);
				setTemplateCanvasRatio(ratio);
			} else if ("EditImageActivity".equals(fromActivity)){
				userId = GlobalInfo.getInstance().getCurrentUser().getUserId();
				String mEditContentFromImageStudio = getIntent().getStringExtra(Intent.EXTRA_TEXT);
				if (mEditContentFromImageStudio != null){
					customEditInitStr = mEditContentFromImageStudio;
				}
			}

			// initData may call finish() for an unknown friend. finish() does not return from this
			// method, so the tool setup below still runs.
			initData(userId);
			initTools(); // 便签（底部）工具初始化
			setDeviceName();
			// Hiding the text tool also creates the edit-tool fragment inside that transaction.
			// addBgEdit later calls getEditToolFragment(null), which relies on the fragment
			// already existing.
			setEditToolVisibility(false);
		} else {
			// Without an intent there is nothing to edit for, so the screen closes.
			finish();
		}
	}

	/**
	 * toUser becomes the current user when the id matches and otherwise the friend with that id;
	 * an unknown friend shows a toast and closes the screen. Either way, a device-list fetch for
	 * that user is triggered and the recipient is recorded in EditingScrip.
	 */
	private void initData(int userId) {

		if (userId == GlobalInfo.getInstance(this).getCurrentUser().getUserId()) {
			toUser = GlobalInfo.getInstance(this).getCurrentUser();
			DevicesManage.getInstance().getDeviceList();
		} else {
			toUser = FriendsManage.getInstance().getFriendById(userId);
			if (toUser == null) {
				showShortToast(R.string.no_friend);
				finish();
				return;
			}
			FriendsManage.getInstance().getDeviceListByUserId(userId);
		}
		EditingScrip.getInstance(getApplicationContext()).setToUser(toUser);
	}

	/**
	 * Runs on every focus change, including returns from dialogs and child activities, so the
	 * one-time work here is guarded by flags.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The scroll view's on-screen position becomes the touch origin: X goes into
		// CommonData.touchOffsetX, and Y goes into tmpY, which onTouchEvent copies into
		// CommonData.touchOffsetY. For example, a scroll view whose top is at screen y=210 makes
		// tmpY 210.
		int[] location = new int[2];
		svContainer.getLocationOnScreen(location);
		CommonData.touchOffsetX = location[0];
		tmpY = location[1];
		//当从快打进来时，只有第一次才加载，其他不加载
		if (scripHistoryReedit == SCRIP_NORMAL) {
			// Loads the draft saved in EditingScrip when the note was sent; because the flag is
			// reset first, this happens only once.
			scripHistoryReedit = NULL;
			isCreateEdittext = true;
			NotebookDraft editDraft = noteUtil.getDraftFromJson(EditingScrip.getInstance(getApplicationContext()).getEditDraft());
			loadDraft(editDraft);
		} else {
			if(fromMainReedit){
				fromMainReedit=false;
				loadDraft(tmpDraft);
			}
		}

		// The editor is created here rather than in init because addBgEdit sizes it to
		// container.getWidth(), which is 0 before the first layout.
		if (!isCreateEdittext) {// 生成自定义编辑框
			addBgEdit(null);
			if(fromScripDirect) {
				fromScripDirect = false;
				if (GlobalInfo.getInstance(getContext()).getBitmapTemp() != null)
					addNewImageSubview();
			}
		}
	}

	/**
	 * 添加自定义编辑框,显示在画板容器的默认位置
	 *
	 * @param t
	 */
	private void addBgEdit(CustomEditText2 t) {
		// Creates the full-width editor that sits beneath the stickers and connects its touch
		// handling to the canvas gestures.
		isCreateEdittext = true;
		// Every caller passes null, so a fresh editor is built each time; a non-null argument
		// leaves customEditor unchanged.
		if (t == null) {
			customEditor = new CustomEditText2(this);
		}

		customEditor.setText(customEditInitStr);
		// The view is added before its layout params are read because addView assigns them. The
		// width then copies the container's current width.
		container.addView(customEditor);// 添加编辑框
		ViewGroup.LayoutParams layoutParams = customEditor.getLayoutParams();
		layoutParams.width = container.getWidth();
		customEditor.setLayoutParams(layoutParams);

		customEditor.setSingleLine(false);
		customEditor.setBackground(null);
		customEditor.setMinLines(1);
		customEditor.setGravity(Gravity.LEFT);// 默认左靠
		customEditor.setProportion(1);
		customEditor.toggleStyle(2);
		// Connects the editor's style state to the bold, size, underline and italic controls
		// inside the edit-tool fragment, which init has already created.
		customEditor.setBoldToggleButton(getEditToolFragment(null).getIvBold());
		customEditor.setSizeToggleButton(getEditToolFragment(null).getSkFontSise());
		customEditor.setUnderlineToggleButton(getEditToolFragment(null).getIvUnderLine());
		customEditor.setItalicsToggleButton(getEditToolFragment(null).getIvItalic());

		// Editor events go to touchInEdittext in canvas mode with zero Y offset. Returning
		// isTouchInView consumes an event only when a Subview was hit, so ordinary text editing
		// still reaches the editor.
		customEditor.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CommonData.touchOffsetY = 0;
				touchInEdittext(event, true);

				// A CANCEL is recorded so that the scroll view's listener turns its next event
				// into a DOWN and starts a fresh gesture.
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					isEditCancel = true;
				}
				// When the touch is not on a Subview, each MOVE is rewritten to a DOWN before the
				// editor's own handling sees it.
				isEditLongClick = !isTouchInView;// 不是在view上长按才
				if (isEditLongClick) {
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						isEditLongClick = false;
						event.setAction(MotionEvent.ACTION_DOWN);
					}
				}

				return isTouchInView;
			}
		});
		// While a Subview is being touched, events go to touchInEdittext in non-canvas mode and
		// are consumed, so the scroll view does not scroll during a drag.
		svContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isTouchInView) {// 当前触摸的是view
					CommonData.touchOffsetY = 0;
					touchInEdittext(event, false);
					return true;
				} else {
					if (isEditCancel) {
						event.setAction(MotionEvent.ACTION_DOWN);
						isEditCancel = false;
					}
					return false;
				}
			}
		});
	}

	/**
	 * 判断触摸点是否落在某个子视图上，是则记为当前视图
	 */
	private boolean isTouchOnView(MotionEvent event) {
		// Cleared first, so a miss leaves currView null for the handlers that check it.
		currView = null;
		// Walks from the end of the list, which holds the highest priority, so the topmost sticker
		// wins where several overlap.
		for (int i = subViews.size() - 1; i >= 0; i--) {
			Subview s = subViews.get(i);
			if (s.isOntouch(event)) {
				currView = s;
				return true;
			}
		}
		return false;
	}

	/**
	 * 批量发生变化时判斷隱藏還是顯示文本框
	 */
	private void judgmentHideTextbox() {
		// For a type-2 sticker whose input fragment exists, refreshes the input with the sticker's
		// text, using empty text while it still shows the double_click_edit placeholder. In every
		// other case the input fragment is hidden if it is showing.
		if (currView != null && currView.getData().getStickerType() == 2 && textboxInputFragment != null ) {
			//如果未编辑文本框
			if (getString(R.string.double_click_edit).equals(currView.getTextviewContent())){
				getTextboxInputFragment(null).setEditTextContent("");
			}else{
				getTextboxInputFragment(null).setEditTextContent(currView.getTextviewContent());
			}

		} else {
			if (textboxInputFragment != null) {
				if (!textboxInputFragment.isHidden()) {
					setTextboxInputVisibility(false);
				}
			}
		}
	}

	/**
	 * isSelect is true from a DOWN on an already selected view until the next UP. isMove is set
	 * once the finger travels more than 5 pixels vertically, so the UP ends a drag rather than
	 * counting as a tap.
	 */
	boolean isSelect, isMove;
	int touchShakeY = 0;// 触摸时，防抖
	int touchDouble = 0;// 双击计算容器
	/**
	 * Whether the current gesture began on a Subview; both touch listeners read it to decide who
	 * consumes the events.
	 */
	boolean isTouchInView = false;

	/**
	 * Shared gesture logic for the editor and scroll-view listeners; isCanvas is true for events
	 * coming from the editor. It returns whether the gesture started on a Subview.
	 */
	private boolean touchInEdittext(MotionEvent event, boolean isCanvas) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The DOWN point is shifted by NoteScrollView.offsetY before hit testing, and
			// touchShakeY below is taken from the shifted value.
			event.setLocation(event.getX(), event.getY() - NoteScrollView.offsetY);
			isTouchInView = false;
			if (isTouchOnView(event)) {
				isTouchInView = true;
				hintSoftKeyboard();
				// Only an already selected view is grabbed for dragging. A first tap on an
				// unselected view is handled on UP, where it becomes selected.
				if (currView.getData().isSelected()) {
					isSelect = true;
					currView.setSelect(event);// 获取焦点
					// A DOWN on the delete handle leaves the order untouched; the removal itself
					// arrives through the view's OnDeleteListener.
					if (currView.isDelete(event)) {

					} else {
						// 上移
						if (currView.getData().getPriority() < currMaxPriority) {
							// Raises the view. While each priority equals its index,
							// subViews.get(tempPriority) is the touched view itself.
							// sortViewsByPri then moves it last and renumbers, reloadView re-adds
							// the children in that order, and currView is fetched again because
							// the sort cleared it. For example, with priorities 0, 1 and 2 and
							// view 0 touched, it gets 3, is sorted to the end and ends at index 2.
							int tempPriority = currView.getData().getPriority();
							currView.getData().setPriority(currMaxPriority + 1);
							subViews.get(tempPriority).getData().setPriority(currMaxPriority + 1);
							sortViewsByPri();
							reloadView();
							currView = subViews.get(currMaxPriority);
						}
					}
				}
			} else {
				// A touch on empty canvas refreshes or hides the text-box input, collapses the
				// panels to the base toolbar and deselects every sticker.
				judgmentHideTextbox();
				showOnlyBaseTool();
				setUnselectAll();
			}
			// Baseline for the movement threshold, in the shifted coordinates.
			touchShakeY = (int) event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// An UP without movement counts as a tap on currView.
			if (!isMove && currView != null) {
				// Tapping a grabbed sticker that is not a text box deselects it. Otherwise the tap
				// selects currView, deselects the others, and raises it if it is not already on
				// top.
				if (isSelect && currView.getData().getStickerType() != 2) {
					currView.setUnselect();
				} else {
					judgmentHideTextbox();
					for (Subview s : subViews) {
						if (currView.getData().getPriority() != s.getData().getPriority()) {
							s.setUnselect();
						}
					}
					currView.setSelect(event);// 获取焦点
					// Removes the view from the container and adds it back, so it becomes the last
					// child and draws above the rest without a full reloadView.
					if (currView.getData().getPriority() != currMaxPriority) {
						container.removeView(currView);
						currView.getData().setPriority(currMaxPriority + 1);
						ComparatorPriority c = new ComparatorPriority();
						Collections.sort(subViews, c);
						sortViewsByPri();
						currView = subViews.get(currMaxPriority);
						container.addView(currView);
					}

				}
				// Each tap increments the counter and schedules the 300 ms check. A second tap
				// that lands before the first check runs makes the count 2.
				touchDouble++;
				if (touchDouble >= 1) {// 双击检测
					touchDoubleDelay();
				}
			}
			isSelect = false;
			isMove = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Drag events reach the sticker only while a selected view is grabbed. For editor
			// events, Y is first shifted into canvas coordinates.
			if (isSelect && currView != null) {
				if (isCanvas) {
					event.setLocation(event.getX(), event.getY() - NoteScrollView.offsetY);
				}
				// Only points with a positive Y are forwarded to the sticker.
				if (event.getY() > 0) {
					currView.touch(event);// 触摸view
				}
			}

			// 设置移动模式
			if (Math.abs(touchShakeY - (event.getY() - NoteScrollView.offsetY)) > 5) {
				// Once the finger is more than 5 pixels above or below the DOWN point, the
				// following UP is not treated as a tap. With an offset of 0, a DOWN at 300 and a
				// MOVE at 304 remain a tap, while a MOVE at 306 becomes a move.
				isMove = true;
			}
		}
		return isTouchInView;
	}

	/**
	 * Screen Y of the scroll view, measured in onWindowFocusChanged. Activity-level touch events
	 * are in window coordinates, so this value becomes CommonData.touchOffsetY.
	 */
	int tmpY = 0;
	/**
	 * isEditCancel connects the editor listener to the scroll-view listener. isEditLongClick is
	 * recomputed on every editor event.
	 */
	boolean isEditCancel, isEditLongClick;
	/**
	 * Set when a DOWN misses every Subview and cleared by any MOVE. If it is still set on UP, the
	 * panels collapse to the base toolbar, so only a plain tap on empty space closes them.
	 */
	boolean showSoftKeyboard;

	/**
	 * Handles touches that no child consumed. It repeats touchInEdittext's rules but passes
	 * everything not aimed at a grabbed sticker to svContainer, so the canvas still scrolls. It
	 * always returns false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Refreshes the shared Y origin on each event, because touchInEdittext sets it to 0 for
		// child-view events.
		CommonData.touchOffsetY = tmpY;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// No Y shift is applied here; hit testing relies on the touchOffsetY origin set above.
			if (isTouchOnView(event)) {
				if (currView.getData().isSelected()) {
					isSelect = true;
					currView.setSelect(event);// 获取焦点
					if (currView.isDelete(event)) {

					} else {
						// 上移
						if (currView.getData().getPriority() < currMaxPriority) {
							int tempPriority = currView.getData().getPriority();
							currView.getData().setPriority(currMaxPriority + 1);
							subViews.get(tempPriority).getData().setPriority(currMaxPriority + 1);
							sortViewsByPri();
							reloadView();
							currView = subViews.get(currMaxPriority);
						}
					}
				} else {
					// A hit on an unselected sticker still passes the DOWN to the scroll view, so
					// a drag that starts there scrolls the canvas.
					svContainer.onTouchEvent(event);
				}

				hintSoftKeyboard();
			} else {
				// Deselects first, then refreshes or hides the text-box input, and lets the scroll
				// view begin its own gesture.
				setUnselectAll();
				judgmentHideTextbox();
				svContainer.onTouchEvent(event);
				showSoftKeyboard = true;
			}

			// Baseline for the 5-pixel movement test, in raw window coordinates.
			touchShakeY = (int) event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (!isMove && currView != null) {
				if (isSelect && currView.getData().getStickerType() != 2) {
					currView.setUnselect();
				} else {
					judgmentHideTextbox();
					for (Subview s : subViews) {
						if (currView.getData().getPriority() != s.getData().getPriority()) {
							s.setUnselect();
						}
					}
					currView.setSelect(event);// 获取焦点
					if (currView.getData().getPriority() != currMaxPriority) {
						container.removeView(currView);
						currView.getData().setPriority(currMaxPriority + 1);
						ComparatorPriority c = new ComparatorPriority();
						Collections.sort(subViews, c);
						sortViewsByPri();
						currView = subViews.get(currMaxPriority);
						container.addView(currView);
					}

				}
				touchDouble++;
				if (touchDouble >= 1) {// 双击检测
					touchDoubleDelay();
				}
			} else {
				// A drag, or a tap that hit nothing, ends the scroll view's gesture.
				svContainer.onTouchEvent(event);
			}
			isSelect = false;
			isMove = false;
			if (showSoftKeyboard) {
				showSoftKeyboard = false;
				showOnlyBaseTool();
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Any movement cancels the pending panel collapse.
			showSoftKeyboard = false;
			if (isSelect) {
				if (currView != null) {
					// Moves are forwarded only below the scroll view's top edge; with tmpY 210, a
					// finger at y=200 is ignored.
					if (event.getY() - tmpY > 0) {
						currView.touch(event);// 触摸view
					}
				}
			} else {
				svContainer.onTouchEvent(event);
			}

			// 设置移动模式
			if (Math.abs(touchShakeY - event.getY()) > 5) {
				isMove = true;
			}
		} else {
			// Other actions, such as CANCEL or extra pointers, go straight to the scroll view.
			svContainer.onTouchEvent(event);
		}

		// Returning false leaves the event unconsumed at activity level; the scroll view was fed
		// directly above.
		return false;
	}

	/**
	 * 双击延迟
	 */
	private void touchDoubleDelay() {
		// Each tap posts a check that runs 300 ms later on the main thread. If two or more taps
		// were counted by then and the current view is a type-2 sticker, the text-box tool is
		// hidden and the input opens with its text, empty for the placeholder. The counter is
		// reset in every case. Taps at 0 and 200 ms give a count of 2 at the first check, and the
		// second check finds 0.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (touchDouble >= 2) {
					touchDouble = 0;
					if (currView != null && currView.getData().getStickerType() == 2) {
						setTextBoxToolVisibility(false);
						setTextboxInputVisibility(true);
						currView.setSelect();
						//如果未编辑文本框
						if (getString(R.string.double_click_edit).equals(currView.getTextviewContent())){
							getTextboxInputFragment(null).setEditTextContent("");
						}else{
							getTextboxInputFragment(null).setEditTextContent(currView.getTextviewContent());
						}

					}
				} else {
					touchDouble = 0;
				}
			}
		}, 300);
	}

	/**
	 * 计算接收者的显示名称
	 */
	private void setDeviceName() {
		// Works out the recipient's display name: the "my" string for the current user, or the
		// friend's shown name otherwise.
		if (toUser == null) {
			return;
		}
		String name;
		if (toUser.getUserId() == GlobalInfo.getInstance(this.getApplication()).getCurrentUser().getUserId()) {
			name = getResources().getString(R.string.my);
		} else {
			name = toUser.getUserNameFroShow();
		}
		if (name != null) {
			// Names longer than six characters are cut to their first six, so "abcdefgh" becomes
			// "abcdef".
			if (name.length() > 6) {
				name = name.substring(0, 6);
			}
		}
	}

	/**
	 * Binds the eight bottom buttons, gives each an icon, label and flag through ToolButton.init,
	 * and sends their clicks to onClick.
	 */
	private void initTools() {
		// 工具按钮
		tbWord = (ToolButton) findViewById(R.id.ebt_text);
		tbImage = (ToolButton) findViewById(R.id.ebt_image);
		tbMaterial = (ToolButton) findViewById(R.id.ebt_assets);
		tbScrawl = (ToolButton) findViewById(R.id.ebt_graffiti);
		tbQr = (ToolButton) findViewById(R.id.ebt_qr);
		tbWeb = (ToolButton) findViewById(R.id.ebt_web);
		tbDraft = (ToolButton) findViewById(R.id.ebt_draft);
		tbTextBox = (ToolButton) findViewById(R.id.ebt_text_box);
		// init
		tbWord.init(R.drawable.ico_word, R.string.word, false);
		tbImage.init(R.drawable.ico_picture, R.string.photo, true);
		tbMaterial.init(R.drawable.ico_material, R.string.material, false);
		tbScrawl.init(R.drawable.ico_scrawl, R.string.scrawl, true);
		tbQr.init(R.drawable.ico_qr, R.string.qrcode, true);
		tbWeb.init(R.drawable.ico_web, R.string.web_cupture, true);
		tbDraft.init(R.drawable.ico_draftbox, R.string.draft_note, true);
		tbTextBox.init(R.drawable.ico_item_textbox, R.string.text_box, true);
		// 相关事件
		tbWord.setOnClickListener(this);
		tbImage.setOnClickListener(this);
		tbMaterial.setOnClickListener(this);
		tbScrawl.setOnClickListener(this);
		tbQr.setOnClickListener(this);
		tbWeb.setOnClickListener(this);
		tbDraft.setOnClickListener(this);
		
		tbTextBox.setOnClickListener(this);


		// In template mode the draft entry and save icon are hidden, and the print icon becomes an
		// insert icon that onClick maps to saveNoteImage. Child image screens also stop offering
		// print.
		if("QuickPrintTemplateActivity".equals(fromActivity)){
			findViewById(R.id.ll_draft).setVisibility(View.GONE);
			ivSave.setVisibility(View.GONE);
			ivPreview.setImageResource(R.drawable.ico_insert);
			doImageShowPrint = false;
		}


	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 画图
	 */
	public void startDrawingActivity(Uri imageUri) {
		// Opens the drawing screen with request code 7, optionally seeded with an image URI
		// string. The bitmapPath it returns is decoded by doImage.
		EditingScrip.getInstance(this).setToUser(toUser);
		Intent mIntent = new Intent(this, DrawingActivity.class);
		mIntent.putExtra("do_image_print_enable", doImageShowPrint);
		if (imageUri != null) {
			mIntent.putExtra("bitmapPath", imageUri.toString());
		}
		startActivityForResult(mIntent, 7);
	}

	/**
	 * 二维码弹窗
	 */
	private void showQrDialog() {
		// Builds the QR text dialog. The language type from LanguageUtil picks the counter
		// wording: types 1 and 3 show 80 characters, and type 2 shows 26, which is 80 bytes
		// divided by 3 and rounded down. Any other type leaves the counter text as the layout sets
		// it.
		View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_input_text2, null);
		final EditText editQr = (EditText) v.findViewById(R.id.et_content);
		CommonButton cbAdd = (CommonButton) v.findViewById(R.id.dialog_ok);
		cbAdd.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
		cbAdd.resetText(getString(R.string.generate_qr_code));
		ImageView ivClose = (ImageView) v.findViewById(R.id.iv_close);
		final TextView tv_char_count = (TextView) v.findViewById(R.id.tv_char_count);
		int laguageStatus = LanguageUtil.currentSysLaguageType(getApplicationContext());
		switch (laguageStatus) {
			case 1:
				tv_char_count.setText(getString(R.string.char_number_notice)  + "80" +getString(R.string.char_limit_characters));
				break;
			case 2:
				tv_char_count.setText(getString(R.string.char_number_notice)  + "26" +getString(R.string.char_limit_chinese));
				break;
			case 3:
				tv_char_count.setText(getString(R.string.char_number_notice)  + "80" +getString(R.string.char_limit_characters));
				break;
		}


		// The editor gives up focus so that typing goes to the dialog's field.
		customEditor.clearFocus();

		final Dialog mDialog = CustomDailogFactory.createDialog(NotebookActivity.this, v, false);

		// A QR sticker is added only for non-blank trimmed text; otherwise a toast is shown. In
		// both cases the keyboard is hidden and the dialog closed.
		class PrintClickListener implements android.view.View.OnClickListener {
			@Override
			public void onClick(View v) {
				String qrStr = editQr.getText().toString().trim();
				if (qrStr.length() > 0) {
					addNewQrSubview(qrStr);
				} else {
					showShortToast(getString(R.string.qr_is_null));
				}
				CommonAPI.hideSoftKeyboard(NotebookActivity.this, editQr);
				mDialog.cancel();
			}
		}
		cbAdd.setOnClickListener(new PrintClickListener());

		class CloseListener implements android.view.View.OnClickListener {
			@Override
			public void onClick(View v) {
				CommonAPI.hideSoftKeyboard(NotebookActivity.this, editQr);
				mDialog.cancel();
			}
		}
		ivClose.setOnClickListener(new CloseListener());

		// Enforces the byte limit as the user types and updates the remaining-count label.
		editQr.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// The text's byte length is checked after every change, including the setText made by
			// this watcher.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
				byte[] byteArr = temp.toString().getBytes();
				// Above 80 bytes the text is cut back to the characters before the change start,
				// so the insertion and anything after it are dropped. For example, 78 ASCII
				// characters plus a 3-byte character typed at the end make 81 bytes, and the text
				// reverts to the first 78. The shorter text passes the check when the watcher runs
				// again.
				if (byteArr.length > qr_MaxByteNum) {
					temp.subSequence(start, count + start);
					temp = temp.subSequence(0, start);
					editQr.setText(temp);
					showShortToast(R.string.char_over_limit);
					editQr.setSelection(temp.length());
				} else {
					if ("".equals(editQr.getText().toString())) {
						int laguageStatus = LanguageUtil.currentSysLaguageType(getApplicationContext());
						switch (laguageStatus) {
							case 1:
								tv_char_count.setText(getString(R.string.char_number_notice)  + "80" +getString(R.string.char_limit_characters));
								break;
							case 2:
								tv_char_count.setText(getString(R.string.char_number_notice)  + "26" +getString(R.string.char_limit_chinese));
								break;
							case 3:
								tv_char_count.setText(getString(R.string.char_number_notice)  + "80" +getString(R.string.char_limit_characters));
								break;
						}
					} else {
						// The label shows the bytes still free. For example, 50 bytes used leaves
						// 30.
						int canInputLength = qr_MaxByteNum - byteArr.length;
						int laguageStatus = LanguageUtil.currentSysLaguageType(getApplicationContext());
						switch (laguageStatus) {
							case 1:
								tv_char_count.setText(getString(R.string.char_number_notice)  + canInputLength +getString(R.string.char_limit_characters));
								break;
							case 2:
								// For type 2 the free bytes are shown divided by 3, so 30 free
								// bytes appear as 10.
								tv_char_count.setText(getString(R.string.char_number_notice)  + canInputLength/3 +getString(R.string.char_limit_chinese));
								break;
							case 3:
								tv_char_count.setText(getString(R.string.char_number_notice)  + canInputLength +getString(R.string.char_limit_characters));
								break;
						}
					}
				}
			}

			public void afterTextChanged(Editable s) {
			}
		});

		mDialog.show();
	}

	/**
	 * Routes each child screen's result by request code; any result other than RESULT_OK is
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen leaves the note unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// Image sources (camera, drawing, gallery, web capture) end in DoImageActivity or doImage,
		// and the image sticker is added from the request-4 case or from doImage.
		switch (requestCode) {
			case 1: // 拍照后
				if (PictureUtils.isSdcardExisting()) {
					Uri uri;
					// Below Android N the capture URI comes from PictureUtils; otherwise it is the
					// file at camamerPath.
					if (!CommonAPI.isAndroidVersionMinN())
						uri = PictureUtils.getImageUri();
					else
						uri = Uri.fromFile(new File(camamerPath));
					if (uri != null)
						startDoImageActivity(uri);
				} else {
					CommonAPI.getInstance().showToastMsg(context, getString(R.string.pls_insert_sdcard));
				}
				break;
			case 4: // 图片处理后
				CommonAPI.PrintLog("onActivityResult resultCode=  GlobalKey.RQ_DEALWITH_IMAGE");
				// The processed image is read from GlobalInfo's temporary bitmap.
				// startDoImageActivity clears it before launching, so an earlier image is not
				// added twice. Adding is skipped while fromScripDirect is set.
				if(GlobalInfo.getInstance(getContext()).getBitmapTemp() != null &&!fromScripDirect){
					addNewImageSubview();
				}
				break;
			case 7: // 画图后
				if (data != null) {
					if (data != null) {
						// The drawing screen returns a URI string in bitmapPath; doImage decodes
						// it and adds it as a sticker.
						String imagePath_str = data.getStringExtra("bitmapPath");
						if (imagePath_str != null) {
							doImage(Uri.parse(imagePath_str));
						}
					}
				}
				break;
			case 5: // 图库选择后
				if (data != null && data != null) {
					// Only content and file URIs are accepted. FileUtils converts the URI before
					// image processing.
					if (data.getData().getScheme().compareTo("content") == 0 || data.getData().getScheme().compareTo("file") == 0) {
						startDoImageActivity(FileUtils.uriConversion(data.getData(), this));
					}
				}
				break;
			case 17: // 网页截图后
				if (data != null) {
					// The web capture's image URI and origin are passed on to DoImageActivity
					// under request 4, so the processed result arrives in the case above.
					String mSrcImageUri_str = data.getStringExtra("imageUriKey");
					String tmp = data.getStringExtra("fromActivity");
					if (mSrcImageUri_str != null && tmp != null) {
						Intent intent = new Intent(this, DoImageActivity.class);
						intent.putExtra("imageUriKey", mSrcImageUri_str);
						intent.putExtra("fromActivity", tmp);
						intent.putExtra("do_image_print_enable", doImageShowPrint);
						startActivityForResult(intent, 4);
					}
				}
				break;
			case 56: // 草稿箱返回
				if (data != null) {
					// Loading from the draft box resets the key, so the loaded content counts as
					// unsaved until it is saved again.
					keyIdDraft = -1;
					// type defaults to 2. Type 2 only loads the draft, type 1 also switches the
					// recipient and opens print preview, and type 0 loads and previews.
					int dataType = data.getIntExtra("type", 2);
					String draftStr = data.getStringExtra("note_draft_in_shared_key");
					NotebookDraft tmp = noteUtil.getDraftFromJson(draftStr);
					tmpDraft = tmp;
					switch (dataType) {
						case 2:// 打开草稿箱列表
							if (tmp != null && !fromMainReedit) {
								loadDraft(tmp);
							}
							break;
						case 1:// 选择发送的目标用户
							int targetUserId = data.getIntExtra("userId",
									GuGuUser.getCurrentUser(NotebookActivity.this).getUserId());
							// The recipient is looked up among friends by the returned id, which
							// defaults to the current user's id.
							toUser = FriendsManage.getInstance().getFriendById(targetUserId);
							// ThreadShow sleeps 500 ms off the main thread and then posts message
							// 1, so printScrip runs half a second after the draft is loaded.
							if (tmp != null) {
								setDeviceName();
								if (!fromMainReedit) {
									loadDraft(tmp);
								}
								//延迟显示打印预览
								new Thread(new ThreadShow()).start();
							}
							break;
						case 0:// 直接预览中草稿箱打印
							if (tmp != null) {
								if (!fromMainReedit) {
									loadDraft(tmp);
								}
								//延迟显示打印预览
								new Thread(new ThreadShow()).start();
							}
							break;
					}
				}
				break;
		}
	}

	/**
	 * Decodes the drawing result into a downsampled bitmap, stores it in GlobalInfo and adds it as
	 * an image sticker. Decoding errors and out-of-memory errors are logged, and nothing is added.
	 */
	private void doImage(Uri originalUri) {
		getContentResolver();
		try {
			CommonAPI.PrintLog("originalUri=" + originalUri.toString());
			BitmapFactory.Options mOption_4 = new BitmapFactory.Options();
			Bitmap mBitmap = null;
			try {

				// Image size is read from the file before decoding, so the sample factor can be
				// chosen without loading full pixels.
				File mImage = CommonAPI.getFileByUri(this, originalUri);
				// 取得 image 大小
				int[] mWH = ImageUtil.getImageWH(mImage);
				// A dimension of -1 means the size could not be read, and the method returns
				// without adding anything.
				if (mWH[0] == -1 || mWH[1] == -1) {
					return;
				}
				// inSampleSize is width divided by ImageUtil.DEFAULT_IMAGE_WIDTH, truncated. A
				// width three times the default gives 3, which BitmapFactory rounds down to the
				// power of two 2.
				if (mWH[0] < ImageUtil.DEFAULT_IMAGE_WIDTH) {
					mOption_4.inSampleSize = 1;
				} else {
					mOption_4.inSampleSize = (int) (mWH[0] / ImageUtil.DEFAULT_IMAGE_WIDTH);
					//
					CommonAPI.PrintLog("mBitmap options.inSampleSize =" + mOption_4.inSampleSize);
				}
				// If decoding yields null, the log call below throws, and the catch leaves mBitmap
				// null.
				mBitmap = BitmapFactory.decodeStream(new FileInputStream(mImage.getAbsolutePath()), null, mOption_4);
				CommonAPI.PrintLog("'4-sample' method bitmap ... " + mBitmap.getWidth() + " " + mBitmap.getHeight());
			} catch (Exception e) {
				e.printStackTrace();
				CommonAPI.PrintLog("createBitmapByScale Exception.", 3);
			} catch (OutOfMemoryError e) {
				CommonAPI.PrintLog("createBitmapByScale OutOfMemoryError.", 3);
			}

			// The bitmap is stored before addNewImageSubview runs, the same hand-off used after
			// DoImageActivity.
			if (mBitmap != null) {
				GlobalInfo.getInstance().setBitmapTemp(mBitmap);
				addNewImageSubview();
			}

		} catch (Exception e) {
			CommonAPI.PrintLog("getImg", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches header and toolbar clicks. Most tool buttons first close the icon panel so only
	 * one panel shows at a time.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finishDeal();
				break;
			case R.id.tv_right:
				printScrip();
				break;
			case R.id.iv_edit_delete:
				showOnlyBaseTool();
				// Clearing is offered only when there is content, and it goes through a
				// confirmation dialog.
				if (subViews.size() > 0 || customEditor.getText().toString().length() > 0) {
					clearNotebookContent();
				}
				break;
			case R.id.ebt_text:
				setIconToolVisibility(false);
				// tbWord's selected state mirrors the panel's visibility, so negating it toggles
				// the text tool.
				setEditToolVisibility(!tbWord.isSelect());// 直接取选中状态
				break;
			case R.id.ebt_image:
				setIconToolVisibility(false);
				CommonAPI.reportEvenByMTA(getApplication(), "scripEdit2", "camera", "插图片");
				showGetImageDialog();
				break;
			case R.id.ebt_assets:
				CommonAPI.reportEvenByMTA(getApplication(), "scripEdit5", "faceIcon", "素材");
				setIconToolVisibility(!tbMaterial.isSelect());
				break;
			case R.id.ebt_graffiti:
				setIconToolVisibility(false);
				CommonAPI.reportEvenByMTA(getApplication(), "scripEdit6", "drawboard", "涂鸦板");
				startDrawingActivity(null);
				break;
			case R.id.ebt_qr:
				setIconToolVisibility(false);
				// A note holds at most one QR sticker; types 3 and 8 both count.
				if (hasQrInViews()) {// 已存在二维码则不再添加
					showShortToast(getString(R.string.over_max_qr));
					return;
				}
				showQrDialog();
				CommonAPI.reportEvenByMTA(getApplication(), "QR", "GenerateQR", "生成二维码");
				break;
			case R.id.ebt_web:
				setIconToolVisibility(false);
				// A network name containing "quavero2-" triggers a prompt to switch to another
				// network before capturing a web page.
				if (WifiAdmin.getInstance(context).getCurrentConnectSSID().contains("quavero2-")) {
					showShortToast(getString(R.string.switch_to_network_print));
				} else {
					// The web capture opens only when WifiAdmin reports a usable network, with
					// request code 17.
					if (WifiAdmin.IsNetworkAvailable(this, true, this)) {
						Intent intent = new Intent(this, WebPrintActivity.class);
						intent.putExtra("fromActivity", "NotebookActivity");
						startActivityForResult(intent, 17);
					}
				}
				break;
			case R.id.ebt_draft:
				setIconToolVisibility(false);
				CommonAPI.reportEvenByMTA(getApplication(), "DraftBox", "ClickDraftBox", "草稿箱");
				// With content that has no draft key or has changed, the save prompt comes first,
				// and both of its answers end in toDraftBox. Otherwise the draft box opens
				// directly.
				if (subViews.size() > 0 || customEditor.getText().toString().length() > 0) {
					if (keyIdDraft == -1 || isViewsChange) {
						saveNotebookHint(true);
						return;
					}
				}
				toDraftBox();
				break;
			case R.id.ebt_text_box:
				setTextBoxToolVisibility(true);
				break;
			case R.id.iv_edit_save:
				CommonAPI.reportEvenByMTA(getApplication(), "SaveDraft", "ClickSaveDraft", "存为草稿");
				if (subViews.size() > 0 || customEditor.getText().toString().length() > 0) {
					// The cursor moves to the end before the canvas is drawn. saveDraft(false,
					// false) saves without leaving the screen.
					customEditor.setSelection(customEditor.length());
					saveDraft(false, false);
				}
				break;
			case R.id.iv_edit_print:
				showOnlyBaseTool();
				// Template mode exports the canvas through saveNoteImage instead of opening print
				// preview.
				if(fromActivity != null && fromActivity.equals("QuickPrintTemplateActivity")){
					saveNoteImage();
				}else{
					printScrip();
				}
				break;
		}
	}

	/**
	 * 将画板生成图片，以便处理
	 */
	private void saveNoteImage(){
		// Runs only when there are stickers or editor text. The cursor is hidden, an empty editor
		// is hidden and all stickers are deselected, so none of them appear in the image.
		if (subViews.size() > 0 || customEditor.getText().toString().length() > 0) {
			customEditor.setCursorVisible(false);
			customEditor.setSelection(customEditor.length());
			if (customEditor.isContentNull()) {
				customEditor.setVisibility(View.GONE);
			}
			for (Subview child : subViews) {
				child.setUnselect();
			}

			// The bitmap covers the whole container at 4 bytes per pixel; a 1080 by 5760 canvas
			// needs about 24.9 MB.
			Bitmap canvasBitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(canvasBitmap);
			container.draw(canvas);
			String imageName = "" + System.currentTimeMillis();

			// NotebookUtil gives the top and bottom of the sticker content, and
			// SaveNoteImageAsyncTask uses them to crop before writing under quavero_imag/temp.
			float startY = noteUtil.getTopPointY(subViews, pageSize);
			float height = noteUtil.getButtomPointY(subViews, pageSize);

			Dialog dialog = CustomDailogFactory.showLoadingDialog(this);
			SaveNoteImageAsyncTask mTask = new SaveNoteImageAsyncTask(this,canvasBitmap , startY, height,  "quavero_imag/temp", imageName,dialog);
			mTask.execute();

			// 当任务执行完后,接着会自动回调这个函数
			mTask.setOnTaskReturnListener(new SaveNoteImageAsyncTask.OnTaskReturnListener() {
				@Override
				public void returnResult(String imagePathAfterDeal) {
					// The editor's cursor and visibility come back whatever the result is.
					customEditor.setCursorVisible(true);
					customEditor.setVisibility(View.VISIBLE);
					if(imagePathAfterDeal != null) {
						Intent intent = new Intent(NotebookActivity.this, DoImageActivity.class);
						intent.putExtra("imageUriKey", imagePathAfterDeal);
						intent.putExtra("fromActivity", "QuickPrintTemplateActivity");
						intent.putExtra("default_cut", true);//默认裁剪部分
						intent.putExtra("do_image_print_enable", doImageShowPrint);
						startActivityForResult(intent, 4);
						// Finishing right after the launch hands control to DoImageActivity, and
						// this screen does not process its request-4 result.
						finish();//跳转到这里，关闭自己
					}
				}
			});
		}
	}
	/**
	 * Main-thread handler for ThreadShow; message 1 starts printScrip.
	 */
	Handler handler = new Handler()  {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what ==1){
				printScrip();
			}
		}
	};
	/**
	 * 打印预览
	 */
	private void printScrip() {

		// Does nothing when both the stickers and the editor text are empty.
		if (subViews.size() > 0 || customEditor.getText().toString().length() > 0) {
			// Hides the cursor and an empty editor and deselects every sticker, so the capture
			// shows only content.
			customEditor.setCursorVisible(false);
			customEditor.setSelection(0);
			if (customEditor.isContentNull()) {
				customEditor.setVisibility(View.GONE);
			}
			setUnselectAll();
			//延迟显示打印预览
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// A background thread waits 100 ms and then messages handlerToConvert, so
						// the capture runs on the main thread after this call has returned.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handlerToConvert.sendMessage(new Message());
				}
			}).start();

		}

	}

	/**
	 * 延迟刷新布局
	 */
	Handler handlerToConvert = new Handler() {

		// Captures the canvas on the main thread, saves the cropped image, resizes it, and hands
		// the result to initProcessImage.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The full container is drawn first, and cropping happens afterwards.
			Bitmap canvasBitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(canvasBitmap);
			container.draw(canvas);
			String imageName = "" + System.currentTimeMillis();

			//判斷是否超過笔记按键高度
			float startY = 0;
			// The crop height is the larger of the lowest sticker bottom and the editor height;
			// stickers ending at 1500 over a 900-pixel editor give a crop from 0 to 1500.
			float height = 0;
			if (subViews.size() > 0) {
				height = noteUtil.getButtomPointY(subViews, pageSize);
			}
			if (customEditor.getHeight()>height){
				height = customEditor.getHeight();
			}
			// The crop always starts at the top of the canvas.
			Bitmap bitmap = noteUtil.croppedBitmap(canvasBitmap, (int) startY, (int) height);


			// The image is written as a millisecond-named PNG in note_img under the app's private
			// files directory.
			String path = context.getFilesDir().getAbsolutePath() + "/note_img"; // 图片存放位置
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			File fp = new File(file.getAbsoluteFile() + "/" + imageName + ".png");
			try {
				fp.createNewFile();
				FileOutputStream fos = null;
				fos = new FileOutputStream(fp);
				// PNG is lossless, so the quality value 90 has no effect. Write failures are only
				// logged.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			Uri uri = Uri.fromFile(fp);

			// ResizeImageAsyncTask loads the saved file while a loading dialog is shown.
			Dialog dialog = CustomDailogFactory.showLoadingDialog(NotebookActivity.this);
			ResizeImageAsyncTask mTask = new ResizeImageAsyncTask(NotebookActivity.this, uri, false, dialog);
			mTask.execute();

			// 当任务执行完后,接着会自动回调这个函数
			mTask.setOnTaskReturnListener(new ResizeImageAsyncTask.OnTaskReturnListener() {
				@Override
				public void returnResult(Bitmap result) {
					customEditor.setSelection(customEditor.length());//編藝框光標顯示到文末
					customEditor.setCursorVisible(true);
					customEditor.setVisibility(View.VISIBLE);

					// A null result means the image could not be resized and produces the too-big
					// toast; otherwise the resized bitmap is stored for initProcessImage.
					if (result != null) {
						sourceBitmap = result;
						initProcessImage();
					} else {
						showShortToast(NotebookActivity.this.getString(R.string.image_too_big));
					}
				}
			});
		}
	};

	/**
	 * Resized note image passed from the resize callback to initProcessImage.
	 */
	Bitmap sourceBitmap = null;

	/**
	 * Turns the resized note image into a print job: sourceBitmap is wrapped as an ImageObject and
	 * registered with EditingScrip, the content is set to a scripImage tag with its id, and
	 * PreviewActivity opens with request 6.
	 */
	public void initProcessImage() {
		ImageObject scripImage = new ImageObject(sourceBitmap, false , true);
		// The content is a single tag that refers to the image by id rather than embedding the
		// pixels.
		String content = "<scripImage imageID=" + scripImage.getImageId() + ">";
		EditingScrip.getInstance(getContext()).setEditContent(content);
		EditingScrip.getInstance(getContext()).addImage(scripImage);
		
		if ("".equals(content)) {
			return;
		}
		if (content.length() > 4000) {
			showShortToast(getString(R.string.words_over_limit));
			return;
		}
		EditingScrip.getInstance(this).setEditContent(content);
		EditingScrip.getInstance(this).setToUser(toUser);
		// Also stores the recipient and the serialized draft with no image name. The draft is what
		// onWindowFocusChanged reads back through getEditDraft when the note is reopened for
		// editing.
		EditingScrip.getInstance(this).setEditDraft(noteUtil.getDraftFromViews(subViews,
				customEditor.getDraftFromEdit(), pageSize * CommonData.ScreenHeight, "")); // 存放草稿数据
		startActivityForResult(new Intent(this, PreviewActivity.class), 6);// 打印预览
	}

	/**
	 * 读取草稿文件
	 */
	private void loadDraft(NotebookDraft draft) {
		// A null draft is ignored. Otherwise the canvas is reset the same way init resets it, and
		// then rebuilt from the draft.
		if (draft != null) {
			svContainer.fullScroll(ScrollView.FOCUS_UP);
			NoteScrollView.offsetY = 0;

			container.removeAllViews();
			currView = null;
			currMaxPriority = -1;
			pageSize = 1;
			isViewsChange = false;
			// The editor is added first so it is the container's bottom child, and the stickers
			// added afterwards draw above it.
			addBgEdit(null); // 必须放在前面
			customEditor.reloadEdit(this, draft.getEditTextData());

			subViews.clear();
			ArrayList<SubviewData> subDatas = draft.getDatas();
			// Integer division: a 5760-pixel draft on a 1920-pixel screen gives 3 pages. The
			// canvas itself takes the draft's exact height.
			pageSize = draft.getEditorHeight() / draft.getScreenHeight();
			setCanvasSize(draft.getEditorHeight()); // 重新设置画板容器的高度
			for (SubviewData data : subDatas) {
				// Each sticker is rebuilt from its saved data and deselected. Its delete listener
				// removes the view by list index and then renumbers.
				Subview subview = new Subview(this, true, data);
				subview.getData().setSelected(false);
				subview.setOnDeleteListener(new Subview.OnDeleteListener() {
					@Override
					public void OnDelete(int index) {
						removeView(subViews.get(index));
						sortViewsByPri();
					}
				});
				subViews.add(subview);
			}
			// Renumbering before the views are added makes the container's child order match
			// priority order.
			sortViewsByPri(); // 根据优先级重新排序刷新priority
			for (Subview child : subViews) {
				container.addView(child);
			}
		}
	}

	/**
	 * 回退弹窗提示
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through finishDeal, which may show the save prompt instead of closing; super
		// is not called for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishDeal();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 关闭前的处理
	 */
	private void finishDeal() {
		// With content, the prompt appears only while GlobalInfo.saveDraftFlag is set and the
		// content has no draft key or has changed. When the flag is clear, it is set and the
		// screen closes without asking. Without content the screen simply closes.
		if (subViews.size() > 0 || customEditor.getText().toString().length() > 0) {
			if (GlobalInfo.getInstance(this).saveDraftFlag) {// 弹出提示信息
				if (keyIdDraft == -1 || isViewsChange) {
					showOnlyBaseTool();
					saveNotebookHint(false);
					return;
				}
			} else {
				// Because the flag stays set, later exits from any screen that checks it will
				// prompt.
				GlobalInfo.getInstance(this).saveDraftFlag = true;
			}
		}

		hintSoftKeyboard();
		finish();
	}

	/**
	 * 保存草稿
	 */
	private void saveDraft(final boolean isFinished, final boolean toDraftBox) {
		// Saves the note as a draft with a thumbnail. isFinished closes the screen afterwards, and
		// toDraftBox opens the draft box afterwards.
		setUnselectAll();
		customEditor.setCursorVisible(false);
		// Like printing, the capture hides the cursor, an empty editor and the selection frames.
		if (customEditor.isContentNull()) {
			customEditor.setVisibility(View.GONE);
		}

		Bitmap canvasBitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(canvasBitmap);
		container.draw(canvas);
		String imageName = "" + System.currentTimeMillis();
		
	 	//判斷是否超過笔记按键高度
		float height = 0;
		// The thumbnail height is the larger of the sticker bottom and the editor height, and it
		// is cropped from 0.
		if (subViews.size() > 0) {
			height = noteUtil.getButtomPointY(subViews, pageSize);
		} 
		if (customEditor.getHeight()>height){
			height = customEditor.getHeight();
		}

		Dialog dialog = CustomDailogFactory.showLoadingDialog(this);
		// The draft JSON records the current canvas height, pageSize times screen height, and the
		// thumbnail name, using the same timestamp as the image.
		String draftStr = noteUtil.getDraftFromViews(subViews, customEditor.getDraftFromEdit(),
				pageSize * CommonData.ScreenHeight, imageName);
		
		SaveScripDraftAsyncTask mTask = new SaveScripDraftAsyncTask(this, canvasBitmap, 0, height, draftStr,
				imageName, dialog);
		mTask.execute();

		// 当任务执行完后,接着会自动回调这个函数
		mTask.setOnTaskReturnListener(new SaveScripDraftAsyncTask.OnTaskReturnListener() {
			@Override
			public void returnResult(Long result) {
				customEditor.setCursorVisible(true);
				customEditor.setVisibility(View.VISIBLE);
				// A result above -1 is the saved row key. Success updates keyIdDraft and clears
				// the changed flag, while a failed save keeps the previous key and still performs
				// the navigation below.
				if (result > -1) { // 保存成功
					isViewsChange = false;
					keyIdDraft = result;
					showToastMsg(R.string.save_success);
				}
				if (toDraftBox) {
					toDraftBox();
				}

				if (isFinished) {
					finish();
				}
			}
		});
	}

	/**
	 * 添加view
	 * 
	 * @param subview
	 */
	private void addSubview(Subview subview) {
		// Shared path for icon and text-box stickers: others are deselected, the new sticker gets
		// the next priority, and it is appended to both the list and the container, keeping list
		// order equal to child order.
		setUnselectAll(); // 新增前取消所有选中
		subview.getData().setPriority(++currMaxPriority); // 优先级排序
		// The delete listener receives a list index, removes that view and renumbers the rest.
		subview.setOnDeleteListener(new Subview.OnDeleteListener() {

			@Override
			public void OnDelete(int index) {
				removeView(subViews.get(index));
				sortViewsByPri();
			}
		});
		subViews.add(subview);
		container.addView(subview);
	}

	/**
	 * Builds an image sticker of type 0 with empty content, placed on top of the others.
	 */
	private void addNewImageSubview() {
		setUnselectAll(); // 新增前取消所有选中
		Subview subview = new Subview(this, 0, "");
		subview.getData().setPriority(++currMaxPriority); // 优先级排序
		subview.setOnDeleteListener(new Subview.OnDeleteListener() {
			@Override
			public void OnDelete(int index) {
				// Deleting it also asks NotebookUtil to delete the image named by the sticker's
				// content; success is only logged, and the view is removed either way.
				if (noteUtil.deleteNoteImg(NotebookActivity.this, subViews.get(index).getData().getContent())) {
					Log.d("NotebookActivity", "note view img is delete success");
				}
				removeView(subViews.get(index));
				sortViewsByPri();
			}
		});
		subViews.add(subview);
		container.addView(subview);
	}

	/**
	 * 添加二维码view，content为二维码内容
	 * 
	 * @param content
	 */
	private void addNewQrSubview(String content) {
		// Same pattern as addNewImageSubview, using type 3 with the QR text as content.
		setUnselectAll(); // 新增前取消所有选中
		Subview subview = new Subview(this, 3, content);
		subview.getData().setPriority(++currMaxPriority); // 优先级排序
		subview.setOnDeleteListener(new Subview.OnDeleteListener() {
			@Override
			public void OnDelete(int index) {
				if (noteUtil.deleteNoteImg(NotebookActivity.this, subViews.get(index).getData().getContent())) {
					Log.d("NotebookActivity", "note view img is delete success");
				}
				removeView(subViews.get(index));
				sortViewsByPri();
			}
		});
		subViews.add(subview);
		container.addView(subview);
	}

	/**
	 * 移除View
	 * 
	 * @param v
	 */
	private void removeView(Subview v) {
		// Removes the view from both the container and the list; callers renumber afterwards with
		// sortViewsByPri.
		container.removeView(v);
		subViews.remove(v);
	}

	/**
	 * 根据优先级排序，并刷新priority
	 */
	private void sortViewsByPri() {
		// Sorts with ComparatorPriority (Collections.sort keeps equal items in order) and
		// renumbers from 0. Priorities 0, 2 and 3 become 0, 1 and 2, with currMaxPriority 2, or -1
		// for an empty list.
		ComparatorPriority c = new ComparatorPriority();
		Collections.sort(subViews, c);
		// currView is cleared here, so callers that still need it fetch it again by index.
		currView = null;
		currMaxPriority = -1;
		for (Subview s : subViews) {
			s.getData().setPriority(++currMaxPriority);
		}
	}

	/**
	 * 根据优先级重新加载刷新view
	 */
	private void reloadView() {
		// Rebuilds the container's children from the sorted list, so later entries draw on top.
		ComparatorPriority c = new ComparatorPriority();
		Collections.sort(subViews, c);
		container.removeAllViews();
		for (Subview s : subViews) {
			container.addView(s);
		}
	}

	/**
	 * 清除所有SubView选中状态
	 */
	private void setUnselectAll() {
		for (Subview s : subViews) {
			s.setUnselect();
		}
	}

	/**
	 * 判断是否存在二维码在subviews中
	 * 
	 * @return
	 */
	private boolean hasQrInViews() {
		// Stops at the first sticker of type 3 or 8.
		for (Subview s : subViews) {
			int pr = s.getData().getStickerType();
			if (pr == 3 || pr == 8) {
				return true;
			}
		}
		return false;
	}

	public void showToastMsg(int id) {
		Context mContext = this;
		Toast toast = Toast.makeText(mContext, this.getResources().getString(id), Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Stops stacked image dialogs. The dialog is shown only while this flag is true, and
	 * dismissing it sets the flag back.
	 */
	private boolean showGetImgEnable = true;

	/**
	 * 底部弹出拍照，相册，取消
	 */
	public void showGetImageDialog() {
		// Offers camera, gallery or cancel in a bottom dialog, after hiding the keyboard.
		hintSoftKeyboard();
		View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_three_button, null);
		LinearLayout llCancel = (LinearLayout) v.findViewById(R.id.dialog_cancel);
		LinearLayout llOne = (LinearLayout) v.findViewById(R.id.dialog_one);
		LinearLayout llTwo = (LinearLayout) v.findViewById(R.id.dialog_two);
		TextView tvOne = (TextView) v.findViewById(R.id.dialog_one_text);
		TextView tvTwo = (TextView) v.findViewById(R.id.dialog_two_text);

		tvOne.setText(getResources().getString(R.string.take_picture));
		tvTwo.setText(getResources().getString(R.string.album));

		final Dialog dialog = CustomDailogFactory.CreateDialogBottom(this, v, true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				showGetImgEnable = true;
			}
		});
		// A second call while the dialog is open builds another dialog but does not show it.
		if (showGetImgEnable) {
			showGetImgEnable = false;
			dialog.show();
		}

		class CancelListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		}

		llCancel.setOnClickListener(new CancelListener());
		llOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera option first requests the CAMERA permission; the outcome arrives in
				// reqReadPhoneStateSuccess or reqReadPhoneStateFail.
				reqPermission();
				dialog.cancel();
			}
		});
		llTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gallery picker returns its choice under request code 5.
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
				intent.setType("image/*");
				
				startActivityForResult(intent, 5);
				dialog.cancel();
			}
		});
	}

	/**
	 * Asks whether to save before leaving. Yes saves and then opens the draft box or closes; No
	 * skips saving and does the same navigation; the close icon only dismisses, so the user stays
	 * on the screen.
	 */
	protected void saveNotebookHint(final boolean toDraftBox) {
		
		customEditor.setSelection(customEditor.length());

		// 底部弹出dialog
		View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_warn_prompt1, null);
		MyTextView tvMessage = (MyTextView) v.findViewById(R.id.tv_message);
		CommonButton cbOk = (CommonButton) v.findViewById(R.id.dialog_ok);
		CommonButton cbCancel = (CommonButton) v.findViewById(R.id.dialog_cancel);
		ImageView ivClose = (ImageView) v.findViewById(R.id.iv_close);
		tvMessage.setText(getResources().getString(R.string.save_notebook));

		cbOk.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
		cbCancel.setSelectColor(true, true, R.color.common_btn_select_hollow, R.color.white);
		cbOk.resetText(getString(R.string.yes));
		cbCancel.resetText(getString(R.string.no));

		final Dialog dialog = CustomDailogFactory.createDialog(this, v, false);

		class ConfirmListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				// Saving first means navigation waits for the async save callback.
				if (toDraftBox) {
					saveDraft(false, true);
				} else {
					saveDraft(true, false);
				}
				dialog.cancel();
			}
		}
		cbOk.setOnClickListener(new ConfirmListener());

		class CancelListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				// Declining still navigates: to the draft box when that was the request, otherwise
				// the screen closes.
				dialog.cancel();
				if (!toDraftBox) {
					finish();
				} else {
					toDraftBox();
				}
			}
		}
		cbCancel.setOnClickListener(new CancelListener());

		class CloseListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		}
		ivClose.setOnClickListener(new CloseListener());
		dialog.show();
	}

	/**
	 * Confirms and then wipes the canvas: stickers are removed, priorities reset, and the same
	 * editor is put back with empty text.
	 */
	protected void clearNotebookContent() {
		customEditor.setSelection(customEditor.length());

		// 底部弹出dialog
		View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_warn_prompt1, null);
		MyTextView tvMessage = (MyTextView) v.findViewById(R.id.tv_message);
		CommonButton cbOk = (CommonButton) v.findViewById(R.id.dialog_ok);
		CommonButton cbCancel = (CommonButton) v.findViewById(R.id.dialog_cancel);
		ImageView ivClose = (ImageView) v.findViewById(R.id.iv_close);
		tvMessage.setText(getResources().getString(R.string.delete_current_content));

		cbCancel.setSelectColor(true, false, R.color.common_btn_select, R.color.common_main);
		cbOk.setSelectColor(true, true, R.color.common_btn_select_hollow, R.color.white);
		cbOk.resetText(getString(R.string.yes));
		cbCancel.resetText(getString(R.string.no));

		final Dialog dialog = CustomDailogFactory.createDialog(this, v, false);

		class ConfirmListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				// The reset mirrors loadDraft's preamble, but the existing customEditor instance
				// is reused instead of being rebuilt.
				svContainer.fullScroll(ScrollView.FOCUS_UP);
				NoteScrollView.offsetY = 0;
				container.removeAllViews();
				currView = null;
				currMaxPriority = -1;
				// pageSize drops to 1, and keyIdDraft is left unchanged.
				pageSize = 1;
				isViewsChange = false;

				subViews.clear();
				// The editor is re-added after removeAllViews, so it stays the canvas's bottom
				// child.
				container.addView(customEditor);
				customEditor.setText("");// 重新设置编辑框的属性，防止丢失

				dialog.cancel();
			}
		}
		cbOk.setOnClickListener(new ConfirmListener());

		class CancelListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		}
		cbCancel.setOnClickListener(new CancelListener());

		class CloseListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		}
		ivClose.setOnClickListener(new CloseListener());
		dialog.show();
	}

	@Override
	protected void onResume() {
		// Each time the screen resumes, EditingScrip's important flag is cleared if it was set.
		super.onResume();
		// 取消加急状态
		if (EditingScrip.getInstance(this).isImportant()) {
			EditingScrip.getInstance(this).setImportant(false, getApplicationContext());
		}
	}

	/**
	 * Opens image processing with request 4, marking this screen as the source and passing the
	 * print option.
	 */
	public void startDoImageActivity(Uri imageUri) {
		// The temporary bitmap is cleared first, so the request-4 result sees only an image
		// produced by this launch.
		GlobalInfo.getInstance(getContext()).setBitmapTemp(null);
		CommonAPI.PrintLog("startDoImageActivity imageUri=" + imageUri.toString());
		Intent intent = new Intent(this, DoImageActivity.class);
		intent.putExtra("imageUriKey", imageUri.toString());
		intent.putExtra("fromActivity", "NotebookActivity");
		intent.putExtra("do_image_print_enable", doImageShowPrint);
		startActivityForResult(intent, 4);
		
	}

	@Override
	protected void reLayout() {

	}

	/**
	 * 进入草稿箱
	 */
	private void toDraftBox() {
		// Opens the draft list for the current recipient with request code 56; toUser must be set.
		CommonAPI.reportEvenByMTA(getApplication(), "Diary2", "DiaryHistory", "手帐历史访问");
		Intent intent = new Intent(this, NoteDraftActivity.class);
		intent.putExtra("userId", toUser.getUserId());// 传递用户Id
		startActivityForResult(intent, 56);
	}

	private void hintSoftKeyboard() {
		noteUtil.hideSoftKeyboard(this, customEditor);// 隐藏输入框的软键盘
	}

	private void setBaseToolVisibility(boolean visible) {
		if (visible) {
			llToolBase.setVisibility(View.VISIBLE);
		} else {
			llToolBase.setVisibility(View.GONE);
		}
	}

	private void setEditToolVisibility(boolean visible) {
		// Each call commits one transaction. On first use getEditToolFragment adds the fragment
		// inside that same transaction, so the add and the show or hide commit together. The text
		// tool and the base toolbar replace each other.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (tbWord != null) {// 切换目标按钮状态
			tbWord.setSelect(visible);
		}
		if (visible) {
			setBaseToolVisibility(false);
			ft.show(getEditToolFragment(ft));
			ft.commit();
			hintSoftKeyboard();
		} else {
			setBaseToolVisibility(true);
			ft.hide(getEditToolFragment(ft));
			ft.commit();
		}
	}

	/**
	 * The icon panel shows in ll_tool_content without hiding the base toolbar; tbMaterial's
	 * selected state follows it.
	 */
	private void setIconToolVisibility(boolean visible) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (tbMaterial != null) {// 切换目标按钮状态
			tbMaterial.setSelect(visible);
		}
		if (visible) {
			ft.show(getIconFragment(ft));
			ft.commit();
			hintSoftKeyboard();
		} else {
			ft.hide(getIconFragment(ft));
			ft.commit();
		}
	}

	/**
	 * Same pattern as the text tool, for the text-box tool in ll_tool_content.
	 */
	private void setTextBoxToolVisibility(boolean visible) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (tbTextBox != null) {// 切换目标按钮状态
			tbTextBox.setSelect(visible);
		}
		if (visible) {
			setBaseToolVisibility(false);
			ft.show(getTextboxToolFragment(ft));
			ft.commit();
			hintSoftKeyboard();
		} else {
			setBaseToolVisibility(true);
			ft.hide(getTextboxToolFragment(ft));
			ft.commit();
		}
	}

	/**
	 * Showing hides the base toolbar and the editor's keyboard, then opens the input fragment's
	 * own keyboard.
	 */
	private void setTextboxInputVisibility(boolean visible) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (visible) {
			setBaseToolVisibility(false);
			hintSoftKeyboard();
			ft.show(getTextboxInputFragment(ft));
			ft.commit();

			getTextboxInputFragment(ft).showSoftKeyboard();
		} else {
			setBaseToolVisibility(true);
			// Hiding commits a transaction only when the fragment is visible, and the base toolbar
			// is shown in both cases.
			if (getTextboxInputFragment(ft).isHidden()) {

			} else {
				ft.hide(getTextboxInputFragment(ft));
				ft.commit();
				getTextboxInputFragment(ft).hideSoftKeyboard();
			}
		}
	}

	/**
	 * 显示底部的基本工具
	 */
	private void showOnlyBaseTool() {
		// Collapses the edit tool, icon panel, text-box tool and text-box input, leaving the base
		// toolbar visible.
		setEditToolVisibility(false);
		setIconToolVisibility(false);
		setTextBoxToolVisibility(false);

		setTextboxInputVisibility(false);
	}

	/**
	 * 获取编辑工具的编辑事件
	 */
	public void getInfoByEditTool(int type, String content, int size) {
		// Callback from the edit-tool fragment. Type 0 closes the panel, 1 applies a typeface
		// name, 2 applies a proportion and refreshes the style, and 3 sets the gravity.
		switch (type) {
			case 0: // 隐藏
				setEditToolVisibility(false);
				hintSoftKeyboard(); // 隐藏输入框的软键盘
				break;
			case 1: // 字体
				customEditor.setTypeface(this, content);
				break;
			case 2: // 对齐比例
				CommonAPI.reportEvenByMTA(getApplication(), "WrittingBoard5", "Alignment", "写字板对齐");
				if(customEditor==null)
				return;//如果无便签内容，则不做处理
				customEditor.setProportion(size);
				customEditor.toggleStyle(2);
				break;
			case 3: // 对齐方式
				customEditor.setGravity(size);
				break;
		}
	}

	/**
	 * Callback from the icon panel. Type 1 closes it, and type 2 adds a type-1 sticker whose
	 * content is the icon id.
	 */
	public void getInfoByIconTool(int type, Icon icon) {
		switch (type) {
			case 1: // 隐藏
				setIconToolVisibility(false);
				break;
			case 2: // 添加素材
				Subview subview = new Subview(this, 1, "" + icon.getId());
				addSubview(subview);
				break;
		}
	}

	/**
	 * Callback from the text-box input. Type 1 closes it, and type 2 writes the text into the
	 * current sticker, if any.
	 */
	public void getInfoByTextboxInput(int type, String content) {
		if (type == 1) {
			hintSoftKeyboard(); // 隐藏输入框的软键盘
			setTextboxInputVisibility(false);
		} else if (type == 2) {
			if (currView != null) {
				currView.insertTextContent(content);
			}

		}
	}

	/**
	 * Callback from the text-box tool. Type 1 closes it, and type 2 adds a type-2 sticker holding
	 * the double_click_edit placeholder.
	 */
	public void getInfoByTextboxTool(int type, int size) {
		if (type == 1) {
			setTextBoxToolVisibility(false);
		} else if (type == 2) {
			CommonAPI.reportEvenByMTA(getApplication(), "TextBox", "UsingTextBox", "文本框");


			SubviewData data = null;
			// size picks the second SubviewData argument: 0 gives 4, 1 gives 6, 2 gives 5, and any
			// other value gives 7 with size stored as the background resource, so size 3 gives 7
			// with background 3.
			switch (size) {
				case 0:
					data = new SubviewData(2, 4, getString(R.string.double_click_edit));
					break;
				case 1:
					data = new SubviewData(2, 6, getString(R.string.double_click_edit));
					break;
				case 2:
					data = new SubviewData(2, 5, getString(R.string.double_click_edit));
					break;
				default:

					data = new SubviewData(2, 7, getString(R.string.double_click_edit));
					data.setTextBgRes(size);
					break;
			}

			Subview subview = new Subview(this, false, data);
			addSubview(subview);
		}
	}

	/**
	 * 获取编辑工具对象
	 * 
	 * @param ft
	 * @return
	 */
	public NoteEditToolFragment getEditToolFragment(FragmentTransaction ft) {
		// Created lazily. The first call needs a non-null transaction to add the fragment to
		// ll_note_tool; later calls ignore the argument.
		if (editToolFragment == null) {
			editToolFragment = new NoteEditToolFragment(mApplication, this, this);
			ft.add(R.id.ll_note_tool, editToolFragment);
		}
		return editToolFragment;
	}

	private GetIconFragment getIconFragment(FragmentTransaction ft) {
		// The icon, text-box tool and text-box input fragments all share ll_tool_content and are
		// shown or hidden within it.
		if (mGetIconFragment == null) {
			mGetIconFragment = new GetIconFragment("NotebookActivity", mApplication, this, this);
			ft.add(R.id.ll_tool_content, mGetIconFragment);
		}
		return mGetIconFragment;
	}

	private NoteTextboxToolFragment getTextboxToolFragment(FragmentTransaction ft) {
		if (textboxToolFragment == null) {
			textboxToolFragment = new NoteTextboxToolFragment(mApplication, this, this);
			ft.add(R.id.ll_tool_content, textboxToolFragment);
		}
		return textboxToolFragment;
	}

	public NoteTextboxInputFragment getTextboxInputFragment(FragmentTransaction ft) {
		if (textboxInputFragment == null) {
			textboxInputFragment = new NoteTextboxInputFragment(mApplication, this, this, "");
			ft.add(R.id.ll_tool_content, textboxInputFragment);
		}
		return textboxInputFragment;
	}

	/**
	 * Delays print preview by 500 ms off the main thread, then posts message 1 to handler.
	 */
	class ThreadShow implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(500);
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 相机权限申请成功，启动拍照
	 */
	public void reqReadPhoneStateSuccess() {
		// Starts the camera once permission is granted, choosing the output URI by API level. The
		// result arrives in takePhotoLauncher.
		if (PictureUtils.isSdcardExisting()) {
			if (Build.VERSION.SDK_INT <= 29) {
				// 清理一下
				FileUtils.deleteFile(camamerPath);
			}
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Below Android N, the PictureUtils URI is passed as the output.
			if (!CommonAPI.isAndroidVersionMinN())
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, PictureUtils.getImageUri());
			else {
				cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// From N through API 29, the capture file's path is kept in camamerPath, and the
				// camera gets a URI for that file from ImageUtil.getUriForFile.
				if (Build.VERSION.SDK_INT <= 29) {
					File tempFile = new File(PictureUtils.getImageUri().getPath());
					camamerPath = tempFile.getAbsolutePath();
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUtil.getUriForFile(this, tempFile));
				} else {
					// Above API 29, FileUtils supplies the output URI, which is kept for the
					// result callback.
					photoTempUri = FileUtils.getCameraUri();
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoTempUri);
				}
			}
			// A videoQuality extra of 0 is added before launching.
			cameraIntent.putExtra("android.intent.extra.videoQuality", 0);
			takePhotoLauncher.launch(cameraIntent);
		} else {
			CommonAPI.getInstance().showToastMsg(context, getString(R.string.pls_insert_sdcard));
		}
	}

	public void reqReadPhoneStateFail() {
		showShortToast(R.string.no_permission_camera);
	}

	/**
	 * RxPermissions asks for CAMERA and reports whether it was granted.
	 */
	private void reqPermission() {
		new RxPermissions(this).request(Manifest.permission.CAMERA).subscribe(permission -> {
			if (permission) {
				reqReadPhoneStateSuccess();
			} else {
				reqReadPhoneStateFail();
			}
		});
	}

	/**
	 * 设置画板尺寸
	 * 
	 * @param pageH
	 */
	private void setCanvasSize(int pageH) {
		// The width matches the parent, and the height is set in pixels.
		ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = pageH;
		container.setLayoutParams(layoutParams);
	}

	/**
	 * 匹配模版比例
	 *
	 * @param ratio
	 */
	private void setTemplateCanvasRatio(int ratio){
		// The scroll view is resized first. Ratio 1 makes the canvas square at screen width, ratio
		// 2 makes it 5/3 of the width (1080 becomes 5400/3 = 1800), and other values use pageSize
		// screen heights.
		resetCanvasScroll(ratio);
		switch (ratio){
			case 1:
				setCanvasSize(CommonData.ScreenWidth);
				break;
			case 2:
				setCanvasSize(CommonData.ScreenWidth * 5/3);
				break;
			default:
				setCanvasSize(pageSize * CommonData.ScreenHeight);
				break;
		}
	}

	/**
	 * 重置滚动条目
	 *
	 * @param ratio
	 */
	private void resetCanvasScroll(int ratio){
		// Stores the ratio and sizes the scroll view to match.
		this.ratio = ratio;

		ViewGroup.LayoutParams lp = svContainer.getLayoutParams();
		switch (ratio) {
			case 1:
				// For the square template, the scroll view is exactly one screen width tall, the
				// same as the canvas; other ratios fill the parent.
				lp.height = CommonAPI.getScreenWidth(this);
				break;
			case 2:
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				break;
			default:
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				break;
		}
		svContainer.setLayoutParams(lp);

	}

	/**
	 * Registered as a field initializer, so registration happens while the activity is
	 * constructed, before it starts, as the Activity Result API requires.
	 */
	ActivityResultLauncher<Intent> takePhotoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
				if (result.getResultCode() == Activity.RESULT_OK) {
					if (PictureUtils.isSdcardExisting()) {
						Uri uri = null;
						// The capture file at camamerPath is used when it exists; otherwise
						// photoTempUri is used. Either one goes to image processing.
						if (FileUtils.isFileExist(camamerPath)) {
							uri = Uri.fromFile(new File(camamerPath));
						} else if (photoTempUri != null) {
							uri = photoTempUri;
						}
						if (uri != null)
							startDoImageActivity(uri);
					} else {
						CommonAPI.getInstance().showToastMsg(this, getString(R.string.pls_insert_sdcard));
					}
				}
			});
}
