/*
 * Shows a footer in one of three states: a verification prompt for a while after a time stored in
 * preferences, a guest prompt when the session is not both logged in and verified, or the user's
 * phone number and credit. ProfileApi instance 1 holds the cached profile and runs the profile
 * request, and onSuccess stores each fresh profile and shows it. The verify and get-code buttons
 * open dialogs that share verifyCallback; a successful verification recomputes the layout and then
 * loads the profile. Dismissing either dialog also recomputes the layout. Tapping the credit opens
 * an amount picker, seeded with the cached credit when one exists.
 */
package com.minedor.tvnet.activity.home.homefagment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.account.UserSession;
import com.minedor.tvnet.activity.master.BaseFragment;
import com.minedor.tvnet.activity.payment.credit.AmountSelectDialog;
import com.minedor.tvnet.activity.profile.UserProfile;
import com.minedor.tvnet.activity.profile.fetch.ProfileApi;
import com.minedor.tvnet.activity.profile.fetch.ProfileRequest;
import com.minedor.tvnet.activity.verification.RequestVerificationDialog;
import com.minedor.tvnet.activity.verification.VerificationDialog;
import com.minedor.tvnet.activity.verification.VerifyResult;
import com.minedor.tvnet.util.AppPrefs;

import java.util.Calendar;

public class UserInfoFragment extends BaseFragment implements DialogInterface.OnDismissListener, View.OnClickListener,
        ResultListener<UserProfile> {

    private final static String TAG = UserInfoFragment.class.getName();

    private View rootView;
    private TextView creditView;
    private View userLayout;
    private View guestLayout;
    private View verificationLayout;
    private TextView cellView;
    /**
     * The same instance serves as the profile cache (getProfile and setProfile) and as the request
     * runner (setLoader and execute).
     */
    private ProfileApi profileLoader = ProfileApi.getInstance(1);
    /**
     * Both verification dialogs report through this callback. On success the layout is recomputed
     * before the profile request, so the user layout is in place when the profile arrives.
     */
    private ResultListener<VerifyResult> verifyCallback = new ResultListener<VerifyResult>() {
        @Override
        public void onError(Exception e) {


        }

        @Override
        public void onSuccess(VerifyResult data) {
            refresh();
            loadProfile();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }

        try {
            rootView = inflater.inflate(R.layout.user_info_footer_fragment, container, false);
        } catch (InflateException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // Each new view binds the request loader and this fragment as listener again before its
        // views are set up.
        bindLoader();
        bindViews();

        return rootView;
    }

    private void bindLoader() {
        profileLoader.setLoader(ProfileRequest.getInstance(1));
        profileLoader.setResultListener(this);
    }

    private void bindViews() {
        userLayout = rootView.findViewById(R.id.user_info_user_layout);
        guestLayout = rootView.findViewById(R.id.user_info_guest_layout);
        verificationLayout = rootView.findViewById(R.id.user_info_verification_layout);

        rootView.findViewById(R.id.user_info_verify_bt).setOnClickListener(this);
        rootView.findViewById(R.id.user_info_get_code_bt).setOnClickListener(this);

        cellView = (TextView) rootView.findViewById(R.id.user_info_cell_tv);
        creditView = (TextView) rootView.findViewById(R.id.user_info_credit_tv);
        creditView.setOnClickListener(this);
        updateVisibility();
    }

    private void updateVisibility() {

        // A missing key reads as 0, so with no stored time the difference equals the current epoch
        // time and the verification layout stays hidden.
        long verificationCallTime = AppPrefs.getPreferences(getActivity(), "shg", Context.MODE_PRIVATE).getLong("lvcrt", 0);
        // The verification layout stays visible for 15 minutes after the stored time
        if ((Calendar.getInstance().getTimeInMillis() - verificationCallTime) < 900000L) {
            // Example: a time stored 10 minutes ago gives 600000 ms, which is under the limit, so
            // only the verification layout shows. At 20 minutes, 1200000 ms, the session state
            // decides instead.
            guestLayout.setVisibility(View.GONE);
            userLayout.setVisibility(View.GONE);
            verificationLayout.setVisibility(View.VISIBLE);
        } else {
            verificationLayout.setVisibility(View.GONE);

            // The user layout needs the session to be both logged in and verified; if either is
            // missing, the guest layout shows.
            if (!UserSession.getInstance().isLoggedIn() || !UserSession.getInstance().isVerified()) {
                userLayout.setVisibility(View.GONE);
                guestLayout.setVisibility(View.VISIBLE);
            } else {
                userLayout.setVisibility(View.VISIBLE);
                guestLayout.setVisibility(View.GONE);
                // Cached profile data is shown at once; fresh data arrives through onSuccess after
                // loadProfile runs in onResume.
                if(profileLoader.getProfile()!=null){
                    showProfile(profileLoader.getProfile());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.user_info_verify_bt: {

                RequestVerificationDialog dialog = new RequestVerificationDialog(getActivity(), false, verifyCallback);
                dialog.setOnDismissListener(this);
                dialog.show();

                break;
            }
            case R.id.user_info_credit_tv: {


                // Without a cached profile, the default picker opens with no credit value.
                if (profileLoader != null && profileLoader.getProfile() != null) {
                    AmountSelectDialog.newInstance(profileLoader.getProfile().getCredit(), -1).show(getChildFragmentManager(), "tag");
                } else {
                    AmountSelectDialog.newDefaultInstance().show(getChildFragmentManager(), "tag");
                }
                break;
            }

            case R.id.user_info_get_code_bt: {

                VerificationDialog dialog = new VerificationDialog(getActivity(), verifyCallback);
                dialog.setOnDismissListener(this);
                dialog.show();

                break;
            }
        }
    }

    @Override
    protected String getScreenName() {
        return null;
    }


    @Override
    public void onError(Exception e) {
        showError(TAG, e);
    }

    @Override
    public void onSuccess(UserProfile result) {
        profileLoader.setProfile(result);
        showProfile(result);
    }

    protected void showProfile(UserProfile data) {
        // The phone number is copied into the session only when the session has none, and the
        // login is saved again to persist it. A number already in the session is kept.
        if (TextUtils.isEmpty(UserSession.getInstance().getPhoneNumber())) {
            UserSession.getInstance().setPhoneNumber(data.getPhoneNumber());
            UserSession.getInstance().saveLogin(getActivity(), UserSession.getInstance().isLoggedIn());
        }
        cellView.setText(data.getPhoneNumber());
        // Credit is shown divided by 10, followed by the tomans label; an integer credit of 12345
        // shows as 1234.
        creditView.setText(getString(R.string.credit) + ": " + data.getCredit() / 10 + " " + getString(R.string.tomans));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (profileLoader != null) {
            // This attaches the listener again after onStop cleared it.
            profileLoader.setResultListener(this);
            // Every resume requests a signed-in user's profile again, so the credit shown follows
            // the server.
            loadProfile();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (profileLoader != null) {
            profileLoader.setResultListener(null);
        }
    }

    public void loadProfile() {
        // Only a signed-in user has a profile; a guest's request would be refused with a 401.
        if (profileLoader != null && UserSession.getInstance().isLoggedIn() && UserSession.getInstance().isVerified()) {
            profileLoader.execute(null);
        }
    }

    /**
     * Only recomputes which layout is visible; it sends no request.
     */
    public void refresh() {
        updateVisibility();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The layout is recomputed on every dismissal, whether or not verification succeeded.
        refresh();
    }
}
