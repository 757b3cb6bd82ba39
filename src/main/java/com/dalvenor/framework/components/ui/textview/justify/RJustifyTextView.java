/*
 * Text view that aligns the given styled text to the right or left edge and, on Android 8.0 and
 * later, stretches the gaps between words so full lines reach both edges.
 */
package com.dalvenor.framework.components.ui.textview.justify;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;

import com.dalvenor.framework.components.ui.textview.RTextView;

/**
 * Text view that shows text justified to both edges, starting from the right for right-to-left
 * text.
 */
public class RJustifyTextView extends RTextView {

    public RJustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setJustifiedText(Spanned text, boolean rightToLeft) {
        setGravity((rightToLeft ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
        // Older versions have no justification mode, so the text there is only aligned to one
        // edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
        setText(text);
    }
}
