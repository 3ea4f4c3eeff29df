/*
 * Shows a full-width popup sized to its content with two buttons, re_photograph and delete.
 * Presses are forwarded to the ClickListener given to the constructor as reset() or delete().
 * Every press closes the popup first and then dispatches on the button's view id.
 */
package com.dallelin.pogowifi.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dallelin.pogowifi.R;

public class SelectorCameraPopup extends PopupWindow implements View.OnClickListener{


    private View menuView;


    private Button reset;
    private Button delete;
    /**
     * Set once through the constructor, with no setter; if it is null, button presses only close
     * the popup.
     */
    private ClickListener listener;


    public SelectorCameraPopup(Context context,ClickListener cameraClickListener){
        super(context);


        listener=cameraClickListener;

        menuView = LayoutInflater.from(context).inflate(R.layout.popup_selector_camera,null);

        //初始化控件
        reset= (Button) menuView.findViewById(R.id.re_photograph);
        delete= (Button) menuView.findViewById(R.id.delete);

        //设置view
        this.setContentView(menuView);
        //设置宽
        this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        //设置高
        this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        //设置可点击
        this.setFocusable(true);
        //设置动画
        this.setAnimationStyle(R.style.PopupAnimation);
        //设置背景颜色
        ColorDrawable colorDrawable = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(colorDrawable);
        //设置监听事件


        reset.setOnClickListener(this);
        // Both buttons share this class's onClick, which tells them apart by view id.
        delete.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        //设置弹出框消失
        dismiss();
        // Dismissal happens before dispatch, so the listener runs after the popup has closed; any
        // other id falls to default and does nothing.
        switch (v.getId()){
            case R.id.re_photograph:
                if (listener!=null){
                    listener.reset();
                }
                break;
            case R.id.delete:
                if (listener!=null){
                    listener.delete();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Callbacks for the two buttons: reset for re_photograph and delete for delete.
     */
    public interface ClickListener{
        void delete();
        void reset();
    }
}
