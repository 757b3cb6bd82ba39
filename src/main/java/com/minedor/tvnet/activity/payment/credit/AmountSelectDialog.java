/*
 * Dialog fragment that shows a grid of purchasable amounts taken from the application's Bazaar SKU
 * list, with an optional header for the current credit and item price. newInstance stores the
 * values in the arguments Bundle, and onCreateView reads them back, where -1 means a value is
 * absent. Tapping an amount closes the dialog and passes the amount string to the hosting
 * activity. onAttach requires that activity to implement AmountSelectListener.
 */
package com.minedor.tvnet.activity.payment.credit;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.minedor.tvnet.R;
import com.minedor.tvnet.application.FilmNetApplication;

public class AmountSelectDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    private static final String CREDIT_KEY = "CREDIT_KEY";
    private static final String ITEM_PRICE_KEY = "ITEM_PRICE_KEY";
    private View view;
    private int credit;
    private int itemPrice;

    /**
     * The values go into the arguments Bundle rather than fields, so they survive when the
     * framework recreates the fragment.
     */
    public static AmountSelectDialog newInstance(int credit, int price) {
        AmountSelectDialog dialog = new AmountSelectDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(CREDIT_KEY, credit);
        bundle.putInt(ITEM_PRICE_KEY, price);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Passing -1 for both values hides the credit header and credit text.
     */
    public static AmountSelectDialog newDefaultInstance() {
        return newInstance(-1, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature must be requested before inflation, or Android throws once content is
        // set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.bazaar_payment_select_dialog, container, false);
        // A missing key also falls back to -1, which hides the header.
        credit = getArguments().getInt(CREDIT_KEY, -1);
        itemPrice = getArguments().getInt(ITEM_PRICE_KEY, -1);
        setupViews();
        return view;
    }

    private void setupViews() {
        // The three cases are: no credit hides the header, credit with a price shows both, and
        // credit alone shows only the credit. Values are integer-divided by 10, so a credit of
        // 25000 is shown as 2500.
        if (credit == -1) {
            view.findViewById(R.id.bazaar_payment_select_header_tv).setVisibility(View.GONE);
            view.findViewById(R.id.bazaar_payment_select_credit_tv).setVisibility(View.GONE);
        } else if (itemPrice != -1) {
            ((TextView) view.findViewById(R.id.bazaar_payment_select_credit_tv))
                    .setText(getString(R.string.payment_credit_and_price_holder, credit / 10, itemPrice / 10));
        } else {
            ((TextView) view.findViewById(R.id.bazaar_payment_select_credit_tv))
                    .setText(getString(R.string.payment_credit_tv_holder, credit / 10));
        }
        GridView gridView = (GridView) view.findViewById(R.id.bazaar_payment_select_list_view);
        // The grid items are the raw SKU strings. The adapter formats them, and getItemAtPosition
        // returns them unchanged.
        gridView.setAdapter(new PaymentAmountAdapter(((FilmNetApplication) getActivity().getApplication()).getBazaarSkuList()));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The amount is the adapter's String item at this position, so the cast below matches
        // PaymentAmountAdapter.getItem.
        dismiss();
        listener.onAmountSelected((String) parent.getItemAtPosition(position));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast when the host cannot receive the selected amount.
        if (!(activity instanceof AmountSelectListener)) {
            throw new ClassCastException(activity.toString() + " must implement " + AmountSelectListener.class.getSimpleName());
        }
        listener = (AmountSelectListener) activity;
    }

    /**
     * Assigned in onAttach and used by onItemClick. It is null before the fragment is attached.
     */
    private AmountSelectListener listener;

    public interface AmountSelectListener {
        void onAmountSelected(String amount);
    }
}
