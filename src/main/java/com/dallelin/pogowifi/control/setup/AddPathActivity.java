/*
 * Shows a form to create a path or edit one passed in: name, description, a type, a diameter for
 * types that have one, and a list of GPS points filled through setGps. The type popup drives the
 * diameter choices: on each dismissal setDiameterDetails swaps in the list for that type, its
 * first entry is selected, and the chosen code is kept in the diameter field. save validates the
 * input, then inserts a new path with its pending memos or updates the edited one. It then
 * refreshes the course status and finishes with RESULT_OK.
 */
package com.dallelin.pogowifi.control.setup;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseGpsActivity;
import com.dallelin.pogowifi.control.login.ui.LoginEditText;
import com.dallelin.pogowifi.control.setup.ui.GpsCell;
import com.dallelin.pogowifi.db.dao.CourseDao;
import com.dallelin.pogowifi.db.dao.MemoDao;
import com.dallelin.pogowifi.db.dao.PathDao;
import com.dallelin.pogowifi.db.model.Path;
import com.dallelin.pogowifi.model.Memo;
import com.dallelin.pogowifi.model.PathType;
import com.dallelin.pogowifi.model.Picker;
import com.dallelin.pogowifi.util.DeviceUtil;
import com.dallelin.pogowifi.util.StringUtil;
import com.dallelin.pogowifi.view.GpsSwipeList;
import com.dallelin.pogowifi.view.SelectEditText;
import com.dallelin.pogowifi.view.popup.PickPopupWindow;

import java.util.List;

public class AddPathActivity extends BaseGpsActivity {

    private LoginEditText pathName;
    private EditText pathDesc;
    private SelectEditText pathType;
    private SelectEditText pathDiameter;// 管径
    private GpsSwipeList gpsListView;

    private boolean isEdit = false;
    private Path path;

    private List<Picker> typePickers;
    private PickPopupWindow pickTypeWindow;
    private List<Picker> diameterPickers;
    private PickPopupWindow pickDiameterWindow;

    /**
     * Stays null until a type or diameter choice sets it; setDiameterText needs it non-null.
     */
    private Picker diameterSelected;// 当前管径的type
    /**
     * Also -1 when the type has no diameter; this is the value save stores.
     */
    private int diameter = -1;// 管径选择确定后赋值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.new_path));

        setCustomContentView(R.layout.act_add_path, Memo.MemoType.PATH);

        pathName = (LoginEditText) findViewById(R.id.etPathName);
        pathDesc = (EditText) findViewById(R.id.etPathDesc);
        pathType = (SelectEditText) findViewById(R.id.pathType);
        pathDiameter = (SelectEditText) findViewById(R.id.pathDiameter);
        gpsListView = (GpsSwipeList) findViewById(R.id.gpsLayout);
        // After the list confirms a deletion, the form scrolls to its bottom.
        gpsListView.setClickListener(new GpsSwipeList.ClickListener() {

            @Override
            public void yesDelete() {
                mCustomLayout.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        initViews();
        initData();
    }

    private void initViews() {
        pathName.setHint(R.string.name);
        pathDesc.setHint(R.string.desc);
        typePickers = PathType.convertToPickers(this);
        /* 类型选择的弹窗 */
        pickTypeWindow = new PickPopupWindow(this, typePickers, typePickers.get(0));
        pickTypeWindow.setTitle(R.string.path_type_select);
        pickTypeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Every dismissal re-applies the current type, even an unchanged one: the diameter
                // list is replaced for that type and reset to its first entry, so an earlier
                // diameter choice is lost.
                pathType.setText(pickTypeWindow.getCurrentSelect().getName());
                setDiameterDetails(pickTypeWindow.getCurrentSelect().getCode());
                // For a type without diameters the list is null, so diameterSelected keeps its old
                // value while diameter has already been reset to -1.
                if (diameterPickers != null && diameterPickers.size() > 0) {
                    diameterSelected = diameterPickers.get(0);
                    setDiameterText();
                }
            }
        });

