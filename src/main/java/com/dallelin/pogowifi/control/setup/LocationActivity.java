/*
 * Shows locations grouped by zone in a swipe list, either for every zone from findCourseAllZone or
 * for the single zone whose id arrives in the ZONEID extra. Tapping a row or its edit action opens
 * AddLocationActivity with the chosen location placed in the static tempLocation, and the add
 * button opens the same screen with the current zone id. A successful return from either rebuilds
 * the zone list and sets a fresh adapter. The delete action asks for confirmation before removing
 * the location from the database and from the adapter. The email button writes every location of
 * the shown zones to a CSV file and hands it to an email intent.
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
import com.dallelin.pogowifi.control.setup.ui.LocationAllAdapter;
import com.dallelin.pogowifi.db.dao.LocationDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Location;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.dialog.MessageDialog;
import com.dallelin.pogowifi.swipelistview.BaseSwipeListViewListener;
import com.dallelin.pogowifi.swipelistview.SwipeListView;
import com.dallelin.pogowifi.util.CSVTool;
import com.dallelin.pogowifi.util.EmailUtil;
import com.dallelin.pogowifi.util.UtilTool;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends BaseActivity implements
        View.OnClickListener, IOnEditAndDeleteListener {

    /**
     * Add and edit both start AddLocationActivity with this code, so onActivityResult reloads the
     * list after either one.
     */
    private final static int REQUEST_CODE_NEW_LOCATION = 107;

    /**
     * Hand-off to AddLocationActivity: editLocation sets it just before starting that screen, and
     * sets it to null when the position is outside the adapter's list.
     */
    public static Location tempLocation = null;

    private LocationAllAdapter locationAdapter;
    private SwipeListView lv_location;
    /**
     * Stays -1 when the ZONEID extra is absent, which means every zone is shown.
     */
    private int zoneId;

    /**
     * True when a single zone is shown; it goes to the adapter and to AddLocationActivity as the
     * "isfromzones" extra.
     */
    private boolean isFromZone = false;

    /**
     * Zones whose locations are listed and exported; it holds exactly one zone when a zone id was
     * given.
     */
    private List<Zone> zones;

    private MessageDialog messageDialog;

    /**
     * Holds the most recent delete dialog; the yes and no listeners dismiss it through this field.
     */
    private Dialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        initView();
    }

    private void initView() {

        setBtnBackVisable(true);

        lv_location = (SwipeListView) findViewById(R.id.lv_location);
        // The -1 default selects the all-zones mode below.
        zoneId = getIntent().getIntExtra("ZONEID", -1);
        if (zoneId == -1) {
            isFromZone = false;
            setTitle(getString(R.string.location));
            zones = ZoneDao.getInstance(mActivity).findCourseAllZone();
        } else {
            isFromZone = true;
            // The zone returned here is used directly for the title and as the only entry of
            // zones.
            Zone tempZone = ZoneDao.getInstance(mActivity).findZoneForId(zoneId);
            zones = new ArrayList<>();
            zones.add(tempZone);
            setTitle(tempZone.getZonename());
        }

        locationAdapter = new LocationAllAdapter(zones, mActivity,
                isFromZone, this);
        lv_location.setAdapter(locationAdapter);
        lv_location
                .setSwipeListViewListener(new LocationSwipeListViewListener());

        reload();

        findViewById(R.id.lly_add).setOnClickListener(this);
        findViewById(R.id.btn_email).setOnClickListener(this);
    }

    private int getDeviceWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    private void reload() {
        // swipe to the left only, revealing the back view
        lv_location.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
        lv_location.setSwipeActionLeft(0);
        // The open row keeps this many pixels as its left offset; for example, on a
        // 1080-pixel-wide screen where dip2px(180) gives 540, the offset is 540.
        lv_location.setOffsetLeft(getDeviceWidth()
                - UtilTool.dip2px(mActivity, 180));
        // Zero animation time makes rows open and close at once.
        lv_location.setAnimationTime(0);
        lv_location.setSwipeOpenOnLongPress(false);
    }

    /**
     * Tapping the front of a row is handled the same way as the edit action.
     */
    class LocationSwipeListViewListener extends BaseSwipeListViewListener {
        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);
            editLocation(position);
        }
    }

    private void showMessageDialog(CharSequence message) {
        // Created on first use and reused for later messages.
        if (messageDialog == null)
            messageDialog = new MessageDialog(mActivity, true);
        messageDialog.show(message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lly_add:
                Intent mIntent = new Intent();
                mIntent.setClass(mActivity, AddLocationActivity.class);
                mIntent.putExtra("isfromzones", isFromZone);
                mIntent.putExtra("ZONEID", zoneId);
                // The zone id sent here is the screen's own, or -1 in the all-zones mode.
                startActivityForResultFromBase(mIntent,
                        REQUEST_CODE_NEW_LOCATION);
                break;
            case R.id.btn_email:
                ArrayList<String[]> datas = new ArrayList<>();
                // The header row goes in first, so the list already has one entry before any
                // location is added.
                datas.add(Location.getTitles());
                for (Zone zone : zones) {
                    ForeignCollection<Location> locations = zone.getLocations();
                    // An ORMLite closeable iterator holds a database cursor until it is closed, so
                    // it is closed in finally even if reading fails; a failure to close is only
                    // logged.
                    CloseableIterator<Location> iterator = locations.closeableIterator();
                    try {
                        while (iterator.hasNext()) {
                            Location location = iterator.next();
                            datas.add(location.getDataArray());
                        }
                    } finally {
                        try {
                            iterator.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }

                }

                // A size of 1 means only the header row is present, so there is nothing to send.
                if (datas.size() <= 1) {
                    showMessageDialog(getString(R.string.no_data_2_send));
                    return;
                }
                String path = CSVTool.writeToCSV(datas, "Locations.csv");
                // A null path means the file could not be written, which is reported as the
                // no-sdcard message.
                if (path == null) {
                    showMessageDialog(getString(R.string.no_sdcard));
                    return;
                }
                // The recipient and body are empty; the file at path is the attachment.
                EmailUtil.sendEmail(mActivity, "",
                        UtilTool.getEmailTitle(mActivity, "Locations.csv"), "", path);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_NEW_LOCATION) {
            if (resultCode == RESULT_OK) {
                // Rebuilds the zone list the same way initView did and replaces the adapter
                // instead of notifying the old one.
                zones.clear();
                if (zoneId == -1) {
                    setTitle("Location");
                    zones = ZoneDao.getInstance(mActivity).findCourseAllZone();
                } else {
                    Zone tempZone = ZoneDao.getInstance(mActivity).findZoneForId(zoneId);
                    zones.add(tempZone);
                    setTitle(tempZone.getZonename());
                }
                locationAdapter = new LocationAllAdapter(zones, mActivity, isFromZone, this);
                lv_location.setAdapter(locationAdapter);
            }

        }

        // Called for every request code, after the reload.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showDeleteDialog(final Location location) {

        dialog = new Dialog(mActivity, R.style.dialog);

        View view = inflater.inflate(R.layout.dialog_user_delete, null);

        TextView messageTextView = (TextView) view
                .findViewById(R.id.user_delete_titleTextView);
        messageTextView.setText(getString(R.string.delete_some_related, getString(R.string.location)));

        TextView noTextView = (TextView) view
                .findViewById(R.id.user_delete_noTextView);
        TextView yesTextView = (TextView) view
                .findViewById(R.id.user_delete_yesTextView);

        noTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        yesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Deletes from the database first, then removes the row from the adapter by the
                // location's id.
                LocationDao.getInstance(mActivity).deleteLocation(location);
                locationAdapter.remove(location.getId());
            }

        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
            }
        });

        dialog.setContentView(view, new ViewGroup.LayoutParams(UtilTool
                .getfaultDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.show();

    }

    @Override
    public void onEdit(int position) {
        // Closes the swiped row before leaving the screen so it is not left open on return.
        lv_location.closeAnimate(position);
        editLocation(position);
    }

    @Override
    public void onDelete(int position) {
        lv_location.closeAnimate(position);
        if (locationAdapter.getLocations() != null) {
            Location location = locationAdapter.getLocations().get(position);
            // Rows with a null location or an id of -1 get no delete dialog.
            if (location != null && location.getId() != -1) {
                LocationActivity.this.showDeleteDialog(location);
            }
        }
    }

    /**
     * Left empty; front-view taps reach editLocation through LocationSwipeListViewListener.
     */
    @Override
    public void onFrontClicked(int position) {
    }


    private void editLocation(int position) {
        Intent addIntent = new Intent(mActivity, AddLocationActivity.class);
        // For example, with 3 locations a position of 3 makes isEmpty true, so tempLocation is
        // null and the zone id extra is -1.
        boolean isEmpty = locationAdapter == null
                || locationAdapter.getLocations() == null
                || locationAdapter.getLocations().size() == 0
                || locationAdapter.getLocations().size() <= position;
        tempLocation = isEmpty ? null : locationAdapter.getLocations().get(position);
        // This local shadows the field: the extra carries the chosen location's own zone id, not
        // the screen's.
        int zoneId = tempLocation == null || tempLocation.getZone() == null ?
                -1 : tempLocation.getZone().getId();
        addIntent.putExtra("isfromzones", isFromZone);
        addIntent.putExtra("ZONEID", zoneId);
        startActivityForResultFromBase(addIntent, REQUEST_CODE_NEW_LOCATION);
    }
}
