/*
 * Shows the signed-in user's profile and lets the user edit it. onCreate binds the views, and
 * loadData wires three request objects, each to a listener in this activity: a fetch that fills
 * the screen, an update that saves the edited fields, and an avatar upload that shows the new
 * picture. The fetched UserProfile is kept in profile, and both the edit dialog and saveProfile
 * work on that same object, so an edit shows locally before the server confirms it. Clicks on the
 * name, email and address open the dialog for that field, and a click on the avatar starts an
 * image picker whose result is uploaded.
 */
package com.minedor.tvnet.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.framework.components.data.async.ResultListener;
import com.dalvenor.framework.components.image.loader.PausableImageLoader;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.BaseActivity;
import com.minedor.tvnet.activity.profile.avatar.AvatarUploadParams;
import com.minedor.tvnet.activity.profile.avatar.AvatarUploader;
import com.minedor.tvnet.activity.profile.fetch.ProfileApi;
import com.minedor.tvnet.activity.profile.fetch.ProfileRequest;
import com.minedor.tvnet.activity.profile.update.ProfileUpdateParams;
import com.minedor.tvnet.activity.profile.update.ProfileUpdater;
import com.minedor.tvnet.network.UrlBuilder;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's profile: name, email and place of residence are edited with
 * ProfileEditDialog and saved through ProfileUpdater; a picked image is uploaded as the avatar.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = ProfileActivity.class.getName();
    /**
     * Request code matched in onActivityResult to tell the avatar picker's result apart from any
     * other.
     */
    private static final int PICK_AVATAR_REQUEST = 1;
    // key 2: the home footer uses ProfileApi 1
    private ProfileApi profileRequest = ProfileApi.getInstance(2);
    private ProfileUpdater profileUpdater = ProfileUpdater.getInstance();
    private AvatarUploader avatarUploader = AvatarUploader.getInstance();
    /**
     * Null until the first fetch succeeds; showEditDialog checks it before opening the dialog.
     */
    private UserProfile profile;
    private TextView phoneTextView;
    private TextView creditTextView;
    private TextView nameTextView;
    private TextView emailTextView;
    private TextView addressTextView;
    private ImageView avatarImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        setTitle(R.string.nav_drawer_profile);

        initViews();
        // Views are found first because the listeners set in loadData write into them.
        loadData();
    }

    private void initViews() {
        phoneTextView = (TextView) findViewById(R.id.profile_phone_tv);
        creditTextView = (TextView) findViewById(R.id.profile_credit_tv);
        nameTextView = (TextView) findViewById(R.id.profile_name_tv);
        nameTextView.setOnClickListener(this);
        emailTextView = (TextView) findViewById(R.id.profile_email_tv);
        emailTextView.setOnClickListener(this);
        addressTextView = (TextView) findViewById(R.id.profile_address_tv);
        addressTextView.setOnClickListener(this);
        avatarImageView = (ImageView) findViewById(R.id.profile_avatar_iv);
        avatarImageView.setOnClickListener(this);
    }

    private void loadData() {
        // Loader and listener are set on each creation before refresh, so the first execute
        // already reports to this activity.
        profileRequest.setLoader(ProfileRequest.getInstance(2));
        profileRequest.setResultListener(new ResultListener<UserProfile>() {
            @Override
            public void onError(Exception e) {
                // Loading is hidden on both outcomes, pairing with the showLoading in refresh.
                hideLoading();
                handleError(TAG, e);
            }

            @Override
            public void onSuccess(UserProfile userProfile) {
                hideLoading();
                profileRequest.setProfile(userProfile);
                profile = userProfile;
                showProfile();
            }
        });
        // Unlike the fetch, the update and the upload do not show or hide the loading indicator.
        profileUpdater.setLoader(ProfileUpdateParams.getInstance());
        profileUpdater.setResultListener(new ResultListener<Boolean>() {
            @Override
            public void onError(Exception e) {
                handleError(TAG, e);
                // The dialog already changed the profile in place: show the server's values again.
                refresh();
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                // The Boolean is not read; the edited values already sit in profile, so they are
                // simply shown again.
                showProfile();
            }
        });
        avatarUploader.setLoader(AvatarUploadParams.getInstance());
        avatarUploader.setResultListener(new ResultListener<String>() {
            @Override
            public void onError(Exception e) {
                handleError(TAG, e);
            }

            @Override
            public void onSuccess(String imageName) {
                // The server answers with the stored image name, which is appended to the image
                // handler url in the same way as in showProfile.
                PausableImageLoader.getInstance().displayImage(UrlBuilder.getImageHandlerUrl() + imageName, avatarImageView);
            }
        });
        refresh();
    }

    @Override
    public void refresh() {
        // Also the error path of the update: a fresh fetch replaces the locally edited profile
        // with the server's copy.
        showLoading();
        profileRequest.execute(null);
    }

    private void showProfile() {
        phoneTextView.setText(profile.getPhoneNumber());
        // credit / 10 is integer division from rials to tomans, so 25005 shows as 2500.
        creditTextView.setText(getString(R.string.credit) + ": " + profile.getCredit() / 10 + " " + getString(R.string.tomans));
        nameTextView.setText(profile.getFirstName() + " " + profile.getLastName());
        emailTextView.setText(profile.getEmail());
        addressTextView.setText(profile.getAddress());
        // With no avatar name the image view keeps whatever it showed before.
        if (!TextUtils.isEmpty(profile.getAvatar())) {
            PausableImageLoader.getInstance().displayImage(UrlBuilder.getImageHandlerUrl() + profile.getAvatar(), avatarImageView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_name_tv:
                // 0, 1 and 2 tell the dialog to edit the name, the email or the address.
                showEditDialog(0);
                break;
            case R.id.profile_email_tv:
                showEditDialog(1);
                break;
            case R.id.profile_address_tv:
                showEditDialog(2);
                break;
            // The activity itself is passed into the edit dialog; this id saves what the dialog
            // wrote into profile.
            case R.id.profile_edit_confirm:
                saveProfile();
                break;
            case R.id.profile_avatar_iv:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // The picked content uri comes back in onActivityResult under PICK_AVATAR_REQUEST.
                startActivityForResult(intent, PICK_AVATAR_REQUEST);
                break;
        }
    }

    private void showEditDialog(int editType) {
        if (profile != null) {
            new ProfileEditDialog(this, this, profile, editType).show();
        }
    }

    private void saveProfile() {
        // All four editable fields are sent every time, not only the changed one, and they are
        // read from profile after the dialog edited it.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("firstName", profile.getFirstName()));
        params.add(new BasicNameValuePair("lastName", profile.getLastName()));
        params.add(new BasicNameValuePair("email", profile.getEmail()));
        params.add(new BasicNameValuePair("address", profile.getAddress()));
        profileUpdater.execute(params);
    }

    /**
     * The picked image travels Base64-encoded in the "file" field of the multipart request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a uri, is ignored.
        if (requestCode == PICK_AVATAR_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // The whole image is read into memory in 8 KB chunks before encoding; read returns
                // -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the field
                // value.
                params.add(new BasicNameValuePair("file", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)));
                avatarUploader.execute(params);
            } catch (IOException e) {
                // An unreadable image is reported and nothing is uploaded.
                handleError(TAG, e);
            }
        }
    }

    @Override
    protected String getScreenName() {
        return "Profile";
    }
}
