/*
 * Shows the settings screen and keeps three toggles in step with where their values live. The two
 * notification toggles are stored in a private preferences file and passed to the application
 * object. The SMS toggle mirrors a server-side value cached in the UserSetting singleton. On
 * create, views are wired first; loadData then binds listeners and loaders onto the shared request
 * singletons, fetches a verified user's SMS value and shows it. Each later SMS change that differs
 * from the cache is posted back, and buttons either share a text invite or open the password
 * dialog (or ask a guest to log in).
 */
package com.minedor.tvnet.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.dalvenor.framework.util.text.TextUtil;
import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.account.UserSession;
import com.minedor.tvnet.activity.master.BaseActivity;
import com.minedor.tvnet.activity.setting.fetch.UserSettingLoader;
import com.minedor.tvnet.activity.setting.fetch.UserSettingRequest;
import com.minedor.tvnet.activity.setting.password.SetPasswordDialog;
import com.minedor.tvnet.activity.setting.usersetting.UserSettingHandler;
import com.minedor.tvnet.application.FilmNetApplication;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private CheckBox smsCheckBox;
    private CheckBox notificationCheckBox;
    private final static String TAG = SettingActivity.class.getName();
    private UserSettingRequest userSettingRequest = UserSettingRequest.getInstance();
    /**
     * Typed with its full name because the fetch package's class of the same simple name is
     * imported; this one acts as the update request that posts the SMS choice.
     */
    private com.minedor.tvnet.activity.setting.usersetting.UserSettingLoader updateSettingRequest = com.minedor.tvnet.activity.setting.usersetting.UserSettingLoader.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        setTitle(R.string.nav_drawer_setting);

        // initViews must run first, because loadData touches smsCheckBox, which stays null until
        // initViews finds it.
        initViews();
        loadData();

    }

    /**
     * Wires listeners and loaders onto the shared request singletons and fetches a signed-in
     * user's SMS setting.
     */
    private void loadData() {
        // Answers the SMS update started by setReceiveSMS; both outcomes re-enable the box that
        // call disabled, so the user can toggle again.
        ResultListener<Boolean> updateSettingListener = new ResultListener<Boolean>() {
            @Override
            public void onError(Exception e) {
                smsCheckBox.setEnabled(true);
                handleError(TAG, e);
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                smsCheckBox.setEnabled(true);
            }
        };
        ResultListener<UserSetting> userSettingResultListener = new ResultListener<UserSetting>() {
            @Override
            public void onError(Exception e) {
                handleError(TAG, e);
            }

            @Override
            public void onSuccess(UserSetting userSetting) {
                // The parsed object is separate from the cache, so its value is copied into the
                // shared instance before the box reads it.
                UserSetting.getInstance().updateFrom(userSetting);
                // setChecked fires onCheckedChanged, but the SMS case sends only a change, so
                // showing the server value sends nothing back.
                smsCheckBox.setChecked(UserSetting.getInstance().isReceiveSMS());
            }
        };
        // Loader and listener are set on every create, since both request objects are process-wide
        // and start with neither.
        userSettingRequest.setResultListener(userSettingResultListener);
        userSettingRequest.setLoader(UserSettingLoader.getInstance());
        updateSettingRequest.setResultListener(updateSettingListener);
        updateSettingRequest.setLoader(UserSettingHandler.getInstance());
        // The SMS setting belongs to a signed-in user; a guest's box stays disabled.
        if (UserSession.getInstance().isVerified())
            userSettingRequest.execute(null);
        else
            smsCheckBox.setEnabled(false);
    }


    private void initViews() {
        findViewById(R.id.setting_suggest_friends_bt).setOnClickListener(this);
        findViewById(R.id.setting_set_password_bt).setOnClickListener(this);
        smsCheckBox = (CheckBox) findViewById(R.id.setting_sms_chb);
        smsCheckBox.setOnCheckedChangeListener(this);
        notificationCheckBox = (CheckBox) findViewById(R.id.setting_show_notification_chb);
        notificationCheckBox.setOnCheckedChangeListener(this);
        // Listeners are attached before the stored values are applied, so when a stored value
        // differs from the layout's starting state, onCheckedChanged fires and the value is passed
        // to the application and written back unchanged.
        CheckBox playSoundCb = (CheckBox) findViewById(R.id.setting_notification_sound_chb);
        playSoundCb.setOnCheckedChangeListener(this);
        SharedPreferences sPref = getSharedPreferences("notification", Context.MODE_PRIVATE);
        // Both keys default to true, so with nothing stored both toggles start checked.
        playSoundCb.setChecked(sPref.getBoolean("notification_sound", true));
        notificationCheckBox.setChecked(sPref.getBoolean("get_notification", true));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_suggest_friends_bt:
                Answers.getInstance().logInvite(new InviteEvent());
                trackEvent("Suggest", "", "");
                // A plain-text send intent goes through a chooser, so the user picks the target
                // app each time.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The store link is a literal passed into the string resource; TextUtil.normalize is
                // applied to the result.
                shareIntent.putExtra(Intent.EXTRA_TEXT, TextUtil.normalize(getString(R.string.suggest_friends_text_bazaar, "http://cafebazaar.ir/app/com.minedor.tvnet")));
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, TextUtil.normalize(getString(R.string.suggest_friends_title))));
                break;
            case R.id.setting_set_password_bt:
                // Setting a password needs a verified session; guests are sent to login instead.
                if (UserSession.getInstance().isVerified())
                    showSetPasswordDialog();
                else
                    requestLogin();
                break;
        }
    }


    @Override
    protected String getScreenName() {
        return "Setting";
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.setting_show_notification_chb:
                setShowNotification(isChecked);
                break;
            case R.id.setting_notification_sound_chb:
                setNotificationSound(isChecked);
                break;
            case R.id.setting_sms_chb:
                // Example: the cache holds false and the user checks the box; true differs from
                // false, so setReceiveSMS(true) runs and the cache becomes true. A later
                // setChecked(true) then matches and sends nothing.
                if (isChecked != UserSetting.getInstance().isReceiveSMS())
                    setReceiveSMS(isChecked);
                break;
        }
    }

    /**
     * The box stays disabled until the server answers.
     */
    private void setReceiveSMS(final boolean receiveSms) {
        // The cache is updated before the request, which is what makes the comparison in
        // onCheckedChanged ignore repeats of this value.
        UserSetting.getInstance().setReceiveSMS(receiveSms);
        smsCheckBox.setEnabled(false);
        // The body is a one-element list built by an anonymous ArrayList subclass; String.valueOf
        // gives "true" or "false".
        updateSettingRequest.execute(new ArrayList<NameValuePair>() {
            {
                add(new BasicNameValuePair("ReceiveSMS", String.valueOf(receiveSms)));
            }
        });
    }

    private void setShowNotification(boolean show) {
        ((FilmNetApplication) getApplication()).setNotificationEnabled(show);
        // Persisted under the key initViews reads, so the choice survives restarts; apply writes
        // to disk in the background.
        SharedPreferences sPref = getSharedPreferences("notification", Context.MODE_PRIVATE);
        sPref.edit().putBoolean("get_notification", show).apply();
    }

    private void showSetPasswordDialog() {
        new SetPasswordDialog(this).show();
    }

    protected void setNotificationSound(boolean playSound) {
        ((FilmNetApplication) getApplication()).setNotificationSound(playSound);
        SharedPreferences sPref = getSharedPreferences("notification", Context.MODE_PRIVATE);
        // Same preferences file as the notification toggle, under the key notification_sound.
        sPref.edit().putBoolean("notification_sound", playSound).apply();
    }

}
