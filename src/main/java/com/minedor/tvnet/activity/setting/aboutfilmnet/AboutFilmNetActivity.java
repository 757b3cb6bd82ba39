/*
 * Shows contact details read from the application's constants. The mail address becomes a
 * clickable mailto link, and tapping the SMS line opens a messaging app addressed to the
 * configured number. A version label is built from a string resource plus a fixed suffix.
 */
package com.minedor.tvnet.activity.setting.aboutfilmnet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.BaseActivity;
import com.minedor.tvnet.application.FilmNetApplication;

public class AboutFilmNetActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_filmnet_activity);
        initViews();
        setTitle(R.string.about_film_net);
    }

    private void initViews() {
        TextView filmNetMail = (TextView) findViewById(R.id.about_filmnet_send_mail);
        String mail = ((FilmNetApplication) getApplication()).getAppConstants().getContactMail();
        // Html.fromHtml turns the anchor into a link span; the setMovementMethod call on the next
        // line is what makes that span respond to taps.
        filmNetMail.setText(Html.fromHtml("<a href=\"mailto:" + mail + "\">" + getString(R.string.send_email_tv, mail) + "</a>"));
        filmNetMail.setMovementMethod(LinkMovementMethod.getInstance());
        TextView filmNetSms = (TextView) findViewById(R.id.about_filmnet_sms);
        filmNetSms.setText(getString(R.string.send_sms_tv, ((FilmNetApplication) getApplication()).getAppConstants().getSmsNumber()));
        filmNetSms.setOnClickListener(this);
        TextView filmNetVersion = (TextView) findViewById(R.id.about_filmnet_version);
        filmNetVersion.setText(getString(R.string.filmnet_version_desc) + "1.0.16.b");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_filmnet_sms:
                // The number is read again at tap time rather than kept from initViews.
                Uri uri = Uri.parse("smsto:" + ((FilmNetApplication) getApplication()).getAppConstants().getSmsNumber());
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(smsIntent);
                break;
        }
    }


    @Override
    protected String getScreenName() {
        return "About FilmNet";
    }
}
