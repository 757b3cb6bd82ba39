/*
 * Shows the ethical charter screen. The layout is inflated, then a string resource holding HTML
 * markup is turned into styled text and handed to a justifying text view.
 */
package com.minedor.tvnet.activity.setting.ethicalcharter;

import android.os.Bundle;
import android.text.Html;

import com.dalvenor.framework.components.ui.textview.justify.RJustifyTextView;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.BaseActivity;

public class EthicalCharterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ethichal_charter_activity);
        RJustifyTextView agreementTv = (RJustifyTextView) findViewById(R.id.agreement_tv);
        // Html.fromHtml turns the tags in the resource into spans, so the view gets formatted text
        // rather than raw markup.
        agreementTv.setJustifiedText(Html.fromHtml(getResources().getString(R.string.ethical_charter_text)),true);
    }

    @Override
    protected String getScreenName() {
        return "Ethical Charter";
    }
}
