/*
 * An AppCompat button that can take a font from the custom font attribute or from setFont, loaded
 * from assets through FontLoader. On versions below KitKat it passes changed text through
 * TextUtil.convert before the base callback sees it.
 */
package com.dalvenor.framework.components.ui.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.dalvenor.framework.R;
import com.dalvenor.framework.font.FontLoader;
import com.dalvenor.framework.util.text.TextUtil;

public class RButton extends AppCompatButton {
    public RButton(Context context) {
        super(context);
    }

    public RButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // R.attr.rButtonStyle is used as the default style attribute, so a theme can supply the
        // font; the one-argument constructor reads no font at all.
        readFontAttribute(attrs, R.attr.rButtonStyle);
    }

    public RButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readFontAttribute(attrs, defStyleAttr);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            super.onTextChanged(TextUtil.convert(text.toString()), start, lengthBefore, lengthAfter);
        } else {
            super.onTextChanged(text, start, lengthBefore, lengthAfter);
        }
    }

    private void readFontAttribute(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RButton, defStyle, 0);
        String font = typedArray.getString(R.styleable.RButton_font);
        // A missing or empty font attribute leaves the default typeface in place.
        if (font != null && !"".equals(font)) {
            setFont(font);
        }
        typedArray.recycle();
    }

    public void setFont(String fileName) {
        // Font loading is skipped in the layout editor preview.
        if (!isInEditMode()) {
            setTypeface(FontLoader.getTypeface(getContext().getAssets(), fileName), Typeface.NORMAL);
        }
    }
}
