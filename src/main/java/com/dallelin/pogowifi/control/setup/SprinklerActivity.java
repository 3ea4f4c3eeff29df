/*
 * Lists sprinklers for either every course zone or one zone, chosen by the "ZONEID" extra, in a
 * left-swipe list whose rows offer edit and delete actions. The add button, the edit action and a
 * tap on a row all open AddSprinklerActivity under one request code. On RESULT_OK,
 * onActivityResult reloads the zones from the database and binds a new adapter. Delete asks for
 * confirmation, then removes the sprinkler from the database and from the adapter's list. The
 * email button writes every sprinkler of the listed zones to a CSV file and passes its path to the
 * mail helper.
 */
package com.dallelin.pogowifi.control.setup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.control.login.IOnEditAndDeleteListener;
import com.dallelin.pogowifi.control.setup.ui.SprinklerAdapter;
import com.dallelin.pogowifi.db.dao.SprinklerDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Sprinkler;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.dialog.MessageDialog;
import com.dallelin.pogowifi.swipelistview.BaseSwipeListViewListener;
import com.dallelin.pogowifi.swipelistview.SwipeListView;
import com.dallelin.pogowifi.util.CSVTool;
import com.dallelin.pogowifi.util.DeviceUtil;
import com.dallelin.pogowifi.util.EmailUtil;
import com.dallelin.pogowifi.util.UtilTool;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * SPRINKLER
 * 
 */
