/*
 * Shows a contact mail link and a web page link taken from the application's constants, plus one
 * view that opens a configured address in an app that can view it.
 */
package com.minedor.tvnet.activity.setting.aboutus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.BaseActivity;
import com.minedor.tvnet.application.FilmNetApplication;

public class AboutUsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_activity);
        setTitle(R.string.about_us);
        initViews();

    }

    private void initViews() {
        TextView emailTextView = (TextView) findViewById(R.id.about_us_email_tv);
        String mail = ((FilmNetApplication) getApplication()).getAppConstants().getMagicVasEmail();
        // The same mailto pattern as the other about screen; the link only reacts to taps because
        // of the movement method set on the next line.
        emailTextView.setText(Html.fromHtml("<a href=\"mailto:" + mail + "\">" + getString(R.string.send_email_tv, mail) + "</a>"));
        emailTextView.setMovementMethod(LinkMovementMethod.getInstance());
        TextView webPageTextView = (TextView) findViewById(R.id.about_us_web_page_tv);
        String webPage = ((FilmNetApplication) getApplication()).getAppConstants().getMagicVasWebPage();
        // The URL serves as both the link target and its visible text.
        webPageTextView.setText(Html.fromHtml("<a href=\"" + webPage + "\">" + webPage + "</a>"));
        webPageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Registered with an anonymous listener because this activity does not implement
        // OnClickListener itself.
        findViewById(R.id.about_us_vira).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TextUtils.isEmpty is true for both null and an empty string, so either case
                // falls through to the fixed address in the else branch; the configured value is
                // read at tap time.
                if (!TextUtils.isEmpty(((FilmNetApplication) getApplication()).getAppConstants().getViraFgUrl())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(((FilmNetApplication) getApplication()).getAppConstants()
                            .getViraFgUrl()));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://company.example/"));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "AboutUs";
    }
}
