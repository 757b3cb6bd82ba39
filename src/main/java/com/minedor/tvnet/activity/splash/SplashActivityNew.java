/*
 * Runs the start-up sequence. start either renews a saved session through ReloginTask or clears
 * cached lists for a guest, and both paths end in loadInitialData. The initial data request sends
 * the app's version code. On success the data goes to the application and the update dialog or the
 * home screen follows; on failure an error toast and a retry button appear. Retry calls start
 * again, so the whole sequence repeats, session renewal included.
 */
package com.minedor.tvnet.activity.splash;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.account.UserSession;
import com.minedor.tvnet.activity.home.HomeActivity;
import com.minedor.tvnet.activity.home.homefagment.HomeListLoader;
import com.minedor.tvnet.activity.movielist.MovieListCache;
import com.minedor.tvnet.activity.splash.initialdata.InitialData;
import com.minedor.tvnet.activity.splash.initialdata.InitialDataHandler;
import com.minedor.tvnet.activity.splash.initialdata.InitialDataTask;
import com.minedor.tvnet.activity.splash.relogin.ReloginTask;
import com.minedor.tvnet.activity.verification.VerifyResult;
import com.minedor.tvnet.application.FilmNetApplication;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher: renews a saved session, fetches the initial data, offers an update when the server
 * asks for one, then opens the home screen. Also where log-out and invalid sessions land.
 */
public class SplashActivityNew extends AppCompatActivity implements View.OnClickListener {

    private View progressBar;
    private View retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        progressBar = findViewById(R.id.splash_pb);
        retryButton = findViewById(R.id.splash_retry_bt);
        retryButton.setOnClickListener(this);
        start();
    }

    private void start() {
        // Resets the screen for a retry: the progress bar returns and the retry button hides until
        // the next failure.
        progressBar.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        if (UserSession.getInstance().isLoggedIn()) {
            relogin();
        } else {
            // A guest start may follow a log-out, so lists cached for the previous user are
            // dropped.
            MovieListCache.clearInstances();
            HomeListLoader.clearCache();
            loadInitialData();
        }
    }

    private void relogin() {
        ReloginTask task = ReloginTask.getInstance();
        task.setResultListener(new ResultListener<VerifyResult>() {
            @Override
            public void onError(Exception e) {
                // The saved key is no longer valid: go on as a guest. Other failures keep the
                // session and let the initial data request report them.
                if (e instanceof FilmNetException && ((FilmNetException) e).getErrorCode() == 401) {
                    UserSession.getInstance().clearSession(SplashActivityNew.this);
                    MovieListCache.clearInstances();
                    HomeListLoader.clearCache();
                }
                // Either way start-up continues; a failed renewal never stops the splash by
                // itself.
                loadInitialData();
            }

            @Override
            public void onSuccess(VerifyResult result) {
                // The renewed login result replaces the saved one before the initial data is
                // fetched.
                UserSession.getInstance().saveLogin(SplashActivityNew.this, result);
                loadInitialData();
            }
        });
        task.execute(new ArrayList<NameValuePair>());
    }

    private void loadInitialData() {
        InitialDataTask task = InitialDataTask.getInstance();
        task.setLoader(InitialDataHandler.getInstance());
        task.setResultListener(new ResultListener<InitialData>() {
            @Override
            public void onError(Exception e) {
                showError(e);
                progressBar.setVisibility(View.GONE);
                // Only this failure shows the retry button; relogin errors fall through to here.
                retryButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(InitialData data) {
                FilmNetApplication application = (FilmNetApplication) getApplication();
                application.applySplashData(data);
                application.setNeedsRefresh(false);
                // Type 2 is a forced update and 1 a recommended one; any other value, 0 included,
                // goes straight to the home screen.
                if (data.getUpdateType() == 1 || data.getUpdateType() == 2) {
                    showUpdateDialog(data.getUpdateType() == 2);
                } else {
                    openHome();
                }
            }
        });
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The version code is sent so the server can choose the update type; it is 0 if the
        // package lookup fails.
        params.add(new BasicNameValuePair("version", String.valueOf(getVersionCode())));
        task.execute(params);
    }

    private int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * A forced update leaves the app on cancel; a recommended one goes on to the home screen.
     */
    private void showUpdateDialog(final boolean force) {
        UpdateDialog dialog = new UpdateDialog(this, force, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.update_download_bt) {
                    // Opens the store listing for this package and leaves the splash, whether the
                    // update is forced or not.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    finish();
                } else if (force) {
                    finish();
                } else {
                    // Any other button on a recommended update skips it and goes home.
                    openHome();
                }
            }
        });
        // Not cancelable, so back and outside taps cannot skip a forced update; the buttons are
        // the only way out.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
        // finish keeps the splash out of the back stack.
        finish();
    }

    private void showError(Exception e) {
        if (e instanceof FilmNetException) {
            // A FilmNetException with an empty message shows no toast at all, while any other
            // exception shows the generic connection message.
            if (!TextUtils.isEmpty(((FilmNetException) e).getErrorMessage())) {
                Toast.makeText(this, ((FilmNetException) e).getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.connection_error_message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the retry button is registered with this listener.
        if (v.getId() == R.id.splash_retry_bt) {
            start();
        }
    }
}