public class SprinklerActivity extends BaseActivity implements View.OnClickListener,
        IOnEditAndDeleteListener{
    
    // LISTVIEW
    private SwipeListView lv_sprinkler;
    /**
     * Shared by the add, edit and row-tap launches, so one onActivityResult branch refreshes the
     * list after any of them.
     */
    private final static int REQUEST_CODE_NEW_SPRINKLER = 106;
    /**
     * Holds the latest delete-confirmation dialog so its inner listeners can dismiss it.
     */
    private Dialog dialog;
    /**
     * Zones whose sprinklers the adapter shows; onActivityResult replaces the list with a fresh
     * one.
     */
    private List<Zone> zones;
    /**
     * -1 when no "ZONEID" extra was passed, meaning all course zones; otherwise the single zone's
     * id, which is also forwarded to AddSprinklerActivity.
     */
    private int zoneId;
    private MessageDialog messageDialog;
    private SprinklerAdapter sprinklerAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sprinkler);
        initView();
    }

    private void initView() {
        setBtnBackVisable(true);
        lv_sprinkler = (SwipeListView) findViewById(R.id.lv_sprinkler);
        lv_sprinkler.setSwipeListViewListener(new SprinklerSwipeListViewListener());
        // With no extra the default -1 selects the all-zones branch below.
        zoneId = getIntent().getIntExtra("ZONEID", -1);
        
        if(zoneId==-1){
            setTitle(getString(R.string.sprinkler));
            zones = ZoneDao.getInstance(mActivity).findCourseAllZone();
        }else{
            Zone zone = ZoneDao.getInstance(mActivity).findZoneForId(zoneId);
            zones = new ArrayList<Zone>();
            zones.add(zone);
            // The single-zone title combines the sprinkler label with the zone name in full-width
            // brackets.
            setTitle("Sprinkler（"+zone.getZonename()+"）");
        }
        sprinklerAdapter = new SprinklerAdapter(zones, mActivity, this);
        lv_sprinkler.setAdapter(sprinklerAdapter);
        reload();

        findViewById(R.id.lly_add).setOnClickListener(this);
        findViewById(R.id.btn_email).setOnClickListener(this);
    }
    



    /**
     * Creates the message dialog on first use and reuses it afterwards.
     */
    private void showMessageDialog(CharSequence message) {
        if (messageDialog == null) {
            messageDialog = new MessageDialog(mActivity, true);
        }
        messageDialog.show(message);
    }

    
    /**
     * Only the swipe settings are configured here; the data is bound by the caller.
     */
    private void reload(){
      lv_sprinkler.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
      lv_sprinkler.setSwipeActionLeft(0);
      // The offset is the screen width minus 180dp. For example, on a 1080-pixel screen at density
      // 3, 180dp is about 540px, giving an offset of about 540.
      lv_sprinkler.setOffsetLeft(DeviceUtil.getDeviceWidth(this)- UtilTool.dip2px(mActivity, 180));
      lv_sprinkler.setAnimationTime(0);
      // A long press does not open the row, so only a swipe reveals the actions.
      lv_sprinkler.setSwipeOpenOnLongPress(false);
  } 
    

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.lly_add:
            Intent intentAdd = new Intent(mActivity, AddSprinklerActivity.class);
            // Passing zoneId, which may be -1, lets the add screen know whether a zone was
            // preselected.
            intentAdd.putExtra("ZONEID", zoneId);
            startActivityForResultFromBase(intentAdd, REQUEST_CODE_NEW_SPRINKLER);
            break;
        case R.id.btn_email:
            
            ArrayList<String[]> contents = new ArrayList<String[]>();
            // The header row goes first, so contents.size() > 1 below means at least one sprinkler
            // row was added.
            contents.add(Sprinkler.getTitles());
            for (Zone z : zones) {
                ForeignCollection<Sprinkler> sprlrColl = z.getSprinklers();
                // Each zone's sprinklers are read through a closeable iterator over the foreign
                // collection. The finally block closes it even if iteration throws; a failed close
                // is only logged.
                CloseableIterator<Sprinkler> it = sprlrColl.closeableIterator();
                try {
                    while (it.hasNext()) {
                        Sprinkler sprlr = it.next();
                            contents.add(sprlr.getDataArray());
                    }
                } finally {
                    try {
                        it.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            // For example, two zones with three sprinklers in total give four rows and an export;
            // zero sprinklers leave only the header, and the no-data message is shown.
            if(contents.size()>1){
                String p = CSVTool.writeToCSV(contents, "Sprinklers.csv");
                // A null path from CSVTool is treated as no SD card, and no mail is sent.
                if (p == null){
                    showMessageDialog(getString(R.string.no_sdcard));
                }
                else {
                    EmailUtil.sendEmail(mActivity, "",
                            UtilTool.getEmailTitle(mActivity, "Sprinklers.csv"), "",
                            p);
                }
            }else{
                showMessageDialog(getString(R.string.no_data_2_send));
                
            }
            
            
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==REQUEST_CODE_NEW_SPRINKLER&&resultCode==RESULT_OK){
            // This clears the list the current adapter still holds, then zones is reassigned to
            // freshly loaded data and a new adapter is bound. The old list is not reused.
            zones.clear();
            if(zoneId==-1){
                setTitle(getString(R.string.sprinkler));
                zones = ZoneDao.getInstance(mActivity).findCourseAllZone();
            }else{
                Zone zone = ZoneDao.getInstance(mActivity).findZoneForId(zoneId);
                zones = new ArrayList<Zone>();
                zones.add(zone);
                // After a refresh the single-zone title is only the zone name, unlike the
                // bracketed title set in initView.
                setTitle(zone.getZonename());
            }
            sprinklerAdapter= new SprinklerAdapter(zones, mActivity, this);
            lv_sprinkler.setAdapter(sprinklerAdapter);
            
        }
        // The base class receives every result, including ones this method did not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    
    /**
     * 删除Sprinkler dialog
     */
    private void showDeleteDialog(final Sprinkler data) {
        dialog = new Dialog(mActivity, R.style.dialog);
        View view = inflater.inflate(R.layout.dialog_user_delete, null);
        TextView title = (TextView) view.findViewById(R.id.user_delete_titleTextView);
        // The title is built by inserting the sprinkler label into the shared delete_some_related
        // string.
        title.setText(getString(R.string.delete_some_related,getString(R.string.sprinkler)));
        TextView no = (TextView) view.findViewById(R.id.user_delete_noTextView);
        TextView yes = (TextView) view.findViewById(R.id.user_delete_yesTextView);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database delete runs first. The row leaves the screen only if the adapter's
                // list contained an equal object, and only then is the dialog dismissed; otherwise
                // it stays open.
                SprinklerDao.getInstance(mActivity).deleteSprinkler(data);
                if(sprinklerAdapter.getSprinklers().remove(data)){
                    sprinklerAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
                
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                
            }
        });
        dialog.setContentView(view, new ViewGroup.LayoutParams(UtilTool
                .getfaultDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }


    @Override
    public void onEdit(int position) {
        // Closes the swiped row before leaving, so it shows its front when the user returns.
        lv_sprinkler.closeAnimate(position);
        Intent intent = new Intent(mActivity, AddSprinklerActivity.class);
        Sprinkler data = null;
        if (sprinklerAdapter.getSprinklers()!=null) {
            // The row position is used as an index into the adapter's sprinkler list.
            data = sprinklerAdapter.getSprinklers().get(position);
        }
        // The edit screen receives only the sprinkler id, not the object, and loads the record
        // itself.
        intent.putExtra("edit_sprinkler_id", data.getId());
        startActivityForResultFromBase(intent, REQUEST_CODE_NEW_SPRINKLER);
        
        
    }


    @Override
    public void onDelete(int position) {
        lv_sprinkler.closeAnimate(position);
        Sprinkler data = null;
        if (sprinklerAdapter.getSprinklers()!=null) {
            data = sprinklerAdapter.getSprinklers().get(position);
        }
        // The dialog is shown only for a found sprinkler whose id is not -1.
        if(data!=null&&data.getId()!=-1){
            showDeleteDialog(data);
        }
    }


    @Override
    public void onFrontClicked(int position) {
        
    }
    
    
    /**
     * A tap on a row's front opens the same edit screen as onEdit, but without closing the row
     * first.
     */
    class SprinklerSwipeListViewListener extends BaseSwipeListViewListener{
        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);
            Intent intent = new Intent(mActivity, AddSprinklerActivity.class);
            Sprinkler data = null;
            if (sprinklerAdapter.getSprinklers()!=null) {
                data = sprinklerAdapter.getSprinklers().get(position);
            }
            intent.putExtra("edit_sprinkler_id", data.getId());
            startActivityForResultFromBase(intent, REQUEST_CODE_NEW_SPRINKLER);
          }
        
    }

}
