/*
 * Stores the login and session values in one private SharedPreferences file. Each setter writes
 * one key through the shared editor and commits at once. Each getter reads its key with a fallback
 * value: "" for strings, false for the two flags and -1 for the user id. clearSession erases every
 * key except the push token and the sender id. It reads those two before clearing and writes them
 * back afterwards. Any instance built over the same Context reads and writes the same file, so
 * values set through one instance are seen by the others.
 */
package com.gallerex.cloudacademy.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

    private static final String PREF_NAME = "CloudAcademy";

    private SharedPreferences pref;
    /**
     * Created once in the constructor and reused by every setter; each setter calls commit, which
     * writes to disk before returning.
     */
    private SharedPreferences.Editor editor;
    private Context _context;

    private int PRIVATE_MODE = Context.MODE_PRIVATE;

    private static final String IS_USER_REGISTERED = "userRegistered";
    private static final String IS_INSTITUTE_EXIST = "instituteExist";
    private static final String LOGIN_INSTITUTE_ID = "instituteId";
    private static final String LOGIN_INSTITUTE_NAME = "instituteName";
    private static final String LOGIN_INSTITUTE_LOGO = "instituteLogo";
    private static final String LOGIN_TYPE = "loginType";
    private static final String LOGIN_CONTACT = "loginContact";
    private static final String LOGIN_NAME = "loginName";
    private static final String LOGIN_LOGO = "loginLogo";
    private static final String GCM_TOKEN = "gcmToken";
    private static final String SENDER_ID = "sender";
    private static final String STUDENT_ID = "studentId";
    private static final String STUDENT_NAME = "studentName";
    private static final String STUDENT_LOGO = "studentLogo";
    private static final String USER_ID = "userId";

    public PrefManager(Context context) {
        this._context = context;
        // Opens or creates the file named by PREF_NAME, private to this app.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void clearSession() {
        // Both values are read before the clear because editor.clear() would drop them; they are
        // written back in the last two steps.
        String gcmToken = pref.getString(GCM_TOKEN, "");
        String senderID = pref.getString(SENDER_ID, "");
        editor.clear();
        // The clear is committed before the two values are restored, and each restoring setter
        // commits again, so one call writes to disk three times.
        editor.commit();
        setGCMToken(gcmToken);
        setSenderId(senderID);
    }

//**************************** Login Session **************************************************************

    public void setIsUserRegistered(boolean isRegistered) {
        editor.putBoolean(IS_USER_REGISTERED, isRegistered);
        editor.commit();
    }

    public boolean getIsUserRegistered() {
        // Returns false when the key was never set or after clearSession has run.
        return pref.getBoolean(IS_USER_REGISTERED, false);
    }

    public void setInstituteStatus(boolean isRegistered) {
        editor.putBoolean(IS_INSTITUTE_EXIST, isRegistered);
        editor.commit();
    }

    public boolean getInstituteStatus() {
        return pref.getBoolean(IS_INSTITUTE_EXIST, false);
    }
//**************************** Login Session **************************************************************

    public void setUserId(int userId) {
        editor.putInt(USER_ID, userId);
        editor.commit();
    }

    public int getUserId() {
        // -1 is the fallback when no user id has been stored, for example after clearSession.
        return pref.getInt(USER_ID, -1);
    }

    public String getloginContact() {
        return pref.getString(LOGIN_CONTACT, "");
    }

    public void setLogincontact(String loginContact) {
        editor.putString(LOGIN_CONTACT, loginContact);
        editor.commit();
    }

    public void setLoginName(String loginName) {
        editor.putString(LOGIN_NAME, loginName);
        editor.commit();
    }

    public String getLoginName() {
        return pref.getString(LOGIN_NAME, "");
    }

    public void setLoginLogo(String loginLogo) {
        editor.putString(LOGIN_LOGO, loginLogo);
        editor.commit();
    }

    public String getLoginLogo() {
        return pref.getString(LOGIN_LOGO, "");
    }

    public String getStudentName() {
        return pref.getString(STUDENT_NAME, "");
    }

    public void setStudentName(String Skey) {
        editor.putString(STUDENT_NAME, Skey);
        editor.commit();
    }

    public String getStudentID() {
        // Student id is kept as a String, unlike the user id, which is stored as an int.
        return pref.getString(STUDENT_ID, "");
    }

    public void setStudentLogo(String logoStudent) {
        editor.putString(STUDENT_LOGO, logoStudent);
        editor.commit();
    }

    public String getStudentLogo() {
        return pref.getString(STUDENT_LOGO, "");
    }

    public void setStudentID(String SID) {
        editor.putString(STUDENT_ID, SID);
        editor.commit();
    }

    public String getInstituteId() {
        return pref.getString(LOGIN_INSTITUTE_ID, "");
    }

    public void setInstituteId(String sid) {
        editor.putString(LOGIN_INSTITUTE_ID, sid);
        editor.commit();
    }

    public String getInstituteName() {
        return pref.getString(LOGIN_INSTITUTE_NAME, "");
    }

    public void setInInstituteName(String sName) {
        // Writes the key that getInstituteName reads.
        editor.putString(LOGIN_INSTITUTE_NAME, sName);
        editor.commit();
    }

    public String getInstituteLogo() {
        return pref.getString(LOGIN_INSTITUTE_LOGO, "");
    }

    public void setInstituteLogo(String SKey) {
        editor.putString(LOGIN_INSTITUTE_LOGO, SKey);
        editor.commit();
    }

    public String getLoginType() {
        return pref.getString(LOGIN_TYPE, "");
    }

    public void setLoginType(String userType) {
        editor.putString(LOGIN_TYPE, userType);
        editor.commit();
    }

    public String getGCMToken() {
        // Together with the sender id, this is the only value clearSession keeps.
        return pref.getString(GCM_TOKEN, "");
    }

    public void setGCMToken(String gscToken) {
        editor.putString(GCM_TOKEN, gscToken);
        editor.commit();
    }

    public String getSenderId() {
        return pref.getString(SENDER_ID, "");
    }

    public void setSenderId(String senderId) {
        editor.putString(SENDER_ID, senderId);
        editor.commit();
    }
}
