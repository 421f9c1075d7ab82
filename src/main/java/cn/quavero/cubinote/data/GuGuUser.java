/*
 * Holds one account as a Gson-mapped bean and persists the logged-in account as a JSON string
 * under a single preference key. getCurrentUser reads that string back, saveUser overwrites it,
 * and logout removes it and also clears the copy held by GlobalInfo, so both copies must be kept
 * in step. Derived checks answer whether email, Facebook or Google are bound, and whether the date
 * header, logo footer and signature go on printed notes.
 */
package cn.quavero.cubinote.data;

import android.content.Context;
import android.content.SharedPreferences;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.user.Hobbys;
import cn.quavero.cubinote.user.Occupations;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The user account as the server sends it (the field names are the JSON keys) and as the app keeps
 * it: the logged-in user is stored as JSON in the shared preferences "cn.quavero.cubinote".
 */
public class GuGuUser extends BaseData {

    /** Preference key of the stored user. */
    private static final String KEY_CURRENT_USER = "current_user";

    /** Values of emailActive: the bound address has been confirmed. */
    public static final int EMAIL_ACTIVE = 1;

    /** States returned by emailIsActive. */
    public static final int EMAIL_NO_BIND_NO_ACTIVE = 0;
    /**
     * EMAIL_BIND_NO_ACTIVE has the same value 1 as EMAIL_ACTIVE but belongs to another scale:
     * EMAIL_ACTIVE is compared with the stored emailActive field, while these three are results of
     * emailIsActive.
     */
    public static final int EMAIL_BIND_NO_ACTIVE = 1;
    public static final int EMAIL_BIND_AND_ACTIVE = 2;

    /**
     * openType: an account of the app itself (0, also when the server sends none), or one opened
     * through Facebook or Google. type: how an own account logs in, by phone number or by email.
     */
    public static final int LOGIN_NORMAL = 0;
    /**
     * LOGIN_PHONE and LOGIN_EMAIL are values of type, and the other three are values of openType;
     * the two sets share one numbering, so no value stands for both.
     */
    public static final int LOGIN_PHONE = 1;
    public static final int LOGIN_EMAIL = 2;
    public static final int LOGIN_FACEBOOK = 3;
    public static final int LOGIN_GOOGLE = 4;

    /**
     * The fields from userId to ggNumber are public, so they can be changed without the setters;
     * userId is 0 when the JSON has none.
     */
    public int userId;
    public String userCode;
    public String userName;
    public String passwd;
    public String phoneNumber;
    public String pic;
    public String sex;
    public int type;
    public String ggNumber;
    String email;
    int emailActive;
    int openType = LOGIN_NORMAL;
    String openid;
    String faceBookName;
    String googleName;
    String cityName;
    String userAge;
    /** Sent as "Signature", the name ModifyUserInfo uses for this property. */
    @SerializedName("Signature")
    String signature;
    /**
     * A boxed Integer that defaults to 0; a JSON null sets it to null, so code that unboxes
     * getOccupationID must handle null.
     */
    Integer occupationID = 0;
    String occupationName;
    /**
     * Starts empty rather than null, but a JSON null or setHobbyIDs(null) makes it null;
     * getHobbyIDs returns this same list, so edits to it change this user.
     */
    ArrayList<Integer> hobbyIDs = new ArrayList<>();
    String currentHobby;
    /**
     * Both default to 1, so headers and footers print unless the server sends 0; any nonzero value
     * counts as on in hasScripTimer and hasScripLogo.
     */
    int showPaperHead = 1;
    int showPaperFoot = 1;
    public Occupations mOccupations;
    public Hobbys mHobbys;

    /**
     * The user stored by saveUser, or null when none is stored.
     */
    public static GuGuUser getCurrentUser(Context context) {
        // Private mode keeps the file to this app; a missing key passes null to jsonStrToObject,
        // and the file name and key must match saveUser and logout.
        SharedPreferences shared = context.getSharedPreferences("cn.quavero.cubinote", Context.MODE_PRIVATE);
        return jsonStrToObject(shared.getString(KEY_CURRENT_USER, null), GuGuUser.class);
    }

    public void saveUser(Context context) {
        SharedPreferences shared = context.getSharedPreferences("cn.quavero.cubinote", Context.MODE_PRIVATE);
        // commit writes to disk before returning, so the user is stored by the time saveUser
        // returns; its boolean result is not checked.
        shared.edit().putString(KEY_CURRENT_USER, toJson()).commit();
    }

