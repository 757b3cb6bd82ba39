/*
 * Binds each of the user's vouchers from the shared page cache to a list row showing its image,
 * name, price, description and expiry date, plus any pay button it offers. Rows are recycled
 * through a ViewHolder kept under a view tag. Each pay button's tag holds the voucher itself, so
 * the click listener supplied by the list activity can tell which voucher was pressed. Loading and
 * paging come from LoadableAdapter and the cache passed to the constructor.
 */
package com.minedor.tvnet.activity.voucher.uservoucher;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.framework.components.cache.PageCache;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.components.image.loader.PausableImageLoader;
import com.dalvenor.framework.components.list.adapter.LoadableAdapter;
import com.dalvenor.framework.util.date.DatePickerValue;
import com.minedor.tvnet.R;

import java.util.Calendar;
import java.util.TimeZone;

public class UserVoucherAdapter extends LoadableAdapter<UserVoucher> {

    private static final String TAG = UserVoucherAdapter.class.getSimpleName();
    private View.OnClickListener clickListener;


    @Override
    public Object getItem(int position) {
        // Returns null when the position can't be read; see getVoucherAt.
        return getVoucherAt(position);
    }

    /**
     * Holds the row's child views so that a recycled row skips findViewById.
     */
    private static class ViewHolder {
        ImageView image;
        TextView nameText;
        TextView descriptionText;
        TextView remainingTimeText;
        TextView priceText;
        View shetabPayButton;
        View mtPayButton;
        View walletPayButton;
    }

    public UserVoucherAdapter(PageCache<UserVoucher> cache, ErrorListener errorListener,View.OnClickListener clickListener) {
        super(cache, errorListener);
        this.clickListener=clickListener;
    }

    @Override
    protected void onLoadStart() {

    }

    @Override
    protected void onLoadFinished() {

    }

    public UserVoucher getVoucherAt(int position) {
        UserVoucher voucher = null;

        try {
            // Any failure, such as a position past the loaded data or an item of another type,
            // yields null instead of an exception.
            voucher = (UserVoucher) getDataSource().getItem(position);
        } catch (Exception ex) {
            //ignore
        }

        return voucher;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        try {
            UserVoucher userVoucher = getVoucherAt(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_voucher_row, null);
                holder = new ViewHolder();

                holder.image = (ImageView) convertView.findViewById(R.id.user_voucher_iv);
                holder.nameText = (TextView) convertView.findViewById(R.id.user_voucher_name_tv);
                holder.descriptionText = (TextView) convertView.findViewById(R.id.user_voucher_description_tv);
                holder.remainingTimeText = (TextView) convertView.findViewById(R.id.user_voucher_ramaining_time_tv);
                holder.priceText = (TextView) convertView.findViewById(R.id.user_voucher_price_tv);
                holder.shetabPayButton = convertView.findViewById(R.id.user_voucher_shetab_pay_bt);
                holder.mtPayButton = convertView.findViewById(R.id.user_voucher_mt_pay_bt);
                holder.walletPayButton = convertView.findViewById(R.id.user_voucher_wallet_pay_bt);

                // Stored under R.id.holder_tag, where the else branch reads it back for recycled
                // rows.
                convertView.setTag(R.id.holder_tag, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.holder_tag);
            }

            // When there is no voucher for this position, the row is returned as inflated or
            // recycled, without rebinding.
            if (userVoucher == null) {
                return convertView;
            }

            if (userVoucher.getVoucher().getImage() != null && !TextUtils.isEmpty(userVoucher.getVoucher().getImage().getUrl())) {
                holder.image.setVisibility(View.VISIBLE);
                // The image is requested at screen width, with its height scaled by
                // getScaledHeight for that width.
                int width = parent.getContext().getResources().getDisplayMetrics().widthPixels;
                PausableImageLoader.getInstance().displayImage(userVoucher.getVoucher().getImage().getSizedUrl(width, userVoucher.getVoucher().getImage().getScaledHeight(width)), holder.image);
            } else {
                holder.image.setVisibility(View.GONE);
            }

            holder.nameText.setText(userVoucher.getVoucher().getName());
            // The voucher's price is divided by ten and followed by the tomans string, after a
            // fixed label.
            holder.priceText.setText("قیمت : "+ userVoucher.getVoucher().getPrice() / 10 + parent.getContext().getString(R.string.tomans));

            if (!TextUtils.isEmpty(userVoucher.getVoucher().getDescription())) {
                holder.descriptionText.setVisibility(View.VISIBLE);
                holder.descriptionText.setText(userVoucher.getVoucher().getDescription());
            } else {
                holder.descriptionText.setVisibility(View.GONE);
            }

            // The expiry timestamp is read as UTC milliseconds and formatted through
            // DatePickerValue.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTimeInMillis(userVoucher.getExpirationDate());
            DatePickerValue persianDate = new DatePickerValue(calendar);

            // Each pay button carries the Voucher itself, and UserVoucherListActivity.onClick
            // casts the tag back to pick the voucher.
            holder.shetabPayButton.setTag(userVoucher.getVoucher());
            holder.walletPayButton.setTag(userVoucher.getVoucher());
            holder.mtPayButton.setTag(userVoucher.getVoucher());

            holder.remainingTimeText.setText("زمان پایان: " + persianDate.getFormattedDate());

            // Only an available, wallet-payable voucher shows a button, the wallet one, and only
            // that button gets the click listener. The other two buttons are hidden in both
            // branches.
            if (userVoucher.getVoucher().isAvailable() && userVoucher.getVoucher().isWalletPayable()) {
                holder.walletPayButton.setVisibility(View.VISIBLE);
                holder.walletPayButton.setOnClickListener(clickListener);
                holder.shetabPayButton.setVisibility(View.GONE);
                holder.mtPayButton.setVisibility(View.GONE);
            } else {
                holder.walletPayButton.setVisibility(View.GONE);
                holder.shetabPayButton.setVisibility(View.GONE);
                holder.mtPayButton.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // Binding errors are logged, and the row is returned as far as it was filled.
            Log.i(TAG, ex.getMessage(), ex);
        }
        return convertView;
    }
}
