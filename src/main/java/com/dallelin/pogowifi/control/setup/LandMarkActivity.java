/*
 * Lists the course's landmarks using BaseSwipeListActivity's list and LandmarkAdapter. The data is
 * reloaded from LandmarkDao.findCourseAllLandmark on every resume, after a successful add or edit
 * and after a delete. Add and edit both open AddLandmarkActivity; edit also passes "isEdit" and
 * the landmark object.
 */
package com.dallelin.pogowifi.control.setup;

import android.content.Intent;
import android.os.Bundle;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.adapter.LandmarkAdapter;
import com.dallelin.pogowifi.control.BaseSwipeListActivity;
import com.dallelin.pogowifi.db.dao.LandmarkDao;
import com.dallelin.pogowifi.db.model.Landmark;
import com.dallelin.pogowifi.dialog.DeleteDialog;

import java.util.ArrayList;
import java.util.List;

public class LandMarkActivity extends BaseSwipeListActivity {
	/**
	 * This list is handed to the adapter, and onDelete, onEdit and clickItem look up rows by
	 * position in it.
	 */
	private List<Landmark> landmarks = new ArrayList<Landmark>();
	private LandmarkAdapter landmarkAdapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.LandMark));
		addText.setText(R.string.add_new);
		landmarkAdapter = new LandmarkAdapter(landmarks, this, this);
		listView.setAdapter(landmarkAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume shows any changes made while this screen was hidden.
		updateAdapter();
	}

	@Override
	public void openAddPage() {
		Intent intent = new Intent(this, AddLandmarkActivity.class);
		// REQUEST_ADD_PAGE is shared by add and edit, and both reload through returnSuccessful.
		startActivityForResult(intent, REQUEST_ADD_PAGE);
	}

	@Override
	public void onDelete(int position) {
		super.onDelete(position);
		// The landmark is captured before the dialog opens, so yes deletes the row that was
		// swiped.
		final Landmark landmark = landmarks.get(position);
		showDeleteDialog("Do you want to delete the landmark?", new DeleteDialog.IClickListener() {

			@Override
			public void yes() {
				LandmarkDao.getInstance(LandMarkActivity.this).deleteLandmark(landmark);
				// After a delete, the list is reloaded from the DAO rather than having the item
				// removed locally.
				updateAdapter();
			}

			@Override
			public void no() {
			}

			@Override
			public void dismiss() {
			}
		});
	}

	@Override
	public void onEdit(int position) {
		super.onEdit(position);
		editLandmark(landmarks.get(position));
	}

	@Override
	public void returnSuccessful(Intent data) {
		updateAdapter();
	}

	private void updateAdapter() {
		landmarkAdapter.updateData(LandmarkDao.getInstance(this).findCourseAllLandmark());
	}

	@Override
	public void clickItem(int position) {
		editLandmark(landmarks.get(position));
	}
	
	/**
	 * Uses the same REQUEST_ADD_PAGE code as add, so a successful edit also reloads through
	 * returnSuccessful.
	 */
	private void editLandmark(Landmark landmark) {
		Intent intent = new Intent(this, AddLandmarkActivity.class);
		intent.putExtra("isEdit", true);
		intent.putExtra("landmark_object", landmark);
		startActivityForResult(intent, REQUEST_ADD_PAGE);
	}
}
