/*
 * Lets the user create a landmark or edit one passed in the intent, then stores it through
 * LandmarkDao. onCreate builds the views, then initViews sets up the type picker before initData,
 * which needs that picker, fills the form in edit mode. save runs checkInput, copies the form into
 * the Landmark, and either updates it or inserts it with the current course id and links the
 * pending memos to it. Both paths then refresh the course status and finish with RESULT_OK.
 */
package com.dallelin.pogowifi.control.setup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseGpsActivity;
import com.dallelin.pogowifi.control.login.ui.LoginEditText;
import com.dallelin.pogowifi.db.dao.CourseDao;
import com.dallelin.pogowifi.db.dao.LandmarkDao;
import com.dallelin.pogowifi.db.dao.MemoDao;
import com.dallelin.pogowifi.db.model.Landmark;
import com.dallelin.pogowifi.model.LandmarkType;
import com.dallelin.pogowifi.model.Memo;
import com.dallelin.pogowifi.model.Picker;
import com.dallelin.pogowifi.util.DeviceUtil;
import com.dallelin.pogowifi.util.StringUtil;
import com.dallelin.pogowifi.util.UtilTool;
import com.dallelin.pogowifi.view.SelectEditText;
import com.dallelin.pogowifi.view.popup.PickPopupWindow;

import java.util.List;

public class AddLandmarkActivity extends BaseGpsActivity {

	/**
	 * Set from the "isEdit" extra; it makes save update rather than insert and lets checkInput
	 * accept an unchanged name.
	 */
	private boolean isEdit = false;

	private PickPopupWindow pickTypeWindow;

	private SelectEditText lmType;
	private LoginEditText lmName;
	private EditText lmDesc;

	/**
	 * Null until initData reads the "landmark_object" extra; save creates a new one when none was
	 * passed.
	 */
	private Landmark landmark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.new_landmark));
		setCustomContentView(R.layout.act_add_landmark, Memo.MemoType.LANDMARK);
		setLatAndLonView(R.id.tvLatitude, R.id.tvLongitude);

		lmType = (SelectEditText) findViewById(R.id.lmType);
		lmName = (LoginEditText) findViewById(R.id.etLmName);
		lmDesc = (EditText) findViewById(R.id.etLmDesc);

		// initViews must run first, because initData sets the selection on pickTypeWindow, which
		// initViews creates.
		initViews();
		initData();
	}

	private void initViews() {
		lmName.setHint(R.string.name);
		lmDesc.setHint(R.string.desc);

		lmType.setClickListener(new SelectEditText.ClickListener() {

			@Override
			public void onClick() {
				DeviceUtil.hideVirtualKeyboard(mActivity, lmType);
				if (pickTypeWindow != null) {
					pickTypeWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});

		// The first picker is the default type, so convertToPickers must return at least one entry
		// or get(0) throws.
		List<Picker> pickers = LandmarkType.convertToPickers(this);
		pickTypeWindow = new PickPopupWindow(this, pickers, pickers.get(0));
		lmType.setText(pickTypeWindow.getCurrentSelect().getName());
		pickTypeWindow.setTitle(R.string.landmark_type_select);
		// The type field only changes when the popup closes, and then shows the selection made in
		// it.
		pickTypeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				lmType.setText(pickTypeWindow.getCurrentSelect().getName());
			}
		});
	}

	private void initData() {

		isEdit = getIntent().getBooleanExtra("isEdit", false);
		// 获取传进来的地标对象
		landmark = (Landmark) this.getIntent().getSerializableExtra("landmark_object");
		// 如果地标对象不为空且为编辑模式则是编辑地标
		if (landmark == null || !isEdit) {
			return;
		}

		setTitle(getString(R.string.add_Landmark));
		pickTypeWindow.setCurrentSelect(LandmarkType.findPickerByCode(this, landmark.getType()));
		lmType.setText(pickTypeWindow.getCurrentSelect().getName());
		lmName.setText(landmark.getName());
		lmDesc.setText(landmark.getDescription());
		// An empty stored latitude is shown as "0"; longitude gets no such fallback.
		latitudeTV.setText("" + UtilTool.doubleFormat(TextUtils.isEmpty(landmark.getLatitude()) ? "0" : landmark.getLatitude()) + "");
		longitudeTV.setText("" + UtilTool.doubleFormat(landmark.getLongitude()));
		// In edit mode memoParent is set to the stored landmark's id.
		memoParent = landmark.getId();
	}

	@Override
	protected void save() {
		// checkInput already includes the coordinate check, so a false return just stops the save
		// here.
		if (!checkInput()) {
			return;
		}
		if (landmark == null) {
			landmark = new Landmark();
		}
		if (!checkGps()) {
			return;
		}
		// Commas become dots so a locale-formatted "12,5" is stored as 12.5.
		landmark.setLatitude(UtilTool.doubleFormat(latitudeTV.getText().toString().trim().replace(",", ".")));
		landmark.setLongitude(UtilTool.doubleFormat(longitudeTV.getText().toString().trim().replace(",", ".")));
		landmark.setName(lmName.getText().toString());
		landmark.setDescription(StringUtil.format(lmDesc.getText().toString()));
		landmark.setType(pickTypeWindow.getCurrentSelect().getCode());
		landmark.setUpload(true);
		if (isEdit) {
			LandmarkDao.getInstance(this).updateLandmark(landmark);
		}
		else {
			// Only new landmarks get a course id, taken from the application's current course;
			// edited ones keep theirs, which the status update below reads.
			landmark.setCourseId(PogoWifiApplication.getInstance().getCourse().getId());
			LandmarkDao.getInstance(this).insertLandmark(landmark);

			// Memos collected in memoList are linked after the insert, using the id the landmark
			// then holds, and saved with the LANDMARK type.
			List<Memo> memos = Memo.toList(memoList);
			for (Memo memo : memos) {
				memo.setParentId(landmark.getId());
				memo.setType(Memo.MemoType.LANDMARK.ordinal());
				MemoDao.getInstance(mActivity).insertMemo(memo);
			}
			showToast(R.string.add_landmark_succ);
		}
		CourseDao.getInstance(mActivity).updateCourseStatus(landmark.getCourseId());
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Checks run in order and stop at the first failure: empty name, a double quote in the name, a
	 * double quote in the description, the coordinates, then a duplicate name. Example: editing a
	 * landmark and keeping its name returns true without the database lookup; renaming it to an
	 * existing name shows same_name_exist and returns false.
	 */
	private boolean checkInput() {
		String lmNameInput = lmName.getText().toString();
		if (StringUtil.isEmpty(lmNameInput)) {
			showMessageDialog(getResources().getString(R.string.input_is_null, "name"));
		}
		else if (lmNameInput.contains("\"")) {
			showMessageDialog(getResources().getString(R.string.not_quotation, "Name"));
		}
		else if (!StringUtil.isEmpty(lmDesc.getText().toString()) && lmDesc.getText().toString().contains("\"")) {
			showMessageDialog(getResources().getString(R.string.not_quotation, "Description"));
		}
		else if (checkGps()) {
			if (isEdit && lmNameInput.equals(landmark.getName())) {
				return true;
			}
			else if (!LandmarkDao.getInstance(this).isNameExists(lmNameInput)) {
				return true;
			}
			showMessageDialog(getResources().getString(R.string.same_name_exist, "name"));
		}
		return false;
	}

}
