/*
 * Turns a list of note components into a draft stored as JSON with Gson, parses that JSON back,
 * and removes the image files a draft leaves in the external cache. Each component of sticker type
 * 0 has its bitmap written to quavero_imag/draft/child under a millisecond name kept in its
 * content. The delete methods rebuild the same name as <content>.jpg to find that file. The class
 * also measures the vertical span the components use, crops a bitmap to a row range, shows or
 * hides the soft keyboard, and counts characters with multi-byte ones weighted double.
 */
package cn.quavero.cubinote.notebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.quavero.cubinote.component.Subview;
import cn.quavero.cubinote.data.CustomEditTextData;
import cn.quavero.cubinote.data.Scrip;
import cn.quavero.cubinote.db.DBManager;
import cn.quavero.cubinote.imageStudio.ImageUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Description :笔记工具类，提供一些处理笔记内容的方法
 */
public class NotebookUtil {

    /**
     * Supplies the external cache directory for the draft and scrip image deletions and can be
     * swapped with setContext; several methods take their own context argument instead.
     */
    private Context context;

    public NotebookUtil(Context context) {
        this.context = context;
    }

    /**
     * 生成笔记草稿对象
     * @param views 笔记组件集合
     * @param editTextData 可编辑图层中文本内容
     * @param canvasRatio 纸张比例
     * @param tplId 模板
     * @return 返回草稿JSON内容
     */

    public String getDraftFromViews(ArrayList<Subview> views, CustomEditTextData editTextData,
                                    int canvasRatio, String tplId) {
        String content = "";
        // The draft records the current screen size with the ratio and template. Its data list is
        // emptied so it holds only the given views' data, in list order.
        NotebookDraft draft = new NotebookDraft(CommonData.ScreenWidth, CommonData.ScreenHeight,
                canvasRatio, tplId);
        draft.setEditTextData(editTextData);
        List<SubviewData> dataList = draft.getDatas();
        dataList.clear();

        for (Subview view : views) {
            dataList.add(view.getData());
            // Each sticker type 0 component gets a fresh millisecond timestamp as its content, and
            // its main bitmap is saved as a JPG under that name. deleteDraftImage and
            // deleteScripImage find the file again through the same content value.
            if (view.getData().getStickerType() == 0) {
                view.getData().setContent(System.currentTimeMillis() + "");
                ImageUtil.saveBmpToJpg(null, view.getMainBmp(), "quavero_imag/draft/child",
                        view.getData().getContent());
            }
        }

        Gson gson = new Gson();
        Type type = new TypeToken<NotebookDraft>() {}.getType();
        String json = gson.toJson(draft,type);
        // The result is an empty string when Gson returns null.
        if (json != null) {
            content = json;
        }
        return content;
    }

    /**将草稿生成JSON内容
     * @param draft 草稿对象
     * @return 返回JSON内容
     */
    public String getJsonFromDraft(NotebookDraft draft) {
        String content = "";
        // A null draft gives an empty string without calling Gson.
        if (draft != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<NotebookDraft>() {}.getType();
            String json = gson.toJson(draft,type);
            content = json;
        }
        return content;
    }

