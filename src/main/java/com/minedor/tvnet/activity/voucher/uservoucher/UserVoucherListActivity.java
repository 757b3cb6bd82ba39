/*
 * Shows the user's vouchers as a paged list and starts a purchase when a row's pay button is
 * pressed. setUpList wires the shared loader into the shared cache, clears the cache and builds
 * the adapter. Scrolling to the end asks for another page while the loader's total says more
 * exist. onLoadComplete swaps between the list and the empty message, and a finished payment
 * reloads the list.
 */
package com.minedor.tvnet.activity.voucher.uservoucher;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalvenor.framework.components.data.async.ResultListener;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.components.list.adapter.OnLoadListener;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.account.UserSession;
import com.minedor.tvnet.activity.master.BasePaymentActivity;
import com.minedor.tvnet.activity.payment.VoucherPurchaseHelper;
import com.minedor.tvnet.activity.voucher.Voucher;
import com.minedor.tvnet.network.UrlBuilder;

public class UserVoucherListActivity extends BasePaymentActivity implements View.OnClickListener, AbsListView.OnScrollListener, OnLoadListener, ErrorListener,ResultListener<Boolean> {

    private static final String TAG = UserVoucherListActivity.class.getName();
    private ListView voucherList;
    private UserVoucherCache cache;
    private UserVoucherLoader loader;
    private UserVoucherAdapter adapter;
    private ProgressBar bottomProgress;

    public UserVoucherListActivity()
    {
        // Both are process-wide singletons, so state such as the loader's total count persists
        // across screen instances.
        cache = UserVoucherCache.getInstance();
        loader = UserVoucherLoader.getInstance();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_voucher_activity);
        setUpList();
    }

    private void setUpList() {
        final ProgressBar barProgress = (ProgressBar) findViewById(R.id.user_voucher_loading_pb);
        bottomProgress = (ProgressBar) findViewById(R.id.user_voucher_bottom_pb);
        voucherList = (ListView) findViewById(R.id.user_voucher_gv);

        cache.setDataSource(loader);
        cache.clear();
        adapter = new UserVoucherAdapter(cache, UserVoucherListActivity.this,this);
        adapter.setLoadListener(UserVoucherListActivity.this);

        voucherList.setAdapter(adapter);

        voucherList.setOnScrollListener(UserVoucherListActivity.this);

        // An empty cache triggers a full reload with the centre progress bar; otherwise that bar
        // is hidden and the cached rows show.
        if (cache.size() == 0) {
            adapter.reloadWithBar(barProgress);
        } else {
            barProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getScreenName() {
        return "User Voucher Info";
    }


    @Override
    public void onError(Exception e) {
        handleError(TAG,e);
    }

    @Override
    public void onSuccess(Boolean result) {

    }

    @Override
    public void onLoadComplete(Adapter adapter, boolean success) {

        // The success flag isn't consulted; only the row count decides between the empty message
        // and the list.
        if (adapter.getCount() == 0) {
            findViewById(R.id.user_voucher_empty_tv).setVisibility(View.VISIBLE);
            voucherList.setVisibility(View.GONE);
        } else {
            findViewById(R.id.user_voucher_empty_tv).setVisibility(View.GONE);
            voucherList.setVisibility(View.VISIBLE);
        }
        hideLoading();

    }

    @Override
    public void onPaymentComplete() {
        if (adapter != null) {
            // loadingView comes from the base activity, and the list stays INVISIBLE until
            // onLoadComplete shows it again.
            adapter.reloadWithBar(loadingView);
        }
        voucherList.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (cache != null) {
            // The load listener is detached while stopped and restored in onResume, so load
            // results don't update a stopped screen.
            adapter.setLoadListener(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cache != null) {
            adapter.setLoadListener(UserVoucherListActivity.this);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            // Loads another page once the last row is visible and either fewer rows are shown than
            // the server's total or no total is known yet (0). For example, first 50, visible 10
            // and total 60 with a server count of 75 loads more; with a count of 60 it stops.
            if (totalItemCount != 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount && (adapter.getCount() < loader.getTotalCount() || loader.getTotalCount() == 0)) {
                adapter.loadMore(bottomProgress);
            }
        } catch (Exception e) {
            // If the check throws, another page is requested anyway.
            adapter.loadMore(bottomProgress);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_voucher_shetab_pay_bt:

                // Opens a VIEW intent for a URL carrying the URL-encoded session token and the
                // tagged voucher's id as query parameters.
                String url = UrlBuilder.getBuyVoucherShetabUrl() + "?key=" + Uri.encode(UserSession.getInstance().getToken()) + "&VoucherId=" + ((Voucher) view.getTag()).getId();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                break;

            case R.id.user_voucher_mt_pay_bt:

                VoucherPurchaseHelper helper = new VoucherPurchaseHelper();
                // The other two options hand the tagged Voucher to VoucherPurchaseHelper and
                // differ only in the numeric last argument.
                helper.startVoucherPurchase(UserVoucherListActivity.this, (Voucher) view.getTag(), -2);
                break;

            case R.id.user_voucher_wallet_pay_bt:
                helper = new VoucherPurchaseHelper();
                helper.startVoucherPurchase(UserVoucherListActivity.this, (Voucher) view.getTag(), 1);
                break;
        }
    }


}
