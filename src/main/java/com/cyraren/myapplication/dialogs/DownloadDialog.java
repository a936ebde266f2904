/*
 * Shows a download terms dialog with an agree button, a cancel button and a checkbox inflated from
 * a layout. The host context must implement NoticeDialogListener, which is checked when the
 * fragment attaches. Agreeing tells the host through onDialogPositiveClick; if the box was ticked
 * first, it also saves accepted_tos as true in the default shared preferences. Cancel has no
 * listener, so it only closes the dialog.
 */
package com.cyraren.myapplication.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cyraren.myapplication.R;

public class DownloadDialog extends DialogFragment implements DialogInterface.OnClickListener,
	CompoundButton.OnCheckedChangeListener{

	/**
	 * Mirrors the checkbox and is false until the user ticks it, so agreeing with the box
	 * untouched saves nothing.
	 */
	private boolean doNotShowAgain;

	public interface NoticeDialogListener{
		void onDialogPositiveClick(DialogFragment dialog);
		void onDialogNegativeClick(DialogFragment dialog);
	}

	NoticeDialogListener mListener;

	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		try{
			mListener = (NoticeDialogListener) context;
		}catch(ClassCastException e){
			throw new ClassCastException(context.toString() + " must implement NoticeDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.download);
		builder.setMessage(R.string.download_tos_message);
		builder.setPositiveButton(R.string.i_agree, this);
		builder.setNegativeButton(R.string.cancel, null);
		View v = View.inflate(getContext(), R.layout.alerdialog_checkbox, null);
		CheckBox checkBox = v.findViewById(R.id.checkbox);
		checkBox.setOnCheckedChangeListener(this);
		builder.setView(v);
		return builder.create();
	}

	/**
	 * Only the agree button is given this listener, so which is never checked.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which){
		if(doNotShowAgain){
			PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("accepted_tos", doNotShowAgain).apply();
		}
		mListener.onDialogPositiveClick(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
		doNotShowAgain = isChecked;
	}
}
