/*
 * A dialog with one message and an OK button. OK passes the stored type to the OK listener and
 * then dismisses the dialog. Every dismissal, including outside touches and cancels, calls the
 * dismiss listener.
 */
package com.dallelin.pogowifi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.util.UtilTool;

public class MessageDialog extends Dialog implements View.OnClickListener{

	private TextView messageTextView;
	private IOnOkClickListener okListener=null;
	private IOnDismissListener dismisslistener=null;
    /**
     * Passed back unchanged to onOkClicked, so one listener can tell apart dialogs set up with
     * different types; it defaults to 0.
     */
    private int type=0;

	public MessageDialog(Context context,boolean cancelable) {
		super(context, R.style.dialog);
		init(context,cancelable);
	}
	
	private void init(Context context,boolean cancelable){
		View view=View.inflate(context, R.layout.dialog_message, null);
		messageTextView=(TextView) view.findViewById(R.id.dialog_message_context);
		View okTextView=view.findViewById(R.id.dialog_message_ok);
		
		okTextView.setOnClickListener(this);
	    // The width comes from UtilTool.getfaultDialogWidth() and the height wraps the content.
	    this.setContentView(view, new ViewGroup.LayoutParams(UtilTool.getfaultDialogWidth(),ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setCanceledOnTouchOutside(true);
		this.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				if(dismisslistener != null){
					dismisslistener.onDialogDismiss();
				}
			}
		});
		this.setCancelable(cancelable);
	}
	public void setType(int type) {
        this.type=type;
    }


	public interface IOnOkClickListener{
		void onOkClicked(int type);
	}
	
	public void setOkListener(IOnOkClickListener okListener){
		this.okListener=okListener;
	}
	
	public interface IOnDismissListener{
		void onDialogDismiss();
	}
	
	public void setDismisslistener(IOnDismissListener dismisslistener) {
		this.dismisslistener = dismisslistener;
	}
	
	public void setText(CharSequence text){
		messageTextView.setText(text);
	}
	/**
	 * Sets the message and shows the dialog in one step.
	 */
	public void show(CharSequence text){
		messageTextView.setText(text);
		this.show();
	}
	
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.dialog_message_ok:
			if(okListener != null){
				okListener.onOkClicked(type);
			}
			break;
		default:
			break;
		}
		// Runs after the OK callback, so the OK listener sees the dialog still showing, and
		// onDialogDismiss follows it.
		dismiss();
	}

}
