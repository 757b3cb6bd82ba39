package com.minedor.tvnet.activity.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.minedor.tvnet.activity.verification.VerifyResult;

/**
 * The user's session: the key sent with every request, the phone, the logged-in (device session)
 * and verified (SMS-verified phone) states and the operator. Kept in the "user_session"
 * preferences and restored at start-up.
 */
public class UserSession {

    private static final int OPERATOR_MCI = 1;
    private static final int OPERATOR_MTN = 2;

    private static final String PREFS_NAME = "user_session";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_VERIFIED = "verified";
    private static final String KEY_OPERATOR = "operator";

    private static UserSession instance;

    private String token;
    private String phoneNumber;
    private boolean loggedIn;
    private boolean verified;
    private int operatorType;

    private UserSession() {
    }

    /**
     * Lazily created once per process; the fields stay empty until restoreSession runs.
     */
    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    /**
     * Missing keys give no key, no phone, logged out, unverified and operator 0, which matches
     * neither MCI nor MTN.
     */
    public void restoreSession(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        token = prefs.getString(KEY_TOKEN, null);
        phoneNumber = prefs.getString(KEY_PHONE, null);
        loggedIn = prefs.getBoolean(KEY_LOGGED_IN, false);
        verified = prefs.getBoolean(KEY_VERIFIED, false);
        operatorType = prefs.getInt(KEY_OPERATOR, 0);
    }

    /**
     * Stores the session with the given logged-in state.
     */
    public void saveLogin(Context context, boolean loggedIn) {
        // Memory changes at once, while apply writes the preferences in the background.
        this.loggedIn = loggedIn;
        // Every field is written on each save, so a phone set through setPhoneNumber is stored
        // only on the next save.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_TOKEN, token)
                .putString(KEY_PHONE, phoneNumber)
                .putBoolean(KEY_LOGGED_IN, loggedIn)
                .putBoolean(KEY_VERIFIED, verified)
                .putInt(KEY_OPERATOR, operatorType)
                .apply();
    }

    /**
     * Takes the key, phone, verified state and operator from a verification or relogin answer
     * and stores the session as logged in.
     */
    public void saveLogin(Context context, VerifyResult result) {
        token = result.getToken();
        phoneNumber = result.getPhoneNumber();
        verified = result.isVerified();
        operatorType = result.getOperatorType();
        // The fields are set first so the stored copy holds the new answer's values.
        saveLogin(context, true);
    }

    public void clearSession(Context context) {
        token = null;
        phoneNumber = null;
        loggedIn = false;
        verified = false;
        operatorType = 0;
        // Clearing removes every key in the file, not only the ones listed here.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public String getToken() {
        return token;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Changes memory only; nothing is stored until the next saveLogin.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isMciUser() {
        return operatorType == OPERATOR_MCI;
    }

    /**
     * True for MTN (Irancell) users.
     */
    public boolean isMtnUser() {
        return operatorType == OPERATOR_MTN;
    }
}
