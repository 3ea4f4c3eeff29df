/*
 * Shows the five levels of a warning as a column of SetWarningLevelView rows, each with a colour
 * icon and the value range that level covers. The warning supplies the four thresholds and its
 * type picks the icon order. initWarning stores the warning before applying its type, so the rows
 * are built from the thresholds held when setType runs. With no warning stored every range shows
 * "-". The constructor only inflates the layout and fills no rows.
 */
package com.dallelin.pogowifi.control.setup.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.db.model.Warnings;

public class SetWarningLevelViewGroup extends FrameLayout {
    /**
     * 1，2，3，4，5 level
     */
    private SetWarningLevelView levelViwe1,levelViwe2,levelViwe3,levelViwe4,levelViwe5;
    /**
     * Warnings type code
     */
    private String type;
    private Warnings warning =null;



    public SetWarningLevelViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Placeholder used until setType accepts a new type; the constructor never draws rows with
        // it.
        type = "0";
        initViews();
    }

    public SetWarningLevelViewGroup(Context context) {
        this(context, null);
    }

    public SetWarningLevelViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }



    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_setwarning_level_group, this);
        levelViwe1 = (SetWarningLevelView)findViewById(R.id.setwarningview_level1);
        levelViwe2 = (SetWarningLevelView)findViewById(R.id.setwarningview_level2);
        levelViwe3 = (SetWarningLevelView)findViewById(R.id.setwarningview_level3);
        levelViwe4 = (SetWarningLevelView)findViewById(R.id.setwarningview_level4);
        levelViwe5 = (SetWarningLevelView)findViewById(R.id.setwarningview_level5);

    }

    /**
     * Set types
     */
    public void setType(String newType){
        // A rejected type leaves both the stored type and the rows unchanged.
        if(!SetWarningView.isTypeLegal(newType)){
            return;
        }
        this.type=newType;
        // Rows are rebuilt from the stored warning, so a type set while no warning is held shows
        // "-" for every range.
        swtichType();
    }

    /**
     * init data
     */
    public void initWarning(Warnings newWarning){
        // The warning is stored even when null, which affects later setType calls; a null warning
        // does not redraw the rows by itself.
        this.warning=newWarning;
        if(newWarning!=null){
            setType(newWarning.getWarningtype());
        }
    }

    /**
     * there are 5 levels for each warnings , update the UI of witch warning
     */
    private void swtichType(){
        switch (type) {

            case Warnings.TYPE_MOISTURE:
                initLevelData(R.drawable.color_moisture_1, R.drawable.color_moisture_4
                        , R.drawable.trans_black_frame, R.drawable.color_moisture_2, R.drawable.color_moisture_5);
                break;
            case Warnings.TYPE_TEMPC:
            case Warnings.TYPE_TEMPF:
            case Warnings.TYPE_EC:
            case Warnings.TYPE_SALINITY:
                // Temperature, EC and salinity use the moisture icons in mirrored order: levels 1
                // and 5 swap, as do 2 and 4, while level 3 keeps the frame in both cases.
                initLevelData(R.drawable.color_moisture_5, R.drawable.color_moisture_2
                        , R.drawable.trans_black_frame, R.drawable.color_moisture_4, R.drawable.color_moisture_1);
                break;
            // Any other type leaves the rows as they were.
            default:
                break;
        }
    }

    /**
     * some datas are in different levels, show levels of the value range(>,<,=,-)
     */
    private void initLevelData(int lv1IconId, int lv2IconId, int lv3IconId, int lv4IconId, int lv5IconId){

        //level 1 range
        StringBuffer sb_lv1range = new StringBuffer("");
        //level 2 range
        StringBuffer sb_lv2range = new StringBuffer("");
        //level 3 range
        StringBuffer sb_lv3range = new StringBuffer("");
        //level 4 range
        StringBuffer sb_lv4range = new StringBuffer("");
        //level 5 range
        StringBuffer sb_lv5range = new StringBuffer("");
        //no ranges
        if(warning==null){
            sb_lv1range.append("-");
            sb_lv2range.append("-");
            sb_lv3range.append("-");
            sb_lv4range.append("-");
            sb_lv5range.append("-");
        } else{
            // Example: thresholds 10, 20, 30 and 40 give "<10", "10-20", "20-30", "30-40" and
            // ">40", so adjacent levels share their boundary value.
            sb_lv1range.append("<").append(warning.getWaningverylow());
            sb_lv2range.append(warning.getWaningverylow()).append("-").append(warning.getWarninglow());
            sb_lv3range.append(warning.getWarninglow()).append("-").append(warning.getWarninghigh());
            sb_lv4range.append(warning.getWarninghigh()).append("-").append(warning.getWarningveryhigh());
            sb_lv5range.append(">").append(warning.getWarningveryhigh());
        }
        // Level names are fixed labels for every type; only the icons and ranges change.
        levelViwe1.setData(lv1IconId,"level1",warning==null?"-":sb_lv1range.toString());
        levelViwe2.setData(lv2IconId,"level2",warning==null?"-":sb_lv2range.toString());
        levelViwe3.setData(lv3IconId,"level3",warning==null?"-":sb_lv3range.toString());
        levelViwe4.setData(lv4IconId,"level4",warning==null?"-":sb_lv4range.toString());
        levelViwe5.setData(lv5IconId,"level5",warning==null?"-":sb_lv5range.toString());
    }
}
