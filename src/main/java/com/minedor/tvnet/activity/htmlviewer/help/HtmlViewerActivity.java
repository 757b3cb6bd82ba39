/*
 * Shows an FAQ or privacy policy page rendered from HTML. The page type comes from the "TYPE"
 * intent extra, defaulting to FAQ, and it chooses the header title. refresh then runs the shared
 * HelpPageLoader for that type with this activity as its listener. onSuccess renders the returned
 * HTML into the scrolling text view, and onError reports the failure; both paths hide the loading
 * indicator.
 */
package com.minedor.tvnet.activity.htmlviewer.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.BaseActivity;


/**
 * Displays an HTML text page
 *
 */
public class HtmlViewerActivity extends BaseActivity implements ResultListener<String> {
    private static final String TAG = HtmlViewerActivity.class.getName();
    private int pageType;

    /**
     * pageType should be one of the HelpPageSource page constants, so that onCreate can pick a
     * title and the loader a service.
     */
    public static Intent createIntent(final Context context, final int pageType) {
        return new Intent(context, HtmlViewerActivity.class).
                putExtra("TYPE", pageType);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_activity);
        this.pageType=getIntent().getIntExtra("TYPE", HelpPageSource.PAGE_FAQ);
        TextView title = (TextView) findViewById(R.id.html_header);
        switch (pageType) {
            case HelpPageSource.PAGE_FAQ:
                title.setText(R.string.nav_Drawer_faq);
                break;
            case HelpPageSource.PAGE_PRIVACY_POLICY:
                title.setText(R.string.nav_drawer_privacy_policy);
                break;
        }

        refresh();
    }

    @Override
    protected String getScreenName() {
        return "Html Text Viewer";
    }

    @Override
    public void onError(Exception exception) {
        handleError(TAG, exception);
        hideLoading();
    }

    @Override
    public void onSuccess(String page) {
        showContent(page);
    }

    public void showContent(String page) {
        hideLoading();
        // The scroll view is made visible only once content has arrived.
        findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.html_text_viewer_tv)).setText(Html.fromHtml(page));
    }

    @Override
    public void refresh() {
        HelpPageLoader loader = HelpPageLoader.getInstance(pageType);
        // The loader instance is shared by every activity showing the same page type, so the
        // listener is set again on each refresh before execute.
        loader.setResultListener(this);
        loader.execute(null);
    }
}