    /**
     * Forgets the stored user and the current user of GlobalInfo.
     */
    public void logout(Context context) {
        SharedPreferences shared = context.getSharedPreferences("cn.quavero.cubinote", Context.MODE_PRIVATE);
        // With the key removed, getCurrentUser finds no stored user from then on.
        shared.edit().remove(KEY_CURRENT_USER).commit();
        // Clearing GlobalInfo as well keeps the in-memory user from outliving the stored one.
        GlobalInfo.getInstance(context).setCurrentUser(null);
    }

    public boolean emailIsBind() {
        // trim makes an address of only spaces count as unbound.
        return email != null && email.trim().length() > 0;
    }

    /**
     * One of EMAIL_NO_BIND_NO_ACTIVE, EMAIL_BIND_NO_ACTIVE and EMAIL_BIND_AND_ACTIVE.
     */
    public int emailIsActive() {
        // Binding is checked first, so emailActive is ignored when no address is set: email " "
        // with emailActive 1 still gives EMAIL_NO_BIND_NO_ACTIVE.
        if (!emailIsBind()) {
            return EMAIL_NO_BIND_NO_ACTIVE;
        }
        // Only emailActive exactly 1 counts as confirmed; 0, 2 or any other value gives
        // EMAIL_BIND_NO_ACTIVE.
        return emailActive == EMAIL_ACTIVE ? EMAIL_BIND_AND_ACTIVE : EMAIL_BIND_NO_ACTIVE;
    }

    public boolean bindFaceBook() {
        // Unlike emailIsBind there is no trim here, so a name of spaces counts as bound; the same
        // holds for bindGoogle.
        return faceBookName != null && faceBookName.length() > 0;
    }

    public boolean bindGoogle() {
        return googleName != null && googleName.length() > 0;
    }

    /** Whether printed notes start with the date header (showPaperHead). */
    public boolean hasScripTimer() {
        return showPaperHead != 0;
    }

    /** Whether printed notes end with the logo footer (showPaperFoot). */
    public boolean hasScripLogo() {
        return showPaperFoot != 0;
    }

    public boolean hasScripSignature() {
        // A signature counts only when it has at least one non-space character.
        return signature != null && signature.trim().length() > 0;
    }

    /**
     * The name to show: the user name, or the account (userCode) when the name is blank.
     */
    public String getUserNameFroShow() {
        // A userName of "  " falls back to userCode, which may itself be null.
        if (userName != null && userName.trim().length() > 0) {
            return userName;
        }
        return userCode;
    }

    public String getUserIdByString() {
        // Always a decimal string, "0" when no id was set.
        return String.valueOf(userId);
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getGgNumber() {
        return ggNumber;
    }

    public void setGgNumber(String ggNumber) {
        this.ggNumber = ggNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailActive(int emailActive) {
        this.emailActive = emailActive;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getFaceBookName() {
        return faceBookName;
    }

    public void setFaceBookName(String faceBookName) {
        this.faceBookName = faceBookName;
    }

    public String getGoogleName() {
        return googleName;
    }

    public void setGoogleName(String googleName) {
        this.googleName = googleName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getUserAge() {
        return userAge;
    }

    public void setUserAge(String userAge) {
        this.userAge = userAge;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Integer getOccupationID() {
        return occupationID;
    }

    public void setOccupationID(Integer occupationID) {
        this.occupationID = occupationID;
    }

    public String getOccupationName() {
        return occupationName;
    }

    public void setOccupationName(String occupationName) {
        this.occupationName = occupationName;
    }

    public ArrayList<Integer> getHobbyIDs() {
        return hobbyIDs;
    }

    public void setHobbyIDs(ArrayList<Integer> hobbyIDs) {
        this.hobbyIDs = hobbyIDs;
    }

    public String getCurrentHobby() {
        return currentHobby;
    }

    public void setCurrentHobby(String currentHobby) {
        this.currentHobby = currentHobby;
    }

    public Hobbys getmHobbys() {
        return mHobbys;
    }

    public int getShowPaperHead() {
        return showPaperHead;
    }

    public void setShowPaperHead(int showPaperHead) {
        this.showPaperHead = showPaperHead;
    }

    public int getShowPaperFoot() {
        return showPaperFoot;
    }

    public void setShowPaperFoot(int showPaperFoot) {
        this.showPaperFoot = showPaperFoot;
    }
}
