/*
 * Builds and tracks a bottom popup for choosing between two GPS sources, with the POGO option's
 * text colour showing whether that device has a fix. The open popup and its POGO option are kept
 * in static fields, so updatePogo can recolour the option of whichever chooser is on screen.
 * Opening a new chooser first closes the old one, and a dismiss listener clears both fields when
 * the tracked popup closes.
 */
package com.dallelin.pogowifi.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.dialog.MessageDialog;

/**
 * The GPS source chooser: the POGO device's GPS or the phone's. Only one chooser is open at a
 * time, so a "GPSaction" broadcast can refresh it through updatePogo.
 */
public class GPSDialogUtil {

    /**
     * Receives the user's choice; each method runs once per tap, after the popup has already been
     * dismissed.
     */
    public interface gpsCallBack {
        void pogoGpsClick();

        void locGpsClick();
    }

    private static PopupWindow gpsPopup;
    private static TextView pogoOption;

    /**
     * Shows the chooser at the bottom of the anchor's window. Either choice closes it and is
     * reported to the callback; the POGO choice stays selectable without a fix, the callback
     * decides what happens then.
     */
    public static void showGPSDialog(Activity activity, View anchor, final gpsCallBack callBack, boolean hasPogoGps) {
        if (gpsPopup != null && gpsPopup.isShowing()) {
            gpsPopup.dismiss();
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_gps_select, null);
        // The last argument makes the popup focusable, and with outside touch enabled a tap
        // outside it closes it; the transparent background leaves the layout's own look.
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.PopupAnimation);
        pogoOption = (TextView) view.findViewById(R.id.tv_gps_pogo);
        // pogoOption must be assigned first, because setPogoState writes to that static field.
        setPogoState(hasPogoGps);
        pogoOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (callBack != null) {
                    callBack.pogoGpsClick();
                }
            }
        });
        view.findViewById(R.id.tv_gps_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (callBack != null) {
                    callBack.locGpsClick();
                }
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The identity check keeps a popup that has since been replaced from clearing the
                // fields of the one now shown.
                if (gpsPopup == popup) {
                    gpsPopup = null;
                    pogoOption = null;
                }
            }
        });
        gpsPopup = popup;
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * "GPSaction" is only sent while the device has a position, so an open chooser marks the
     * POGO GPS as available. Without an open chooser this does nothing.
     */
    public static void updatePogo() {
        if (gpsPopup != null && gpsPopup.isShowing() && pogoOption != null) {
            setPogoState(true);
        }
    }

    /**
     * Tells the user that the POGO device has no GPS fix.
     */
    public static void showMessageDialog(Context context) {
        MessageDialog dialog = new MessageDialog(context, true);
        dialog.show(context.getString(R.string.gps_no_pogo_fix));
    }

    private static void setPogoState(boolean hasPogoGps) {
        // Green when the device has a fix, grey otherwise.
        pogoOption.setTextColor(Color.parseColor(hasPogoGps ? "#2D882D" : "#888888"));
    }
}
