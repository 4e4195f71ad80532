/*
 * Shows a dialog with no title, three text lines and an OK control that reports back to a
 * listener. newInstance creates the fragment, copies the three strings into fields and stores the
 * listener. onCreate sets the style before any view exists. onCreateView inflates the layout and
 * writes the three strings into its TextViews. A click on the OK view passes this fragment to the
 * listener, so closing the dialog is left to the listener.
 */
package com.app.amacode.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.amacode.R;

public class WinnerPricesDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Static, so every instance shares it, and the latest newInstance call decides which listener
	 * receives OK clicks.
	 */
	static MessageDialogClickListener myListener;
	private Activity myActivity;
	private View fragmentView;

    private TextView firstTV;
    private TextView secondTV;
    private TextView thirdTV;

    private String firstText = "";
    private String secondText = "";
    private String thirdText = "";


    public static WinnerPricesDialog newInstance(MessageDialogClickListener myListner, String first, String second, String third) {
		WinnerPricesDialog dialogFrag = new WinnerPricesDialog();
		myListener = myListner;
        dialogFrag.firstText = first;
        dialogFrag.secondText = second;
        dialogFrag.thirdText = third;

        return dialogFrag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		myActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int style = DialogFragment.STYLE_NO_TITLE;
		int theme = R.style.customDialog;
		setStyle(style, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.weekly_winner_dialog, container, false);

		LinearLayout okButton = fragmentView.findViewById(R.id.ok_btn);
		okButton.setOnClickListener(this);

		// Clears the window background so that only the inflated layout's own drawing shows around
		// the content.
		getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);

        firstTV = fragmentView.findViewById(R.id.win_1);
        secondTV = fragmentView.findViewById(R.id.win_2);
        thirdTV = fragmentView.findViewById(R.id.win_3);

        firstTV.setText(firstText);
        secondTV.setText(secondText);
        thirdTV.setText(thirdText);

		return fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			myListener.onOkButtonClick(this, v);
			break;
		default:
			break;
		}
	}

	public interface MessageDialogClickListener {
		public void onOkButtonClick(DialogFragment fragment, View v);
	}

}
