/*
 * A three-choice dialog offering edit, delete and cancel. It can also show a tips row above the
 * choices. A click is only forwarded to the listener; the dialog does not dismiss itself on a
 * click, so the listener must close it.
 */
package com.dallelin.pogowifi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.util.UtilTool;

public class FunctionDialog extends Dialog implements View.OnClickListener{
    /**
     * While this is null, all three buttons do nothing.
     */
    private IOnFunctionDialogClickListener listener=null;
    private TextView cancelTextView;
    private TextView deleteTextView;
    private TextView editTextView;

    public FunctionDialog(Context context,boolean cancelbale,String tips) {
        super(context, R.style.dialog);
        init(context,cancelbale,tips);
    }

    private void init(Context context, boolean cancelbale,String tipInfo) {

        View view=View.inflate(context, R.layout.ui_functiondialog, null);
        this.cancelTextView = (TextView) view.findViewById(R.id.function_cancel_textview);
        cancelTextView.setOnClickListener(this);
        this.editTextView = (TextView) view.findViewById(R.id.function_edit_textview);
        editTextView.setOnClickListener(this);
        this.deleteTextView = (TextView) view.findViewById(R.id.function_delete_textview);
        deleteTextView.setOnClickListener(this);

        // With a non-empty tip, the tips row is shown and the edit button gets
        // selector_gray_zhong. With no tip, the row is hidden and the edit button gets
        // selector_shang_zuyou_gray.
        if (!TextUtils.isEmpty(tipInfo)) {
            view.findViewById(R.id.function_tips_linearlayout).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.function_tips_textview)).setText(tipInfo);
            editTextView.setBackgroundResource(R.drawable.selector_gray_zhong);
        } else {
            view.findViewById(R.id.function_tips_linearlayout).setVisibility(View.GONE);
            editTextView.setBackgroundResource(R.drawable.selector_shang_zuyou_gray);
        }

        // The width comes from UtilTool.getfaultDialogWidth() and the height wraps the content.
        this.setContentView(view,new ViewGroup.LayoutParams(UtilTool.getfaultDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setCanceledOnTouchOutside(true);
        // The dismiss listener has an empty body, so closing the dialog triggers nothing.
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {

            }
        });
        this.setCancelable(cancelbale);
    }

    public interface IOnFunctionDialogClickListener{
        void onEditClicked();
        void onDeleteClicked();
        void onCancelClicked();
    }

    public void setListener(IOnFunctionDialogClickListener listener){
        this.listener=listener;
    }


    /**
     * Not even the cancel button closes the dialog here; onCancelClicked must dismiss it if
     * needed.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.function_edit_textview:
                if(listener != null){
                    listener.onEditClicked();
                }
                break;
            case R.id.function_delete_textview:
                if(listener != null){
                    listener.onDeleteClicked();
                }
                break;
            case R.id.function_cancel_textview:
                if(listener != null){
                    listener.onCancelClicked();
                }
                break;
            default:
                break;
        }
    }
}