    /**将JSON内容生成草稿对象
     * @param content 草稿JSON内容
     * @return 返回草稿对象
     */
    public NotebookDraft getDraftFromJson(String content) {
        NotebookDraft draft = null;
        // Empty content gives null without parsing. Malformed JSON is logged and also gives null,
        // so callers must check the result.
        if (!"".equals(content)) {
            Gson gson = new Gson();
            Type type = new TypeToken<NotebookDraft>() {}.getType();

            try {
                Object jsonobj = gson.fromJson(content, type);
                draft = (NotebookDraft) jsonobj;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return draft;
    }

    /**
     * 删除草稿
     * @param nd 要删除的草稿对象
     */
    public void deleteDrarf(Context context, NotebookDraft nd) {
        DBManager manager = DBManager.getInstance(context);
        // Image files are removed only when the delete call returns 1; any other value leaves them
        // on disk.
        long bo = manager.deleteNoteDraft(nd.getDbKeyId());
        if (bo == 1) {
            deleteDraftImage(nd);
        }
    }

    /**
     * 删除草稿缩略图及子图片
     */
    public void deleteDraftImage(NotebookDraft nd) {
        // The thumbnail sits under quavero_imag/draft/thumb in the external cache and is named by
        // the draft's image path; a missing file is skipped.
        String path = context.getExternalCacheDir().getAbsolutePath() + "/quavero_imag/draft/thumb/"
                + nd.getImagePath();
        File thumbFile = new File(path);
        if (thumbFile.exists()) {
            thumbFile.delete();
        }
        // Each child entry is tried as <content>.jpg under draft/child, whatever its sticker type;
        // entries with no such file are passed over.
        for (SubviewData data : nd.getDatas()) {
            String childPath = context.getExternalCacheDir().getAbsolutePath() + "/quavero_imag/draft/child/"
                    + data.getContent() +".jpg" ;
            File childFile = new File(childPath);
            if (childFile.exists()) {
                childFile.delete();
            }
        }
    }

    /**
     * 删除纸条对应草稿的子图片
     */
    public void deleteScripImage(Scrip nd) {
        // The scrip's template content is parsed as a draft. If that content is empty or invalid
        // JSON the draft is null and nothing is deleted. Only child images are removed here, not a
        // thumbnail.
        NotebookDraft draft = new NotebookUtil(context).getDraftFromJson(nd.getTemplateContent());
        if(draft!=null) {
            for (SubviewData data : draft.getDatas()) {
                String childPath = context.getExternalCacheDir().getAbsolutePath() + "/quavero_imag/draft/child/"
                        + data.getContent() + ".jpg";
                File childFile = new File(childPath);
                if (childFile.exists()) {
                    childFile.delete();
                }
            }
        }
    }

    /**
     * 删除笔记图片
     */
    public boolean deleteNoteImg(Context context,String iconName) {
        // Note images live in the app's internal files directory under note_img. The result is
        // true only when an existing file is deleted, and false when the file is absent or the
        // delete fails.
        String path = context.getFilesDir().getAbsolutePath() + "/note_img/" + iconName;
        File iconFile = new File(path);
        if (iconFile.exists()) {
            return iconFile.delete();
        }
        return false;
    }

    /**
     * 获取笔记最顶部的坐标
     * @param views 笔记布中的所有组件集合
     * @return 返回最顶部 布局的Y值
     */
    public float getTopPointY(ArrayList<Subview> views, int canvasRatio) {
        // Starts at the full canvas height, ScreenHeight times the ratio, so that height is
        // returned when there are no views or none with ten coordinates.
        float minY = CommonData.ScreenHeight * canvasRatio;

        if (views != null) {
            for (Subview subview : views) {
                  // Only ten-value point arrays are read. The loop visits indices 1, 3, 5 and 7
                  // and does not read the last pair. Example: ScreenHeight 800, ratio 2 and values
                  // 300, 300, 900, 900 give minY 300.
                  if(subview.getData().getDstPs().length==10) {
                      for (int i = 1; i < subview.getData().getDstPs().length - 2; i += 2) {
                          minY = this.getMin(minY, subview.getData().getDstPs()[i]);
                      }
                  }
            }
        }
        // Clamps the result to the range from 0 to the canvas height, so points above the top or
        // below the bottom cannot push it outside.
        if (minY < 0) {
            minY = 0;
        }
        if (minY > CommonData.ScreenHeight * canvasRatio) {
            minY = CommonData.ScreenHeight*canvasRatio;
        }
        return minY;
    }

    /**
     * 获取笔记底部（内部有效内容的底部）的坐标
     * @param views 笔记布中的所有组件集合
     * @return 返回最底部 布局的Y值
     */
    public float getButtomPointY(ArrayList<Subview> views, int canvasRatio) {
        // Starts at 0, so the result is 0 when no view is usable. The same four indices as in
        // getTopPointY are scanned, then the result is clamped. Example: values 300, 300, 900, 900
        // with ScreenHeight 800 and ratio 1 give 900, clamped to 800.
        float maxY = 0;
        if (views != null) {
            for (Subview subview : views) {
                 if(subview.getData().getDstPs().length==10) {
                     for (int k = 1; k < subview.getData().getDstPs().length - 2; k += 2) {
                         maxY = this.getMax(maxY, subview.getData().getDstPs()[k]);
                     }
                 }
            }
        }
        if (maxY < 0) {
            maxY = 0;
        }
        if (maxY > CommonData.ScreenHeight * canvasRatio) {
            maxY = CommonData.ScreenHeight*canvasRatio;
        }
        return maxY;
    }

    /**
     * 获取两个浮点数中较大值
     */
    private float getMax(float x, float y) {
        if (x > y) {
            return x;
        } else {
            return y;
        }
    }

    /**
     * 获取两个浮点数中较小值
     */
    private float getMin(float x, float y) {
        if (x < y) {
            return x;
        } else {
            return y;
        }
    }

    /**
     * 获取上下文
     */
    public Context getContext() {
        return context;
    }

    /**
     * 设置上下文
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 剪切图片
     */
    public Bitmap croppedBitmap(Bitmap bitmap, int startY, int endY) {
        Bitmap resizeBmp = null;
        if (bitmap != null) {
            // A negative start is clamped to 0. A height that is not positive, or is larger than
            // the rows left below the start, falls back to those remaining rows; for example,
            // start 0 and end 0 keeps the full image. The region stays within the bitmap.
            if (startY < 0) {
                startY = 0;
            }
            int cutHeight = endY - startY;
            if (cutHeight > bitmap.getHeight() - startY || cutHeight <= 0) {
                cutHeight = bitmap.getHeight() - startY;
            }
            resizeBmp = Bitmap.createBitmap(bitmap, 0, startY, bitmap.getWidth(), cutHeight);
        }
        return resizeBmp;
    }

    /**
     * 隐藏 键盘
     */
    public void hideSoftKeyboard(Context context, EditText editText) {
        // Nothing happens when either argument is null. The field's window token tells the input
        // method which window's keyboard to close.
        if (editText != null && context != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 显示 键盘
     */
    public void showSoftKeyboard(Context context, EditText editText) {
        if (editText != null && context != null) {
            // Focus is requested first so the input method has a focused view to attach to.
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
            editText.requestFocus();
            InputMethodManager inputManager =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * 根据字符串返回字数统计（多字节字符计为2）
     */
    public static int countCharFromStr(String str) {
        int count = 0;
        if (str != null && str.length() > 0) {
            for (int n = 0; n < str.length(); n++) {
                // Each char is encoded on its own with the platform default charset, UTF-8 on
                // Android, and any char needing more than one byte counts 2. Example: "a中" gives 1
                // + 2 = 3. Null or empty input gives 0.
                if ((str.charAt(n) + "").getBytes().length > 1) {
                    count = count + 2;
                } else {
                    count = count + 1;
                }
            }
        }
        return count;
    }
}
