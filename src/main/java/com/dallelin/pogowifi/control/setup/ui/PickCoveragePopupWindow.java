/*
 * Shows a full-width popup that offers two coverage choices and lets the user pick one. The
 * constructor loads both labels from string resources, hands them to a PickCoverageAdapter and
 * marks the caller's current value. Tapping an item records it, moves the mark and closes the
 * popup, after which the caller reads the choice through getCurrentSelect. A touch released above
 * the top layout also closes it without changing the choice.
 */
package com.dallelin.pogowifi.control.setup.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallelin.pogowifi.R;

@SuppressLint("ViewConstructor")
public class PickCoveragePopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    /**
     * Static, so every instance shares it, and each new popup replaces it with freshly loaded
     * labels.
     */
    public static String[] coverages;
    private View menuView;
    private PickCoverageAdapter pickCoverageAdapter;
    private String coverage;

    public PickCoveragePopupWindow(Context context, String coverage) {
        super(context);
        this.coverage = coverage;
        coverages = new String[]{
                context.getString(R.string.title_fullcircle),
                context.getString(R.string.title_partcircle)
        };

        final LayoutInflater inflater = LayoutInflater.from(context);
        menuView = inflater.inflate(R.layout.popupwindow_pickzone, null);
        TextView tvTitle = (TextView) menuView.findViewById(R.id.select_pop_textview);
        tvTitle.setText(R.string.select_tips_coverage);
        ListView lv_zones = (ListView) menuView.findViewById(R.id.lv_zones);
        pickCoverageAdapter = new PickCoverageAdapter(coverages, inflater, coverage);
        lv_zones.setAdapter(pickCoverageAdapter);
        lv_zones.setOnItemClickListener(this);
        this.setContentView(menuView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes touch and key input while it is shown.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupAnimation);
        // Semi-transparent black drawn behind the content.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        menuView.setOnTouchListener(new View.OnTouchListener() {


            public boolean onTouch(View v, MotionEvent event) {
                View layout_top = menuView.findViewById(R.id.pop_layout_top);
                int height = layout_top.getTop();
                int y = (int) event.getY();
                // Only the finger-up event dismisses, and only when it lands above the top edge of
                // pop_layout_top within the content view.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the content view, including those that do
                // not dismiss.
                return true;
            }
        });
    }

    public void updateSelect(String newSelect){
        // A value that matches neither entry of coverages is ignored and the current selection
        // stays.
        if(!TextUtils.isEmpty(newSelect) && coverages[0].equals(newSelect) || coverages[1].equals(newSelect)){
             this.coverage=newSelect;
            pickCoverageAdapter.updateSelect(newSelect);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions map straight onto coverages because the adapter serves the same array by
        // index.
        String newSelected = coverages[i];
        coverage = newSelected;
        pickCoverageAdapter.updateSelect(coverage);
        dismiss();
    }

    public String getCurrentSelect() {
        return coverage;
    }
}
