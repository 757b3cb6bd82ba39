/*
 * Lets the user rate a movie with a RatingBar. A user-made change disables the bar, sends movieId
 * and the whole-number rate through the shared RateLoader, and logs an Answers rating event. On
 * success the returned rating goes on the bar, a toast shows and the dialog dismisses; on error
 * the bar is re-enabled and the error shown. When the description is shown, cancellations are
 * counted in the "rate" preferences under rcc, and once that count exceeds 2 a checkbox appears
 * that stores shr as false. The dialog registers itself as its own dismiss and cancel listener and
 * forwards to caller-supplied listeners kept in fields.
 */
package com.minedor.tvnet.activity.movieinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.RatingEvent;
import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.ErrorDialog;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.activity.movieinfo.rating.RateFetcher;
import com.minedor.tvnet.activity.movieinfo.rating.RateLoader;
import com.minedor.tvnet.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RateMovieDialog extends ErrorDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener,
        CompoundButton.OnCheckedChangeListener, RatingBar.OnRatingBarChangeListener, ResultListener<Float> {

    private static final String TAG = RateMovieDialog.class.getName();
    private RatingBar ratingBar;
    /**
     * RateLoader is a single shared instance, and initView points it at this dialog, so the most
     * recently built dialog receives the results.
     */
    private RateLoader rateService = RateLoader.getInstance();
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;
    private MovieInfo movie;
    /**
     * Must be set before initView, which reads it; both constructors assign it first.
     */
    boolean showDescription = false;

    public RateMovieDialog(@NonNull Context context, @NonNull MovieInfo movie) {
        super(context);
        this.movie = movie;
        // Calls go to super because this class overrides both setters to store outside listeners;
        // the overrides would only store this dialog in the fields and never register it with
        // Dialog.
        super.setOnDismissListener(this);
        super.setOnCancelListener(this);
        showDescription = false;
        initView();
    }

    public RateMovieDialog(@NonNull Context context, @NonNull MovieInfo movie, boolean showDescription) {
        super(context);
        this.movie = movie;
        super.setOnDismissListener(this);
        super.setOnCancelListener(this);
        this.showDescription = showDescription;
        initView();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_movie_rate, null, false);
        ratingBar = (RatingBar) view.findViewById(R.id.movie_rate_dialog_rb);

        // Rebinding the loader and listener on every construction makes the shared RateLoader
        // report back to this dialog.
        rateService.setLoader(RateFetcher.getInstance());
        rateService.setResultListener(this);
        ratingBar.setOnRatingBarChangeListener(this);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.movie_rate_dialog_dont_show_chb);
        // The checkbox appears only once rcc exceeds 2, that is from the third recorded
        // cancellation onward.
        if (AppPrefs.getPreferences(getContext(), "rate", Context.MODE_PRIVATE).getInt("rcc", 0) > 2) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnCheckedChangeListener(this);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        if (showDescription)
            view.findViewById(R.id.movie_rate_dialog_desc_tv).setVisibility(View.VISIBLE);
        setView(view);
    }

    @Override
    public void onError(Exception e) {
        // Re-enabling lets the user try again after submitRating locked the bar.
        ratingBar.setEnabled(true);
        showError(TAG, e);
    }

    @Override
    public void onSuccess(Float result) {
        ratingBar.setEnabled(true);
        // The bar shows the value the server returned rather than the one the user picked.
        ratingBar.setRating(result);
        Toast.makeText(getContext(), getContext().getString(R.string.rate_done_message), Toast.LENGTH_SHORT).show();
        dismiss();
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Ratings below 1 snap back to 1; setRating fires this listener again with fromUser false,
        // so no second submit happens, and a pick of 0.5 is sent as 1.
        if (rating < 1) {
            ratingBar.setRating(1);
        }
        if (fromUser) {
            ratingBar.setEnabled(false);
            Toast.makeText(getContext(), R.string.submitting_rate, Toast.LENGTH_SHORT).show();
            submitRating();
            // Logged right after submitting, not after the server answers; getRating is cast to
            // int, so 3.5 is logged as 3.
            Answers.getInstance()
                    .logRating(new RatingEvent()
                            .putContentName(movie.getTitle())
                            .putContentId(String.valueOf(movie.getId()))
                            .putRating((int) ratingBar.getRating())
                            .putContentType(movie.getType()));
        }
    }

    public void submitRating() {
        ratingBar.setEnabled(false);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("movieId", String.valueOf(movie.getId())));
        // The float rating is truncated, so 4.5 stars are sent as 4.
        params.add(new BasicNameValuePair("rate", String.valueOf((int) ratingBar.getRating())));
        // The outcome comes back through onSuccess or onError on this dialog, the listener set in
        // initView.
        rateService.execute(params);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the listener on stop keeps a late response from reaching this dialog after it
        // has left the screen.
        if (rateService != null) {
            rateService.setResultListener(null);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only cancellations of the description variant count toward rcc; e.g. rcc 2 becomes 3
        // here, which makes the checkbox appear the next time.
        if (showDescription) {
            SharedPreferences rate = AppPrefs.getPreferences(getContext(), "rate", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = rate.edit();
            edit.putInt("rcc", rate.getInt("rcc", 0) + 1);
            edit.apply();
        }
        if (cancelListener != null)
            cancelListener.onCancel(dialog);
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking writes nothing, so shr stays false once it has been set.
        if (isChecked)
            AppPrefs.getPreferences(getContext(), "rate", Context.MODE_PRIVATE).edit().putBoolean("shr", false).apply();
    }

}
