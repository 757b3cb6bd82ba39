/*
 * Gives dialog subclasses the same error feedback as the fragment base, built on the dialog's own
 * context. showError logs every exception and toasts a FilmNetException's own message unless its
 * code is 401 or the message is empty. Any other exception gets the generic connection error
 * toast. A 401 shows nothing and, unlike the fragment version, leaves the session alone.
 */
package com.minedor.tvnet.activity.master;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.widget.Toast;

import com.dalvenor.framework.font.FontLoader;
import com.dalvenor.framework.util.text.TextUtil;
import com.dalvenor.framework.components.ui.spannable.RTypefaceSpan;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.R;

/**
 * Helper abstract Alert Dialog box child, Reusable Common methods among all DialogBox sub-classes
 *
 */

public abstract class ErrorDialog extends AlertDialog {

    protected ErrorDialog(Context context) {
        super(context);
    }

    protected void showError(final String tag, final Exception e) {
        Log.d(tag, e.getMessage(), e);
        if (e instanceof FilmNetException) {
            if (((FilmNetException)e).getErrorCode() != 401 && !TextUtils.isEmpty(((FilmNetException)e).getErrorMessage()))
                Toast.makeText(getContext(),
                        createStyledText(((FilmNetException)e).getErrorMessage(), R.dimen.general_text_size_normal),
                        Toast.LENGTH_LONG)
                        .show();
        } else {
            Toast.makeText(getContext(),
                    createStyledText(getContext().getResources().getString(R.string.connection_error_message),
                            R.dimen.general_text_size_normal),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * The dimension id and span range behave as in the fragment version: spans cover 0 up to the
     * normalized text's length but are set on the raw input.
     */
    public SpannableString createStyledText(String input, int textSize) {
        String titleUnSpanned = TextUtil.normalize(input);
        SpannableString ss = new SpannableString(input);
        ss.setSpan(new RTypefaceSpan(FontLoader.getTypeface(getContext().getAssets(), "byekan.ttf")),
                0, titleUnSpanned.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(textSize)),
                0, titleUnSpanned.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
}
