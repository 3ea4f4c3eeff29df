/*
 * A full-size overlay that shows a notice text and hides itself two seconds after each show,
 * unless it is tapped first. hideOrShow(true) makes it visible and arms a lazily created handler
 * with a delayed MSG_END. Handling MSG_END calls hideOrShow(false), which removes the pending
 * message, drops the handler and clears isShowing. A tap on the inflated content hides the overlay
 * and notifies the registered listener.
 */
package com.dallelin.pogowifi.control.main.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.util.DeviceUtil;

public class ChangeDataSetNotificationView extends FrameLayout implements View.OnClickListener {

    private static final int MSG_END = 0;
    private TextView notiTextView = null;
    private Context context;
    private Handler timeHandler;
    /**
     * True from the moment a hide is scheduled until the overlay is hidden; it decides whether a
     * repeated show restarts the countdown.
     */
    private boolean isShowing = false;




    private IOnDataSetChangeNotificationClickListener notificationListerer = null;

    public interface IOnDataSetChangeNotificationClickListener {
        void onNotifivationClicked();
    }

    public ChangeDataSetNotificationView(Context context) {
        this(context, null);
    }

    public ChangeDataSetNotificationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChangeDataSetNotificationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        timeHandler = null;
        initView(context);
    }

    public void setOnNoftificationClickListener(IOnDataSetChangeNotificationClickListener l) {
        this.notificationListerer = l;
    }

    private void initView(Context context) {
        this.context = context;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this as root attaches the layout to the FrameLayout and returns the
        // FrameLayout itself, so the click listener covers the whole overlay.
        View contentView = inflater.inflate(R.layout.view_changedataset_nitification, this);
        contentView.setOnClickListener(this);
        notiTextView = (TextView) findViewById(R.id.changedatasetTextView);
        LinearLayout.LayoutParams paramsTv = new LinearLayout.LayoutParams(LayoutParams
                .MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The text area takes 56% of the device height, multiplying before dividing in integers: a
        // 1920 px height gives 1920 * 56 / 100 = 1075.
        paramsTv.height = DeviceUtil.getDeviceHeight(context) * 56 / 100;
        notiTextView.setLayoutParams(paramsTv);
    }

    public void hideOrShow(boolean isShow) {
        if (isShow) {
            setVisibility(VISIBLE);
            initHideHandler();
        } else {
            removeAllMsg();
            setVisibility(GONE);
        }
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }

    public void initText(String lable) {
        if (notiTextView != null) {
            // A null or empty label clears the text instead of passing null on.
            notiTextView.setText(TextUtils.isEmpty(lable) ? "" : lable);
        }
    }

    private void removeAllMsg() {
        isShowing = false;
        if (timeHandler != null) {
            timeHandler.removeMessages(MSG_END);
            // Dropping the handler means the next show builds a fresh one.
            timeHandler = null;
        }

    }


    private void initHideHandler() {

        if (timeHandler == null) {
            timeHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MSG_END: {
                            hideOrShow(false);
                            break;
                        }
                    }
                }
            };
        }
        // Showing again while already visible cancels the pending hide, so the countdown starts
        // over instead of firing early.
        if (isShowing) {
            timeHandler.removeMessages(MSG_END);
        } else {
            isShowing = true;
        }
        // hide again after two seconds
        timeHandler.sendEmptyMessageDelayed(MSG_END, 2000);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps do nothing and the overlay waits for its timer.
        if (notificationListerer != null) {
            hideOrShow(false);
            notificationListerer.onNotifivationClicked();
        }
    }
}
