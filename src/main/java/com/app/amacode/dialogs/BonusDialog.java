/*
 * Supplies a title-less dialog fragment in the customDialog style whose only button forwards the
 * click, together with the dialog itself, to the listener given to newInstance. onClick does not
 * dismiss the dialog, so the listener decides what OK does, including closing it.
 */
package com.app.amacode.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.app.amacode.R;

/**
 * Dialog telling that the daily bonus is available, with one OK button reported to the listener.
 */
public class BonusDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Static, so each newInstance call replaces the listener for every BonusDialog; it has to be
     * set before OK is tapped, or the click finds no listener.
     */
    static BonusDialogClickListener myListener;

    public static BonusDialog newInstance(BonusDialogClickListener myListner) {
        BonusDialog dialogFrag = new BonusDialog();
        myListener = myListner;
        return dialogFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it runs in
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.customDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.bonus_dialog, container, false);

        Button okButton = fragmentView.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);

        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn:
                // Passes this fragment along so the listener can dismiss it.
                myListener.onOkButtonClick(this, v);
                break;
            default:
                break;
        }
    }

    public interface BonusDialogClickListener {
        public void onOkButtonClick(DialogFragment fragment, View v);
    }
}
