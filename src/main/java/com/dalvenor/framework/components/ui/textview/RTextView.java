/*
 * Text view that, when its XML font attribute names an asset file, takes that font through
 * FontLoader's cache at construction; setFont can also be called later with another file name.
 */
package com.dalvenor.framework.components.ui.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalvenor.framework.R;
import com.dalvenor.framework.font.FontLoader;

/**
 * Text view that can take a font from the font attribute in XML, like RButton.
 */
public class RTextView extends TextView {

    public RTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readFontAttribute(attrs);
    }

    private void readFontAttribute(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RTextView, 0, 0);
        String font = typedArray.getString(R.styleable.RTextView_font);
        // A missing or empty attribute keeps the theme's typeface.
        if (font != null && !"".equals(font)) {
            setFont(font);
        }
        typedArray.recycle();
    }

    public void setFont(String fileName) {
        // The font is not loaded in the layout editor, which then shows the default typeface.
        if (!isInEditMode()) {
            setTypeface(FontLoader.getTypeface(getContext().getAssets(), fileName), Typeface.NORMAL);
        }
    }
}
