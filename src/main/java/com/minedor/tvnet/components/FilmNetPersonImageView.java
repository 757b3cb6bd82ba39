/*
 * Image view that measures its height as 1.62 times the width the parent allows, given as an exact
 * size, so the height spec it was handed is ignored.
 */
package com.minedor.tvnet.components;

import android.content.Context;
import android.util.AttributeSet;

import com.minedor.tvnet.components.image.ScaledImageView;

public class FilmNetPersonImageView extends ScaledImageView {

	public FilmNetPersonImageView(Context context) {
		super(context);
	}

	public FilmNetPersonImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilmNetPersonImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, a width of 200 px gives a height of 324 px; any fraction is truncated.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * 1.62F), MeasureSpec.EXACTLY));
	}

}
