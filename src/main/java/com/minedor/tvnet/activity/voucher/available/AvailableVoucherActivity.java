/*
 * onCreate reads the optional movie from the intent and calls refresh. refresh builds the ids
 * filter, shows loading and runs the shared AvailableVoucherTask with AvailableVoucherHandler as
 * its loader. The result arrives in onSuccess, which toggles the empty text and sets a fresh
 * VoucherAdapter; onError hides loading and passes the error to handleError. Each row's buy button
 * carries its voucher as a tag and calls back onClick, which starts the wallet purchase. Once a
 * payment completes, the list is refreshed.
 */
package com.minedor.tvnet.activity.voucher.available;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.framework.components.data.async.ResultListener;
import com.dalvenor.framework.components.image.loader.PausableImageLoader;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.BasePaymentActivity;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.activity.payment.VoucherPurchaseHelper;
import com.minedor.tvnet.activity.voucher.Voucher;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the vouchers that unlock the given movie or package (the ids in its voucherIdList), or
 * every voucher on sale when opened without one, and buys the chosen voucher from the wallet.
 */
public class AvailableVoucherActivity extends BasePaymentActivity implements ResultListener<List<Voucher>>, View.OnClickListener {

    private static final String TAG = AvailableVoucherActivity.class.getName();
    /**
     * Prefixing the class name keeps this extra key from clashing with other screens' extras.
     */
    private static final String EXTRA_MOVIE = TAG + "_MOVIE";

    private MovieInfo movie;
    private ListView voucherList;
    /**
     * The singleton is shared by every caller, so the loader and listener are set again before
     * each run.
     */
    private AvailableVoucherTask task = AvailableVoucherTask.getInstance();

    public static Intent newIntent(Context context, MovieInfo movie) {
        return new Intent(context, AvailableVoucherActivity.class).putExtra(EXTRA_MOVIE, movie);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.available_voucher_activity);
        setTitle(R.string.nav_drawer_voucher_list);
        // Null when the intent has no movie extra; refresh then sends no filter and every voucher
        // on sale is listed.
        movie = (MovieInfo) getIntent().getSerializableExtra(EXTRA_MOVIE);
        voucherList = (ListView) findViewById(R.id.available_voucher_lv);
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The task is shared, so this screen takes its listener back when it returns.
        task.setResultListener(this);
    }

    @Override
    public void refresh() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Example: voucherIdList [3, 7] gives ids "3,7". A non-null but empty list still sends
        // ids, with an empty value.
        if (movie != null && movie.getVoucherIdList() != null) {
            List<String> ids = new ArrayList<String>();
            for (int id : movie.getVoucherIdList()) {
                ids.add(String.valueOf(id));
            }
            params.add(new BasicNameValuePair("ids", TextUtils.join(",", ids)));
        }
        showLoading();
        // The singleton starts with no loader, so it is set before execute.
        task.setLoader(AvailableVoucherHandler.getInstance());
        task.setResultListener(this);
        task.execute(params);
    }

    @Override
    public void onPaymentComplete() {
        // Reloading after a purchase makes the rows show the server's new availability.
        refresh();
    }

    @Override
    protected String getScreenName() {
        return "Available Vouchers";
    }

    @Override
    public void onError(Exception e) {
        hideLoading();
        handleError(TAG, e);
    }

    @Override
    public void onSuccess(List<Voucher> vouchers) {
        hideLoading();
        // vouchers must not be null here; an empty list shows the empty text above an empty list.
        findViewById(R.id.available_voucher_empty_tv).setVisibility(vouchers.isEmpty() ? View.VISIBLE : View.GONE);
        voucherList.setAdapter(new VoucherAdapter(vouchers));
    }

    @Override
    public void onClick(View v) {
        // The voucher comes from the button's tag set in getView; 1 is the wallet payment type.
        new VoucherPurchaseHelper().startVoucherPurchase(this, (Voucher) v.getTag(), 1);
    }

    private class VoucherAdapter extends BaseAdapter {

        private final List<Voucher> vouchers;

        VoucherAdapter(List<Voucher> vouchers) {
            this.vouchers = vouchers;
        }

        @Override
        public int getCount() {
            return vouchers.size();
        }

        @Override
        public Voucher getItem(int position) {
            return vouchers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the voucher ids.
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row still shows the previous voucher, so every field below, including the
            // image and button visibility, is set on each call.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.available_voucher_row, parent, false);
            Voucher voucher = getItem(position);
            ((TextView) row.findViewById(R.id.available_voucher_name_tv)).setText(voucher.getName());
            ((TextView) row.findViewById(R.id.available_voucher_description_tv)).setText(voucher.getDescription());
            // Prices are in rials and shown in tomans.
            ((TextView) row.findViewById(R.id.available_voucher_price_tv)).setText(voucher.getPrice() / 10 + " " + getString(R.string.tomans));
            ImageView image = (ImageView) row.findViewById(R.id.available_voucher_iv);
            if (voucher.getImage() != null && !TextUtils.isEmpty(voucher.getImage().getUrl())) {
                image.setVisibility(View.VISIBLE);
                // The image is requested at the screen's width in pixels.
                PausableImageLoader.getInstance().displayImage(voucher.getImage().getUrlWithWidth(getResources().getDisplayMetrics().widthPixels), image);
            } else {
                image.setVisibility(View.GONE);
            }
            View buyButton = row.findViewById(R.id.available_voucher_buy_bt);
            // The tag is how onClick learns which voucher was tapped; one listener serves every
            // row.
            buyButton.setTag(voucher);
            buyButton.setOnClickListener(AvailableVoucherActivity.this);
            // Only vouchers on sale that the wallet can pay for can be bought here.
            buyButton.setVisibility(voucher.isAvailable() && voucher.isWalletPayable() ? View.VISIBLE : View.GONE);
            return row;
        }
    }
}
