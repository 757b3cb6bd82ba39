/*
 * Base activity with a helper that hides the window title, called before setContentView.
 */
package com.dalvenor.framework.components.activity;

import android.app.Activity;
import android.view.Window;

public abstract class BaseActivity extends Activity {

    public void requestNoTitle() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

}