        // A new path starts on the first type in the list.
        pathType.setText(typePickers.get(0).getName());
        pathType.setClickListener(new SelectEditText.ClickListener() {

            @Override
            public void onClick() {
                DeviceUtil.hideVirtualKeyboard(mActivity, pathType);
                /* 点击显示类型选择条 */
                if (pickTypeWindow != null) {
                    pickTypeWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });

        // 管径选择
        diameterPickers = PathType.getIrrigationLineDiameters();
        // Created while diameterSelected is still null; the current list and selection are pushed
        // in again before each showing, since a type change may have replaced the list.
        pickDiameterWindow = new PickPopupWindow(this, diameterPickers, diameterSelected);
        pickDiameterWindow.setTitle(R.string.diameter_select);
        pickDiameterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                diameterSelected = pickDiameterWindow.getCurrentSelect();
                setDiameterText();
            }
        });

        pathDiameter.setButtonText(getResources().getString(R.string.Diameter));
        pathDiameter.setClickListener(new SelectEditText.ClickListener() {

            @Override
            public void onClick() {
                DeviceUtil.hideVirtualKeyboard(mActivity, pathDiameter);
                if (pickDiameterWindow != null) {
                    pickDiameterWindow.updateDatas(diameterPickers, diameterSelected);
                    pickDiameterWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });
    }

    private void initData() {
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        path = (Path) getIntent().getSerializableExtra("path_object");
        // Edit mode needs both the flag and a path object; the form is refilled from it, with the
        // points string turned into GPS cells and the diameter looked up by code in the list for
        // the stored type.
        if (path != null && isEdit) {
            setTitle(getString(R.string.add_path));
            memoParent = path.getId();
            pickTypeWindow.setCurrentSelect(Picker.findPickerByCode(typePickers, path.getType()));
            pathType.setText(pickTypeWindow.getCurrentSelect().getName());
            pathName.setText(path.getName());
            pathDesc.setText(path.getDescription());
            gpsListView.setCells(GpsCell.str2list(path.getPoints()));
            setDiameterDetails(path.getType());
            if (diameterPickers != null) {
                diameterSelected = Picker.findPickerByCode(diameterPickers, path.getDiameter());
                setDiameterText();
            }
        }
    }

    @Override
    protected void setGps(double latitude, double longitude) {
        // Each coordinate passed in is appended to the point list, which save writes back through
        // GpsCell.createPoints.
        gpsListView.addGps(latitude, longitude);
        mCustomLayout.fullScroll(ScrollView.FOCUS_DOWN);// 让滚动视图自动到达底部
    }

    @Override
    protected void save() {
        if (checkInput()) {
            // In edit mode the path passed in is updated in place; otherwise a new Path is built.
            if (path == null) {
                path = new Path();
            }

            path.setName(pathName.getText().toString());
            path.setType(pickTypeWindow.getCurrentSelect().getCode());
            path.setDescription(pathDesc.getText().toString());
            path.setPoints(GpsCell.createPoints(gpsListView.getCells()));
            // diameter is -1 when the type has no diameter or none has been chosen.
            path.setDiameter(diameter);
            path.setUpload(true);

            if (!isEdit) {
                // A new path takes the application's current course id, and its memos are stored
                // only after the insert, each linked through path.getId() and tagged with the PATH
                // memo type.
                path.setCourseId(PogoWifiApplication.getInstance().getCourse().getId());
                PathDao.getInstance(this).insertPath(path);
                List<Memo> list = Memo.toList(memoList);
                for (Memo row : list) {
                    row.setParentId(path.getId());
                    row.setType(Memo.MemoType.PATH.ordinal());
                    MemoDao.getInstance(mActivity).insertMemo(row);
                }
                showToast(R.string.add_path_succ);
            } else {
                // An edit only updates the path row; no memos are written here.
                PathDao.getInstance(this).updatePath(path);
            }
            // In both modes the course status is refreshed with the path's course id before
            // RESULT_OK is returned.
            CourseDao.getInstance(mActivity).updateCourseStatus(path.getCourseId());
            setResult(RESULT_OK);
            finish();
        }
    }

    private boolean checkInput() {
        boolean flag = false;
        String name = pathName.getText().toString();

        // Rules are checked in order and the first failure shows its dialog: empty name, a double
        // quote in the name, a double quote in a non-empty description, then a name that already
        // exists.
        if (StringUtil.isEmpty(name)) {
            showMessageDialog(getResources().getString(R.string.input_is_null, "name"));
        } else if (name.contains("\"")) {
            showMessageDialog(getResources().getString(R.string.not_quotation, "Name"));
        } else if (!StringUtil.isEmpty(pathDesc.getText().toString()) && pathDesc.getText().toString().contains("\"")) {
            showMessageDialog(getResources().getString(R.string.not_quotation, "Description"));
        } else if (isEdit && name.equals(path.getName())) {
            flag = true;
        } else if (PathDao.getInstance(this).isNameExists(name)) {
            showMessageDialog(getResources().getString(R.string.same_name_exist, "name"));
        } else {
            flag = true;
        }
        return flag;
    }

    private void setDiameterDetails(int type) {
        // Only irrigation and drain lines have diameters, each with its own list and a visible
        // diameter field; any other type hides the field, drops the list and resets diameter to
        // -1. The current selection is not changed here.
        switch (type) {
            case PathType.IRRIGATION_LINE: {// 灌溉管线
                diameterPickers = PathType.getIrrigationLineDiameters();
                pathDiameter.setVisibility(View.VISIBLE);
            }
            break;

            case PathType.DRAIN_LINE: {// 排水管道
                diameterPickers = PathType.getDrainPipeDiameters();
                pathDiameter.setVisibility(View.VISIBLE);
            }
            break;

            default:
                pathDiameter.setVisibility(View.GONE);
                diameterPickers = null;
                diameter = -1;
                break;
        }
    }

    private void setDiameterText() {
        // Copies the selected picker's code, which save stores, and shows its name.
        diameter = diameterSelected.getCode();
        pathDiameter.setText(diameterSelected.getName());
    }
}
