package com.minedor.tvnet.components.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Base of the image views whose height follows their width; subclasses set the ratio in
 * onMeasure.
 */
public class ScaledImageView extends ImageView {

	/**
	 * The three constructors let subclasses be built from code, from XML, or from XML with a
	 * style.
	 */
	public ScaledImageView(Context context) {
		super(context);
	}

	public ScaledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaledImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
