package com.dallelin.pogowifi.control.setup.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallelin.pogowifi.R;

/**
 * One row of the warning legend: an icon, a level name and a range text.
 */
public class SetWarningLevelView extends FrameLayout {

    /**
     * the image of Warnings Level
     */
    private ImageView levelImageView;
    /**
     * the name of level
     */
    private TextView levelNameTextView;
    /**
     * the range of level(>,<,=,- )
     */
    private TextView levelRangeTextView;

    /**
     * All constructors chain to the three-argument one, so the layout is inflated exactly once.
     */
    public SetWarningLevelView(Context context) {
        this(context, null);
    }

    public SetWarningLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetWarningLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();

    }


    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_setwarning_level, this);
        levelImageView = (ImageView) findViewById(R.id.level_ImageView);
        levelNameTextView = (TextView) findViewById(R.id.leavel_name_textView);
        levelRangeTextView = (TextView) findViewById(R.id.leavel_value_textView);

    }

    /**
     *
     * @param imageResource the image of Warnings Level
     * @param levelName the name of level
     * @param levelValueText the range of level(>,<,=,- )
     */
    public void setData(int imageResource, String levelName, String levelValueText ){
        //the image of Warnings Level
        levelImageView.setBackgroundResource(imageResource);
        //the name of level
        levelNameTextView.setText(TextUtils.isEmpty(levelName)?"":levelName);
        //the range of level(>,<,=,- )
        levelRangeTextView.setText(TextUtils.isEmpty(levelValueText)?"":levelValueText);
    }
}
