/*
 * A confirmation dialog with a title and no/yes buttons. A button click dismisses the dialog and
 * then calls the listener's no() or yes(). Every dismissal, whether from a button, an outside
 * touch or a cancel, also calls the listener's dismiss() through the OnDismissListener.
 */
package com.dallelin.pogowifi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.util.StringUtil;
import com.dallelin.pogowifi.util.UtilTool;

public class DeleteDialog extends Dialog implements View.OnClickListener{

	private TextView title;
	private String noBtnText;
	private String yesBtnText;
	private IClickListener listener=null;
	
	public DeleteDialog(Context context,boolean cancelable) {
		super(context, R.style.dialog);
		init(context,cancelable);
	}
	
	private void init(Context context,boolean cancelable){
		View view=View.inflate(context, R.layout.dialog_user_delete, null);
		// The width comes from UtilTool.getfaultDialogWidth() and the height wraps the content.
		this.setContentView(view, new ViewGroup.LayoutParams(UtilTool.getfaultDialogWidth(),ViewGroup.LayoutParams.WRAP_CONTENT));
		
		title=(TextView) view.findViewById(R.id.user_delete_titleTextView);
		TextView noTextView=(TextView) view.findViewById(R.id.user_delete_noTextView);
		TextView yesTextView=(TextView) view.findViewById(R.id.user_delete_yesTextView);
		
		noTextView.setOnClickListener(this);
		yesTextView.setOnClickListener(this);
		// init runs inside the constructor, before setBtnText can assign these fields, so at this
		// point the labels from the layout are kept.
		if (!StringUtil.isEmpty(noBtnText)) {
			noTextView.setText(noBtnText);
		}
		if (!StringUtil.isEmpty(yesBtnText)) {
			yesTextView.setText(yesBtnText);
		}
        this.setCanceledOnTouchOutside(true);
        
		// The listener's dismiss() fires on every close, including after yes() and no().
		this.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				if(listener != null){
					listener.dismiss();
				}
			}
		});
		this.setCancelable(cancelable);
	}

	public interface IClickListener{
		void yes();
		void no();
		void dismiss();
	}
	
	public void setListener(IClickListener listener){
		this.listener=listener;
	}
	
	@Override
	public void setTitle(CharSequence text){
		title.setText(text);
	}
	
	/**
	 * Sets the title and shows the dialog in one step.
	 */
	public void show(CharSequence text){
		title.setText(text);
		this.show();
	}
	
	@Override
	public void onClick(View arg0) {
		// The dialog is dismissed before yes() or no() runs, so the listener's dismiss() is called
		// ahead of its click callback.
		switch (arg0.getId()) {
		case R.id.user_delete_noTextView:
			dismiss();
			if (listener != null) {
				listener.no();
			}
			break;

		case R.id.user_delete_yesTextView:
			dismiss();
			if (listener != null) {
				listener.yes();
			}
			break;
		default:
			break;
		}
		dismiss();
	}



	/**
	 * Stores both labels and writes them straight to the buttons, since init has already run by
	 * the time this can be called.
	 */
	public void setBtnText(String noBtnText, String yesBtnText) {
		this.noBtnText = noBtnText;
		this.yesBtnText = yesBtnText;
		((TextView) findViewById(R.id.user_delete_noTextView)).setText(noBtnText);
		((TextView) findViewById(R.id.user_delete_yesTextView)).setText(yesBtnText);
	}


}
