/*
 * Base for app fragments that reports screen views and events to the analytics tracker and turns
 * request failures into user-facing feedback. onCreate calls trackScreen, which fetches the
 * application's app tracker into the shared tracker field, so trackEvent works only after onCreate
 * has run. showError sorts exceptions three ways. A 401 FilmNetException signs the user out, any
 * other FilmNetException toasts its own message, and every other exception toasts a generic
 * connection error. Both toasts go through createStyledText for the app font and size.
 */
package com.minedor.tvnet.activity.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvenor.framework.font.FontLoader;
import com.dalvenor.framework.util.text.TextUtil;
import com.dalvenor.framework.components.ui.spannable.RTypefaceSpan;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.account.UserSession;
import com.minedor.tvnet.activity.splash.SplashActivityNew;
import com.minedor.tvnet.application.FilmNetApplication;

public abstract class BaseFragment extends Fragment {

    /**
     * Screen name sent as a screen view from onCreate; returning null or an empty string skips the
     * hit.
     */
    protected abstract String getScreenName();
    /**
     * Null until onCreate runs trackScreen, so calling trackEvent before that throws.
     */
    protected Tracker tracker;
    protected void showError(final String tag, final Exception e) {
        Activity activity = getActivity();
        // Every exception is logged at debug level before any branch decides what, if anything, to
        // show.
        Log.d(tag, e.getMessage(), e);
        if (e instanceof FilmNetException) {
            // A 401 clears the session and restarts at the splash screen in a new task, so no
            // signed-in screen stays behind it.
            if (((FilmNetException)e).getErrorCode() == 401) {
                // With no attached activity, a 401 is only logged and the session is kept.
                if (activity != null) {
                    Toast.makeText(activity, getString(R.string.invalid_token_message), Toast.LENGTH_LONG).show();
                    UserSession.getInstance().clearSession(getActivity());
                    Intent intent = new Intent(getActivity(), SplashActivityNew.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    activity.finish();
                }
            } else if (!TextUtils.isEmpty(((FilmNetException)e).getErrorMessage())) {
                // A FilmNetException whose message is null or empty gets no toast at all.
                if (activity != null && isAdded())
                    Toast.makeText(activity,
                            createStyledText(((FilmNetException)e).getErrorMessage(),R.dimen.general_text_size_normal),
                            Toast.LENGTH_LONG)
                            .show();
            }
        } else {
            if (activity!=null && isAdded())
                Toast.makeText(activity,
                    createStyledText(getString(R.string.connection_error_message),R.dimen.general_text_size_normal),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * textSize is a dimension resource id, not a pixel count, and is resolved with
     * getDimensionPixelSize. Both spans run from 0 to the length of the normalized text but are
     * set on the unmodified input, so normalization must not make the text longer.
     */
    public SpannableString createStyledText(String input, int textSize) {
        String titleUnSpanned = TextUtil.normalize(input);
        SpannableString ss = new SpannableString(input);
        ss.setSpan(new RTypefaceSpan(FontLoader.getTypeface(getActivity().getAssets(), "byekan.ttf")),
                0, titleUnSpanned.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(textSize)),
                0, titleUnSpanned.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
    private void trackScreen() {
        tracker = ((FilmNetApplication) getActivity().getApplication())
                .getTracker(FilmNetApplication.TrackerId.APP_TRACKER);
        String screenName = getScreenName();

        if (!TextUtils.isEmpty(screenName)) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackScreen();
    }

    public void trackEvent(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
