/*
 * Lists the stored courses, sorted by name, in a swipe list. Tapping a row makes it the
 * application's current course and closes the screen with RESULT_OK. Swiping a row left reveals
 * edit and delete actions, which the adapter reports back through IOnEditAndDeleteListener. Adding
 * and editing open AddCourseActivity, and any OK result reloads the list from CourseDao. Deletion
 * runs in an AsyncTask behind a loading dialog that the handler hides once the task is done.
 */
package com.dallelin.pogowifi.control.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallelin.pogowifi.AppCahe;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.control.cloud.DataCloudActivity;
import com.dallelin.pogowifi.control.login.ui.CourseAdapter;
import com.dallelin.pogowifi.db.dao.CourseDao;
import com.dallelin.pogowifi.db.model.Course;
import com.dallelin.pogowifi.dialog.InverseDialog;
import com.dallelin.pogowifi.model.UserModel;
import com.dallelin.pogowifi.swipelistview.BaseSwipeListViewListener;
import com.dallelin.pogowifi.swipelistview.SwipeListView;
import com.dallelin.pogowifi.util.HomeWatcher;
import com.dallelin.pogowifi.util.UtilTool;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CourseActivity extends BaseActivity implements OnClickListener, IOnEditAndDeleteListener {
	private RelativeLayout ll_add;
	private ImageView mIm_selsect_close;
	private SwipeListView courseListView;

	private List<Course> courses;
	private CourseAdapter courseAdapter;
	private InverseDialog loadingDialog;
	private static final int REQUEST_CODE_NEW_COURSE = 102;
	private static final int REQUEST_CODE_UPDATE_COURSE = 103;
	private Dialog dialog = null;
	HomeWatcher homeWatcher;
	/**
	 * what == 1 shows the loading dialog and any other value hides it. The delete task sends 2,
	 * and the delayed message after adding a course has what 0, so both only hide it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				setLoading(true);
			} else if (msg.what == 2) {
				setLoading(false);
			} else {
				setLoading(false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
		initView();
	}

	/**
	 * Reloads every course from CourseDao and orders them with case-sensitive String.compareTo, so
	 * "Zeta" sorts before "alpha". The field is replaced by a new list, so after the first call
	 * the adapter must be handed the list again through updateDate.
	 */
	private void sort() {
		List<Course> courses = CourseDao.getInstance(mActivity).findAllCourse();
		Collections.sort(courses, new Comparator<Course>() {

			@Override
			public int compare(Course lhs, Course rhs) {
				return lhs.getCoursename().compareTo(rhs.getCoursename());
			}
		});
		this.courses = courses;

	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Runs on every resume, not just once at creation.
		initHomeWatcher();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	private void initView() {
		setBtnBackVisable(false);
		removeTitleView();
		mIm_selsect_close = (ImageView) findViewById(R.id.im_selsect_close);
		ll_add = (RelativeLayout) findViewById(R.id.ll_add);
		courseListView = (SwipeListView) findViewById(R.id.lv_course);
		// Must come before the adapter is built, because courses is null until sort assigns it.
		sort();
		courseAdapter = new CourseAdapter(courses, mActivity, this);
		courseListView.setAdapter(courseAdapter);
		courseListView.setSwipeListViewListener(new TestBaseSwipeListViewListener());
		reload();
		ll_add.setOnClickListener(this);
		mIm_selsect_close.setOnClickListener(this);

		UserModel userModel = AppCahe.getLoginInfo(this);
		// The add button is shown only when the user type is 1 and the role is "admin" or "super".
		// Every other user gets GONE.
		if (userModel.getUserType() == 1) {
			if (userModel.getUser_role().equals("admin") || userModel.getUser_role().equals("super")) {
				ll_add.setVisibility(View.VISIBLE);
			} else {
				ll_add.setVisibility(View.GONE);
			}
		} else {
			ll_add.setVisibility(View.GONE);
		}
	}

	private int getDeviceWidth() {
		DisplayMetrics dm = null;
		dm = getResources().getDisplayMetrics();
		int mScreenWidth = dm.widthPixels;
		return mScreenWidth;
	}

	/**
	 * Configures left-only swipes with no animation, and long presses do not open a row.
	 */
	private void reload() {
		// 设置滑动模式
		courseListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		// 设置左滑时显示的 view
		courseListView.setSwipeActionLeft(0);

		// The offset is the screen width minus 180dp. For example, on a 1080px screen where dip2px
		// turns 180dp into 540px, the offset is 540.
		courseListView.setOffsetLeft(getDeviceWidth() - UtilTool.dip2px(mActivity, 180));// 设置左边距
		courseListView.setAnimationTime(0);
		courseListView.setSwipeOpenOnLongPress(false);

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Both the close icon and the back key return RESULT_OK, so the caller sees the same
		// result however the screen is left.
		switch (v.getId()) {
		case R.id.im_selsect_close:
			setResult(RESULT_OK);
			finishFromBase();
			break;
		case R.id.ll_add:
			intent = new Intent(mActivity, AddCourseActivity.class);
			startActivityForResultFromBase(intent, REQUEST_CODE_NEW_COURSE);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finishFromBase();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// A new course with an add_course_id other than -1 posts a what-0 message after 1
			// second, which the handler treats as "hide loading". Any OK result from adding or
			// editing then reloads the list.
			if ((requestCode == REQUEST_CODE_NEW_COURSE) && data != null && -1 != data.getExtras().getInt("add_course_id")) {
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = data.getExtras().getInt("add_course_id");
				handler.sendMessageDelayed(msg, 1000);
			}
			sort();
			// The adapter must get the new list that sort just created.
			courseAdapter.updateDate(courses);
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * The dialog is kept in a field so the inner click listeners can dismiss it. "Yes" dismisses
	 * it, shows the loading dialog and starts the background delete.
	 */
	private void showDeleteDialog(final Course course) {
		dialog = new Dialog(mActivity, R.style.dialog);
		View view = inflater.inflate(R.layout.dialog_user_delete, null);
		TextView title = (TextView) view.findViewById(R.id.user_delete_titleTextView);
		title.setText("Do you want delete Course And DataFile?");
		TextView noTextView = (TextView) view.findViewById(R.id.user_delete_noTextView);
		TextView yesTextView = (TextView) view.findViewById(R.id.user_delete_yesTextView);
		noTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		yesTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				setLoading(true);
				new DeleteCourseAysTask().execute(course);
			}
		});
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		dialog.setContentView(view, new ViewGroup.LayoutParams(UtilTool.getfaultDialogWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
	}

	@Override
	public void onEdit(int position) {
		// Closes the swiped row before opening the editor, which receives the course at this
		// position as "edit_course".
		courseListView.closeAnimate(position);
		Intent addIntent = new Intent(mActivity, AddCourseActivity.class);
		addIntent.putExtra("edit_course", courses == null ? null : courses.get(position));
		startActivityForResultFromBase(addIntent, REQUEST_CODE_UPDATE_COURSE);
	}

	@Override
	public void onDelete(int position) {
		// Position indexes into courses, which must be the same order the adapter shows. Null rows
		// and rows with id -1 are ignored.
		courseListView.closeAnimate(position);
		if (courses != null) {
			Course course = courses.get(position);
			if (course == null || course.getId() == -1) {
				return;

			}
			showDeleteDialog(course);
		}
	}

	/**
	 * Deletes the course off the main thread. onPostExecute runs on the main thread, removes the
	 * same course from the list (by equals) and refreshes the adapter only if it was found. It
	 * then sends 2, or 0 for a null result, and both hide the loading dialog.
	 */
	class DeleteCourseAysTask extends AsyncTask<Course, String, Course> {

		@Override
		protected Course doInBackground(Course... params) {
			CourseDao.getInstance(mActivity).deleteCourse(params[0]);
			return params[0];
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Course result) {
			super.onPostExecute(result);

			if (courses.remove(result)) {
				courseAdapter.notifyDataSetChanged();
			}
			handler.sendEmptyMessage(result == null ? 0 : 2);

		}
	}

	@Override
	public void onFrontClicked(int position) {

	}

	/**
	 * Creates a single InverseDialog lazily and reuses it for every show and hide.
	 */
	private void setLoading(boolean isLoading) {
		if (isLoading) {
			if (loadingDialog == null) {
				loadingDialog = new InverseDialog(mActivity, false);
			}
			loadingDialog.show();
		} else {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}

	class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
		public TestBaseSwipeListViewListener() {
			super();
		}

		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			if (courses != null) {
				Course course = courses.get(position);
				if (course == null || course.getId() == -1) {
					return;

				}
				// Choosing a different course clears the selected zone and resets the zone type to
				// "ALL". If no course was set before, the zone state is kept.
				if (PogoWifiApplication.getInstance().getCourse() != null
						&& PogoWifiApplication.getInstance().getCourse().getId() != course.getId()) {
					PogoWifiApplication.selectZone = null;
					PogoWifiApplication.zoneTypeName = "ALL";
				}
				PogoWifiApplication.getInstance().setCourse(course);
				setResult(RESULT_OK);
				finishFromBase();
			}
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {

		}

		@Override
		public void onFirstListItem() {
			super.onFirstListItem();
		}

		@Override
		public void onLastListItem() {
			super.onLastListItem();
		}
	}

	/**
	 * When the Wi-Fi SSID contains "POGO" or "pogo", it shows an alert with only the confirm
	 * button. Otherwise it opens DataCloudActivity directly.
	 */
	private void showCloudDialog() {

		View view = inflater.inflate(R.layout.dialog_cloud, null);
		TextView bodyTextView = (TextView) view.findViewById(R.id.user_delete_titleTextView);
		TextView cancleTextView = (TextView) view.findViewById(R.id.user_delete_noTextView);
		TextView sureTextView = (TextView) view.findViewById(R.id.user_delete_yesTextView);
		final String SSid = UtilTool.getWifiSSID(mActivity);
		if (SSid.contains("POGO") || SSid.contains("pogo")) {
			bodyTextView.setText(getString(R.string.alert_connect_gps));
			cancleTextView.setVisibility(View.GONE);
			cancleTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			sureTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// SSid is the final value already matched above, so in this branch the button
					// only dismisses the dialog.
					if (!(SSid.contains("POGO") || SSid.contains("pogo"))) {
						Intent intent = new Intent(mActivity, DataCloudActivity.class);
						startActivity(intent);
					}
					dialog.dismiss();
				}
			});
			// The listeners read the dialog field when clicked, so assigning it after wiring them
			// still lets them dismiss this dialog.
			dialog = new Dialog(mActivity, R.style.dialog);

			dialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

				}
			});
			dialog.setContentView(view, new ViewGroup.LayoutParams(UtilTool.getfaultDialogWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.show();
		} else {
			Intent intent = new Intent(mActivity, DataCloudActivity.class);
			startActivity(intent);
		}
	}
}
