/*
 * Holds the ordered list of SubContent pieces that make up one print job and edits that list in
 * place. It adds items, toggles a leading item with icon 59, trims header items, and inserts,
 * removes or replaces a centered signature near the end. Several methods work from fixed
 * positions: three or five header items at the front, and two trailing icons after the signature
 * in the new layout. Callers must keep the list in that shape. totalDataSize is a running sum of
 * basetext lengths, added to by addSubContent and the signature methods.
 */
package cn.quavero.cubinote.data;

import android.content.Context;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.common.CommonAPI;
import cn.quavero.cubinote.quickprint.util.StringUtils;

import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrintContent implements Serializable {
    public List<SubContent> textList = new ArrayList<SubContent>();
    /**
     * Transient, so Gson and Java serialization skip this field; countTotalDataSize can rebuild it
     * from the items.
     */
    public transient long totalDataSize = 0;

    public List<SubContent> getTextList() {
        return textList;
    }

    public void setTextList(List<SubContent> textList) {
        this.textList = textList;
    }

    /**
     * Both remove methods leave a null list, or a list of one item or fewer, untouched, so a
     * non-empty list never drops below one item.
     */
    public void removeFirstItem() {
        if (textList == null || textList.size() <= 1) {
            return;
        }
        textList.remove(0);
    }

    public void removeLastItem() {
        if (textList == null || textList.size() <= 1) {
            return;
        }
        textList.remove(textList.size() - 1);
    }

    public String toJson() {
        return new GsonBuilder().create().toJson(this);
    }

    /**
     * With isImportant, it puts an icon 59 item in front, but only if the list is non-empty and
     * doesn't already start with one, so repeated calls add just one. Without isImportant, it
     * removes the first item only when that item has icon 59.
     */
    public void setImportantText(boolean isImportant, Context context) {
        if (isImportant) {
            if (textList.size() > 0 && textList.get(0).getIconID() != 59) {
                SubContent importTip = new SubContent();
                importTip.setIconID(59);
                if (CommonAPI.isZh(context)) {//中文环境直接打印该图标
                    importTip.setPrintType(4);
                } else {//英文环境打印英文文字
                    // Outside Chinese, the item gets print type 5 and also carries the localized
                    // important_msg_image text.
                    importTip
                            .setPrintType(5);
                    importTip.setBasetext(
                            context.getString(R.string.important_msg_image), 4);
                }
                addSubContentToFirst(importTip);
            }
        } else {
            if (textList.size() > 0 && textList.get(0).getIconID() == 59) {
                textList.remove(0);
            }
        }
    }

    /**
     * First drops a leading item with print type 4 and icon 59. Then it strips the header. With
     * newprint and isNewType, it removes three items if more than three exist. With newprint
     * false, it removes five if more than five exist. For example, a six-item list is left with
     * one. newprint true with isNewType false removes nothing more.
     */
    public void deleteHead(boolean isNewType,boolean newprint) {
        if (textList == null)
            return;

        if (textList.size() > 0) {
            if (textList.get(0).getPrintType() == 4
                    && textList.get(0).getIconID() == 59) {//重要消息图标
                textList.remove(0);
            }
        }
            if(newprint){
          if(isNewType){
              // The strict greater-than keeps a list of exactly three items whole.
              if (textList.size() > 3) {
                  textList.remove(0);
                  textList.remove(0);
                  textList.remove(0);
              }
          }
        } else {
              if (textList.size() > 5) {
                  textList.remove(0);
                  textList.remove(0);
                  textList.remove(0);
                  textList.remove(0);
                  textList.remove(0);
              }
        }
        }

    /**
     * Scans the whole list but remembers only the last matching item: print type 1, icon 0, marked
     * leave-white. Only that one is removed; earlier matches stay.
     */
    public void deleteLeaveWhite() {
        if (textList == null)
            return;
        boolean hasSpacing = false;
        int indexOfSpacing = 0;
        if (textList.size() > 0) {
            for (int i = 0; i < textList.size(); i++) {
                if (textList.get(i).getPrintType() == 1
                        && textList.get(i).getIconID() == 0
                        && textList.get(i).isLeaveWhite()) {
                    indexOfSpacing = i;
                    hasSpacing = true;
                }
            }
        }
        if (hasSpacing) {
            textList.remove(indexOfSpacing);
        }
    }

    /**
     * 删除签名
     */
    public void deleteSignature(boolean isNewType) {
        if (textList == null)
            return;
        // skip counts back from the end. A value of 1 means the last item; 3 means the item before
        // the two trailing icons of the new layout. It removes a print type 1 item at that offset,
        // then checks the same offset again in the now shorter list for an icon 42 item. A
        // non-empty list needs at least skip items.
        int skip = 1;
        if (isNewType) {
            skip = 3;
        }
        if (textList.size() > 0
                && textList.get(textList.size() - skip).getPrintType() == 1) {
            textList.remove(textList.size() - skip);
        }

        if (textList.size() > 0
                && textList.get(textList.size() - skip).getIconID() == 42) {
            textList.remove(textList.size() - skip);
        }
    }

    /**
     * 插入签名
     */
    public void insertSignature(boolean isNewType, int productID) {
        // count is the width used to center the signature. Products 601 to 603 use
        // cubinoteHomeTotalSign; every other ID uses cubinoteHProTotalSign.
        int count;
        switch (productID) {
            case 601:
            case 602:
            case 603:
                count = StringUtils.cubinoteHomeTotalSign;
                break;
            default:
                count = StringUtils.cubinoteHProTotalSign;
                break;
        }

        // In the new layout, a last item of print type 4 is replaced in place by the signature
        // text, and then icons 42 and 57 are appended. The list must be non-empty here. The old
        // layout appends icon 42 and then the signature, so the signature ends the list.
        if (isNewType) {
            if (textList.get(textList.size() - 1).getPrintType() == 4) {
                String sign = GlobalInfo.getInstance().getCurrentUser()
                        .getSignature();

                // Measures width as one unit for a character that encodes to a single byte in the
                // default charset, and two units for any other character. So "Hi" counts as 2, and
                // two CJK characters count as 4.
                int totalBytesCounts = 0;
                for (int i = 0; i < sign.length(); i++) {
                    int strLength = ("" + sign.charAt(i)).getBytes().length;
                    if (strLength == 1) {
                        totalBytesCounts = totalBytesCounts + 1;
                    } else {
                        totalBytesCounts = totalBytesCounts + 2;
                    }
                }

                // Centers the signature by prefixing half the leftover width as spaces. If count
                // were 32 and the width 10, (32 - 10) / 2 = 11 spaces. A signature wider than
                // count gives a negative skip and so no padding.
                int skip = (count - totalBytesCounts) / 2;
                String pad = "";
                for (int i = 0; i < skip; i++) {
                    pad += ' ';
                }
                sign = pad + sign;
                SubContent textSub = getSubContent(sign, 1, 0);
                textSub.setBold(1);
                textSub.setFontSize(1);
                textSub.setSignature(true);
                // The text is counted into totalDataSize and swapped in only when basetext is
                // non-null.
                if (textSub.getBasetext() != null) {
                    totalDataSize = totalDataSize + textSub.getBasetext().length();
                    textList.set(textList.size() - 1, textSub);
                }
            }
            SubContent split = getSubContent(null, 4, 42);
            addSubContent(split);
            SubContent split_2 = getSubContent(null, 4, 57);
            addSubContent(split_2);
        } else {
            SubContent split = getSubContent(null, 4, 42);
            addSubContent(split);
            String sign = GlobalInfo.getInstance().getCurrentUser()
                    .getSignature();

            int totalBytesCounts = 0;
            for (int i = 0; i < sign.length(); i++) {
                int strLength = ("" + sign.charAt(i)).getBytes().length;
                if (strLength == 1) {
                    totalBytesCounts = totalBytesCounts + 1;
                } else {
                    totalBytesCounts = totalBytesCounts + 2;
                }
            }
            int skip = (count - totalBytesCounts) / 2;
            String pad = "";
            for (int i = 0; i < skip; i++) {
                pad += ' ';
            }
            sign = pad + sign;
            SubContent textSub = getSubContent(sign, 1, 0);
            textSub.setBold(1);
            textSub.setFontSize(1);
            textSub.setSignature(true);
            addSubContent(textSub);
        }
    }

    /**
     * 更新签名
     */
    public void modifySignature(boolean isNewType, int productID) {
        // Rebuilds the signature from the current user with the same width and centering rules as
        // insertSignature. The target is the last item, or the third from last in the new layout,
        // and it is replaced only if it has print type 1. An empty list returns early.
        if (textList == null || textList.isEmpty())
            return;
        int count;
        switch (productID) {
            case 601:
            case 602:
            case 603:
                count = StringUtils.cubinoteHomeTotalSign;
                break;
            default:
                count = StringUtils.cubinoteHProTotalSign;
                break;
        }
            int skip = textList.size() - 1;
            if (isNewType) {
                skip = textList.size() - 3;
            }
            if (textList.get(skip).getPrintType() == 1) {
                String sign = GlobalInfo.getInstance().getCurrentUser()
                        .getSignature();
                int totalBytesCounts = 0;
                for (int i = 0; i < sign.length(); i++) {
                    int strLength = ("" + sign.charAt(i)).getBytes().length;
                    if (strLength == 1) {
                        totalBytesCounts = totalBytesCounts + 1;
                    } else {
                        totalBytesCounts = totalBytesCounts + 2;
                    }
                }

                int skipText = (count - totalBytesCounts) / 2;
                String pad = "";
                for (int i = 0; i < skipText; i++) {
                    pad += ' ';
                }
                sign = pad + sign;
                SubContent textSub = getSubContent(sign, 1, 0);
                textSub.setBold(1);
                textSub.setFontSize(1);
                textSub.setSignature(true);
                if (textSub.getBasetext() != null) {
                    totalDataSize = totalDataSize + textSub.getBasetext().length();
                    textList.set(skip, textSub);
                }
            }
    }

    /**
     * Icon items (print type 4) get only the icon ID and no text. Any other type needs text that
     * is non-null, non-empty and not a lone newline; otherwise the method returns null.
     */
    private SubContent getSubContent(String text, int printType, int iconID) {
        SubContent textSub = new SubContent();
        if (printType == 4) {
            textSub.iconID = iconID;
        } else {
            if (text != null && text.compareTo("\n") != 0
                    && text.length() != 0) {
                textSub.setBasetext(text, printType);
            } else {
                return null;
            }
        }
        textSub.setPrintType(printType);
        return textSub;
    }

    /**
     * A null item is not added and returns -1. The index comes from indexOf, which finds the first
     * equal element, so it can be lower than the new last index.
     */
    public int addSubContent(SubContent subContent) {
        if (subContent == null)
            return -1;
        if (subContent.getBasetext() != null)
            totalDataSize = totalDataSize + subContent.getBasetext().length();
        textList.add(subContent);
        return textList.indexOf(subContent);
    }

    /**
     * Unlike addSubContent, this does not add to totalDataSize.
     */
    public int addSubContentToFirst(SubContent subContent) {
        if (subContent == null)
            return -1;
        textList.add(0, subContent);
        return textList.indexOf(subContent);
    }

    /**
     * Builds a friend preview. It skips the first five items and takes the first non-signature
     * text item after them (print type 1). It decodes that item and cuts it to 70 characters. It
     * returns null if the list has five items or fewer, or if nothing matches.
     */
    public String getBrifTextToFriend() {
        String str = null;
        int firstTextPosition = 5;
        if (textList.size() > firstTextPosition) {
            for (int i = firstTextPosition; i < textList.size(); i++) {
                if (textList.get(i).getPrintType() == 1
                        && !textList.get(i).isSignature()) {
                    str = textList.get(i).getBasetextAfterDecode();
                    if (str != null && str.length() > 70)
                        str = str.substring(0, 70);
                    break;
                }
            }
        }
        return str;
    }

    /**
     * Starts at index 3 in the new product layout and at index 0 otherwise. It needs more than
     * start + 1 items, meaning at least 5 or 2. It cuts the first non-signature text to 50
     * characters.
     */
    public String getBrifTextToMine(boolean isNewPro) {
        String str = null;
        int firstTextPosition = isNewPro ? 3 : 0;
        if (textList.size() > firstTextPosition + 1) {
            for (int i = firstTextPosition; i < textList.size(); i++) {
                if (textList.get(i).getPrintType() == 1
                        && !textList.get(i).isSignature()) {
                    str = textList.get(i).getBasetextAfterDecode();
                    if (str != null && str.length() > 50)
                        str = str.substring(0, 50);
                    break;
                }
            }
        }
        return str;
    }

    /**
     * Adds onto the current total without resetting it, so calling it when the total is already
     * nonzero counts each item twice. After deserialization the transient total starts at 0.
     */
    public void countTotalDataSize() {
        for (SubContent content : textList) {
            if (content.getBasetext() != null)
                totalDataSize = totalDataSize + content.getBasetext().length();
        }
    }
}
