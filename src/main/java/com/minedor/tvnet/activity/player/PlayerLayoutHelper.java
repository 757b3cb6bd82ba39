package com.minedor.tvnet.activity.player;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lays a player screen out over the whole display. hiddenBars is a mask of the system bars to hide
 * (1 status bar, 2 navigation bar); immersiveMode 1 keeps them hidden until the user swipes them
 * in, 2 shows them only for a moment (sticky), 0 neither. apply() may run before super.onCreate,
 * when only the window flag can be set; the system UI flags follow once the decor view exists, e.g.
 * from onWindowFocusChanged.
 */
public class PlayerLayoutHelper {
    private final Activity activity;
    private final int hiddenBars;
    private final int immersiveMode;

    public PlayerLayoutHelper(Activity activity, int hiddenBars, int immersiveMode) {
        this.activity = activity;
        this.hiddenBars = hiddenBars;
        this.immersiveMode = immersiveMode;
    }

    /**
     * Can be called repeatedly; each call replaces the system UI flags with the full set.
     */
    public void apply() {
        Window window = activity.getWindow();
        if ((hiddenBars & 1) != 0) {
            // The window flag needs no decor view, so it is set even when apply() runs before
            // super.onCreate.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // peekDecorView does not create the decor view; until one exists, apply() ends here.
        View decorView = window.peekDecorView();
        if (decorView == null) {
            return;
        }
        // LAYOUT_STABLE and the LAYOUT_ flags lay the content out under the bars, so it does not
        // resize when they hide or show.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if ((hiddenBars & 1) != 0) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if ((hiddenBars & 2) != 0) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        // Any other immersiveMode, 0 included, adds no immersive flag, and a touch brings the
        // hidden navigation bar back.
        if (immersiveMode == 1) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else if (immersiveMode == 2) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
