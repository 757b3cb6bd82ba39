/*
 * Shows an edit dialog for one part of a UserProfile, chosen by editType, and writes the typed
 * text back into that same profile object on confirm. initView fills labels and inputs from the
 * profile during construction. onClick copies the inputs back, closes the dialog and then notifies
 * the caller's listener. The keyboard's done action reaches the same save code through
 * onEditorAction clicking the confirm button.
 */
package com.minedor.tvnet.activity.profile;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.ErrorDialog;

public class ProfileEditDialog extends ErrorDialog implements android.view.View.OnClickListener, TextView.OnEditorActionListener {
    private UserProfile profile;
    private View.OnClickListener listener;
    /**
     * Chooses both the fields shown in initView and the setters called in onClick, so the two
     * switches must stay in step.
     */
    private int editType;
    private EditText firstInput;
    /**
     * Only assigned when editType is 0; otherwise it stays null and onClick never reads it.
     */
    private EditText secondInput;
    private Button confirmButton;

    public ProfileEditDialog(Context context, View.OnClickListener listener, UserProfile profile, int editType) {
        super(context);
        this.profile = profile;
        this.listener = listener;
        this.editType = editType;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.profile_edit_dialog, null, false);
        TextView firstTextView = (TextView) dialogView.findViewById(R.id.profile_edit_tv1);
        firstInput = (EditText) dialogView.findViewById(R.id.profile_ediit_et1);
        firstInput.setOnEditorActionListener(this);
        confirmButton = (Button) dialogView.findViewById(R.id.profile_edit_confirm);
        confirmButton.setOnClickListener(this);

        // 0: first and last name, 1: email, 2: place of residence
        switch (editType) {
            case 0: {
                TextView secondTextView = (TextView) dialogView.findViewById(R.id.profile_edit_tv2);
                secondInput = (EditText) dialogView.findViewById(R.id.profile_ediit_et2);
                secondTextView.setVisibility(View.VISIBLE);
                secondInput.setVisibility(View.VISIBLE);
                // With two inputs, the first offers next instead of done, so the keyboard moves to
                // the last-name field rather than confirming early.
                firstInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                firstTextView.setText("نام");
                secondTextView.setText("نام خانوادگی");
                firstInput.setText(profile.getFirstName());
                secondInput.setText(profile.getLastName());
                secondInput.setOnEditorActionListener(this);
                break;
            }
            case 1: {
                firstTextView.setText("پست الکترونیکی");
                firstInput.setText(profile.getEmail());
                break;
            }
            case 2: {
                firstTextView.setText("محل اقامت");
                firstInput.setText(profile.getAddress());
                break;
            }
        }
        // For an editType outside 0 to 2, the first label keeps its layout text, the input starts
        // empty, and confirming changes nothing but still dismisses and notifies.
        setView(dialogView);
    }

    @Override
    public void onClick(View v) {
        switch (editType) {
            case 0: {
                profile.setFirstName(firstInput.getText().toString());
                profile.setLastName(secondInput.getText().toString());
                break;
            }
            case 1: {
                profile.setEmail(firstInput.getText().toString());
                break;
            }
            case 2: {
                profile.setAddress(firstInput.getText().toString());
                break;
            }
        }
        // The profile is changed in place, so when the listener runs, the caller's own object
        // already holds the new values; the listener gets the confirm button even when the save
        // came from the keyboard.
        dismiss();
        listener.onClick(v);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId,
                                  KeyEvent event) {
        boolean handled = false;
        // Other actions, such as next from the first-name field, return false so the system
        // handles them itself.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            confirmButton.performClick();
            handled = true;
        }
        return handled;
    }
}
