/*
 * Extends the stock media controller with one extra image button, placed at the end of the
 * controller's first row of buttons. Clicks on that button go to an optional listener. On systems
 * older than API 18, show() also uses reflection to reach into the controller's private window
 * fields and move the popup so that it spans the anchor's width and its bottom edge lines up with
 * the anchor's bottom edge.
 */
package com.minedor.tvnet.components.videoplayer.home;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;

import com.minedor.tvnet.R;

import java.lang.reflect.Field;

/**
 * 这个类用来在MediaController的最右边添加一个button控件
 */
public class MoreButtonController extends MediaController {
	private static final String TAG = MoreButtonController.class.getName();
	Context context;
	/**
	 * Read at click time, so it can be set before or after the anchor; while null, clicks are
	 * ignored.
	 */
	private MoreClickListener listener;

	public MoreButtonController(Context context) {
		super(context);
		this.context = context;
	}

	public void setListener(MoreClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void setAnchorView(View view) {
		// view就是我们依附的view
		if (view != null) {
			// The parent call builds the controller's child views, and the child lookups below
			// depend on it having run first.
			super.setAnchorView(view);
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			frameParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			// Inflated with no parent, so the row's LinearLayout defaults decide the button's size
			// and placement.
			ImageButton moreButton = (ImageButton) LayoutInflater.from(context)
					.inflate(R.layout.media_controller_more_bt, null);

			moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onMoreClick(v);
					}
				}
			});
			// Assumes the controller's first child is a LinearLayout whose first child is the
			// button row; another layout would throw a ClassCastException here.
			LinearLayout controllerLayout = (LinearLayout) this.getChildAt(0);
			LinearLayout buttonRow = (LinearLayout) controllerLayout.getChildAt(0);
			// Appended after the existing buttons, so it shows up last in the row.
			buttonRow.addView(moreButton);
		}
	}

	@Override
	public void show(int timeout) {
		// The parent shows the popup window first, so the reflective update below repositions a
		// window that is already added.
		super.show(timeout);
		// 旧版本系统上通过反射把控制栏贴到anchor的底部
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			try {
				Field fAnchor = MediaController.class
						.getDeclaredField("mAnchor");
				fAnchor.setAccessible(true);
				View mAnchor = (View) fAnchor.get(this);

				Field fDecor = MediaController.class.getDeclaredField("mDecor");
				fDecor.setAccessible(true);
				View mDecor = (View) fDecor.get(this);

				Field fLayoutParams = MediaController.class
						.getDeclaredField("mDecorLayoutParams");
				fLayoutParams.setAccessible(true);
				WindowManager.LayoutParams mDecorLayoutParams = (WindowManager.LayoutParams) fLayoutParams
						.get(this);

				Field fManager = MediaController.class
						.getDeclaredField("mWindowManager");
				fManager.setAccessible(true);
				WindowManager mWindowManager = (WindowManager) fManager
						.get(this);

				int[] location = new int[2];
				mAnchor.getLocationOnScreen(location);

				// The decor is measured against the anchor's size with AT_MOST limits, so its
				// measured height is known before the y offset is computed.
				mDecor.measure(MeasureSpec.makeMeasureSpec(mAnchor.getWidth(),
						MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(
						mAnchor.getHeight(), MeasureSpec.AT_MOST));

				mDecor.setPadding(0, 0, 0, 0);
				mDecorLayoutParams.verticalMargin = 0;
				mDecorLayoutParams.horizontalMargin = 0;
				mDecorLayoutParams.width = mAnchor.getWidth();
				mDecorLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				mDecorLayoutParams.x = location[0];
				// For example, an anchor at y=100 with height 400 and a decor measuring 80 gives
				// y=420, so the decor's bottom sits at 500, the anchor's bottom.
				mDecorLayoutParams.y = location[1] + mAnchor.getHeight()
						- mDecor.getMeasuredHeight();
				mWindowManager.updateViewLayout(mDecor, mDecorLayoutParams);
			} catch (Exception e) {
				// Any failure, such as a missing field or a null value, is only logged, and the
				// position the parent chose stays in place.
				Log.i(TAG, e.getMessage(), e);
			}
		}
	}
	/**
	 * 更多按钮的点击回调
	 */
	public static interface MoreClickListener {
		/**
		 * anchor is the clicked button itself.
		 */
		public void onMoreClick(View anchor);
	}
}
