/*
 * A modal dialog that shows an InverseProgressBar. show() starts its spin, and dismiss() stops it,
 * notifies the optional callback and then closes the dialog.
 */
package com.dallelin.pogowifi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dallelin.pogowifi.R;

public class InverseDialog extends Dialog {

    private InverseProgressBar progressBar;

    public InverseDialog (Context context,boolean cancelable) {
        super(context, R.style.dialog);
        init(cancelable);
    }

    /**
     * Optional; when null, dismiss() only stops the spinner and closes the dialog.
     */
    DismissCallBack dismissCallBack;

    private void init(boolean cancelable){
        View view=View.inflate(getContext(), R.layout.dialog_inverse_progress, null);
        progressBar = (InverseProgressBar) view.findViewById(R.id.inverseProgressBar);
        setContentView(view);
        setCanceledOnTouchOutside(true);
        setCancelable(cancelable);
    }

    @Override
    public void show() {
        super.show();
        // The spin starts only after super.show() has made the view visible.
        progressBar.start();
    }

    public void setCallBack(DismissCallBack dismissCallBack){
        this.dismissCallBack=dismissCallBack;
    }



    public interface DismissCallBack{
        void dissmiss();
    }

    @Override
    public void dismiss() {
        // Stopping first ends the view's invalidate loop before the dialog goes away.
        progressBar.stop();
        if(dismissCallBack != null){
            dismissCallBack.dissmiss();
        }
        super.dismiss();
    }

}
