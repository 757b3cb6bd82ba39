/*
 * Keeps the screen width and a grid cell width in pixels for later static reads; both stay 0 until
 * initGridWidth is called.
 */
package com.minedor.tvnet.components;

import android.content.Context;

import com.minedor.tvnet.R;

public class ScreenUtils {

    private static int gridWidth = 0;
    private static int screenWidth = 0;

    public static void initGridWidth(Context context) {
        int margin = context.getResources().getDimensionPixelSize(R.dimen.general_margin_normal);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Three columns share the width left after three margins, using integer division: a 1080
        // px screen with a 16 px margin gives (1080 - 48) / 3 = 344.
        gridWidth = (context.getResources().getDisplayMetrics().widthPixels - (3 * margin)) / 3;
    }

    public static int getGridItemWidth() {
        return gridWidth;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

}
