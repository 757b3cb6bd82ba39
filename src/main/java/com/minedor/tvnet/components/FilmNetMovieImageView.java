/*
 * Image view that measures its height as 1.4 times the width the parent allows, given as an exact
 * size, so the height spec it was handed is ignored.
 */
package com.minedor.tvnet.components;

import android.content.Context;
import android.util.AttributeSet;

import com.minedor.tvnet.components.image.ScaledImageView;

public class FilmNetMovieImageView extends ScaledImageView {

	public FilmNetMovieImageView(Context context) {
		super(context);
	}

	public FilmNetMovieImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilmNetMovieImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The cast truncates, so a width of 301 px gives 421.4 and a height of 421 px.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * 1.4F), MeasureSpec.EXACTLY));
	}

}
