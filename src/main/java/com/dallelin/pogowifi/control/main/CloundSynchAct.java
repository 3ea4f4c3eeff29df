/*
 * Runs a cloud sync screen that logs the saved user in again, pushes local settings, uploads
 * pending data, spec records and images, then downloads settings before closing. Each network step
 * runs on its own background thread and ends by posting a code to the handler, which starts the
 * next step on the main thread: UPDATA_ACCOUNT leads to uploadSetting, DOWNLOADING_SETTING to the
 * record upload or the download, UPLOAD_SETTING_SUCCESS to downloadSetting, and FINISH to Finish.
 * The pending lists, image list and failure flags are activity fields, filled before an upload and
 * read by later steps. A separate thread animates progress dots until stopSynch is called.
 */
package com.dallelin.pogowifi.control.main;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dallelin.pogowifi.AppCahe;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.control.cloud.Cloud;
import com.dallelin.pogowifi.db.dao.CourseDao;
import com.dallelin.pogowifi.db.dao.DataDao;
import com.dallelin.pogowifi.db.dao.DataSetDao;
import com.dallelin.pogowifi.db.dao.SpecDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Course;
import com.dallelin.pogowifi.db.model.Data;
import com.dallelin.pogowifi.db.model.DataSet;
import com.dallelin.pogowifi.db.model.MySpec;
import com.dallelin.pogowifi.db.model.User;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.dialog.MessageDialog;
import com.dallelin.pogowifi.model.UserModel;
import com.dallelin.pogowifi.util.CSVTool;
import com.dallelin.pogowifi.util.CloudHttpUtil;
import com.dallelin.pogowifi.util.DateUtil;
import com.dallelin.pogowifi.util.EmailUtil;
import com.dallelin.pogowifi.util.FTPTool;
import com.dallelin.pogowifi.util.FileUtil;
import com.dallelin.pogowifi.util.ShareprefrenceTool;
import com.dallelin.pogowifi.util.StringUtil;
import com.dallelin.pogowifi.util.UtilTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;
import org.json.JSONException;
import org.json.JSONObject;

public class CloundSynchAct extends BaseActivity {

	/**
	 * Handler message codes. They start at 9, so they never collide with the values 1 to 5 the dot
	 * animation sends.
	 */
	private static final int TYPE_FAIL = 9;
	private static final int UPDATE = 10;
	private static final int TASK_COMP = 11;
	private static final int FINISH = 12;
	private static final int STARTFTP = 13;
	private static final int UPDATA_ACCOUNT = 14;
	private static final int UPLOAD_SETTING_SUCCESS = 15;
	private static final int NO_SDCARD = 16;
	private static final int DOWNLOADING_SETTING = 17;
	private static final int NO_LOGIN = 18;

	/**
	 * Last settings response from downloadSetting, written on its background thread.
	 */
	private String downLoadData;
	private String loginUser;
	private String pwd;
	private FTPClient client = null;
	int i = 0;
	/**
	 * Data rows not yet marked uploaded. isNeedUploadData fills this, createFtpData reads it, and
	 * updataLoadStatus marks each row once the post succeeds.
	 */
	private List<Data> upLoaddata = new ArrayList<Data>();
	private List<MySpec> upLoadSpec = new ArrayList<MySpec>();
	/**
	 * Set only when the user declines the no-login dialog; it makes Finish return RESULT_CANCELED.
	 */
	private boolean isCancled = false;
	/**
	 * Set by uploadData or uploadSpec when a post fails. Finish reads it to show a failure dialog
	 * instead of closing straight away, and clears it.
	 */
	private boolean isHttpPostData = false;
	/**
	 * Says which post failed: 1 for data, 2 for spec. Finish picks the dialog text from it.
	 */
	private int isHttpPostType;
	String course = null;
	/**
	 * Course id to course name, used to write the group header row of each exported block.
	 */
	private HashMap<Integer, String> courseMap = new HashMap<Integer, String>();
	private HashMap<Integer, String> zoneMap = new HashMap<Integer, String>();
	/**
	 * Index into infoList of the file being sent. It starts at -1, so the first TASK_COMP moves it
	 * to 0.
	 */
	private int loadIndex = -1;
	/**
	 * Image files to upload. Each map has the single key "pogoimage" holding a local path.
	 */
	ArrayList<HashMap<String, String>> fileList = new ArrayList<HashMap<String, String>>();
	/**
	 * Which record types are pending. uploadDataOrSpec sets both flags, and they choose which
	 * posts run and which files an error email attaches.
	 */
	boolean hasData = false;
	boolean hasSpec = false;

	private MessageDialog messageDialog;

	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	/**
	 * Keeps the dot animation thread looping. Clearing it lets that thread stop after its current
	 * sleep.
	 */
	private boolean isRun;
	/**
	 * Account parsed from the login response. It stays null if the login fails, so the later
	 * checks on it skip their expiry branch.
	 */
	private UserModel userModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cloundsynch);
		initView();
	}

	/**
	 * The sync starts as soon as the screen is built. The login data comes from the cache, not
	 * from user input.
	 */
	private void initView() {
		removeTitleView();
		setBtnBackVisable(false);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		img4 = (ImageView) findViewById(R.id.img4);
		UserModel user = AppCahe.getLoginInfo(this);
		this.loginUser = user.getUser_email();
		this.pwd = user.getUser_psw();

		// The lookup maps must be filled before any export runs, because the CSV builders read
		// them.
		initCourseMap();
		initZonemap();
		upLoad();
		// The flag is set before the animation thread starts, so its loop condition is already
		// true on its first check.
		isRun = true;
		new Thread(runnable).start();

	}
	
	/**
	 * Only stops the dot animation. Network threads already started keep running.
	 */
	public void stopSynch(){
		isRun = false;
	}

	@Override
	protected void onDestroy() {
		stopSynch();
		super.onDestroy();
	}

	// cycles the progress dots while the sync is running
	Runnable runnable = new Runnable() {

		// Counts down and wraps: starting from 5 it sends 4, 3, 2, 1, then 5, and repeats every
		// 600 ms. The handler hides all dots on 4, shows img3, img2 and img1 on 3, 2 and 1, and
		// ignores 5, which gives a pause before the next cycle.
		public void run() {
			int i = 5;
			while (isRun) {
				--i;
				if (i<1) {
					i = 5;
				}
				try {
					Thread.sleep(600);
					Message msg = new Message();
					msg.what = i;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Rebuilds the map from the database. Clearing it first drops ids that were deleted since the
	 * last build.
	 */
	private void initCourseMap() {
		courseMap.clear();
		List<Course> courses = CourseDao.getInstance(mActivity)
				.findAllCourse();
		if (courses != null) {
			for (Course course : courses) {
				courseMap.put(course.getId(), course.getCoursename());
			}
		}
	}

	/**
	 * Same rebuild as the course map, keyed by zone id, for the zone-name columns of each row.
	 */
	private void initZonemap() {
		zoneMap.clear();
		List<Zone> zones = ZoneDao.getInstance(mActivity).findAllZone();
		if (zones != null) {
			for (Zone zone : zones) {
				zoneMap.put(zone.getId(), zone.getZonename());
			}
		}
	}

	/**
	 * Writes the data and spec text to two text files named after the login email plus a
	 * timestamp, then mails them through copyEmail. An empty string is still written out.
	 */
	private void sendEmailToJeff(String uploadData, String uploadSpec) {
		String emailDataFileName = loginUser + "_DATA"
				+ UtilTool.getTimestamp(mActivity) + ".txt";
		String emailDataFilePath = CSVTool.writeToTxt(uploadData,
				emailDataFileName);
		String specFileName = loginUser + "_SPEC"
				+ UtilTool.getTimestamp(mActivity) + ".txt";
		String specFilePath = CSVTool.writeToTxt(uploadSpec, specFileName);
		copyEmail(emailDataFilePath, specFilePath);
	}

	/**
	 * Empty input and text that is not JSON are errors. JSON without a boolean "error" key counts
	 * as success.
	 */
	private boolean isError(String str) {
		boolean isError = false;
		// Treats a missing response as an error. optBoolean returns false when the key is absent,
		// so a JSON body without "error" counts as success.
		if (TextUtils.isEmpty(str)) {
			isError = true;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(str);
				isError = jsonObject.optBoolean("error");
			} catch (JSONException e) {
				e.printStackTrace();
				isError = true;
			}
		}
		return isError;
	}

	/**
	 * Two null paths post NO_SDCARD. Otherwise only the non-null paths are attached, in
	 * data-then-spec order.
	 */
	private void copyEmail(String dataFilePath, String specFilePath) {
		if (dataFilePath == null && specFilePath == null) {
			handler.sendEmptyMessage(NO_SDCARD);
		} else if (dataFilePath != null && specFilePath != null) {
			String[] filePaths = new String[] { dataFilePath, specFilePath };
			EmailUtil.sendSMTPEmail(this, filePaths);

		} else if (dataFilePath != null) {
			EmailUtil.sendSMTPEmail(this, new String[] { dataFilePath });
		} else {
			EmailUtil.sendSMTPEmail(this, new String[] { specFilePath });
		}
	}

	/**
	 * Always attaches the error file, plus the original dump for each failed type. The callers in
	 * this class always pass at least one true; with both false the path array would stay null.
	 */
	private void sendEmailErrorAndOrigin(boolean hasData, boolean hasSpec) {
		String[] filePaths = null;
		String subject = "Upload failed: ";
		if (hasData && hasSpec) {
			filePaths = new String[] { FileUtil.errorFilePath,
					FileUtil.dataOriginFilePath, FileUtil.specOriginFilePath };
			subject += "data + spec";
		} else if (hasData && !hasSpec) {
			filePaths = new String[] { FileUtil.errorFilePath,
					FileUtil.dataOriginFilePath };
			subject += "data";
		} else if (!hasData && hasSpec) {
			filePaths = new String[] { FileUtil.errorFilePath,
					FileUtil.specOriginFilePath };
			subject += "spec";
		}
		EmailUtil.sendErrorAndUploadData(mActivity, subject, filePaths);

	}

	/**
	 * Resets the pending lists and returns true if any unsent data row, spec or image is found. It
	 * also changes the database: the data-set counter of each zone that holds pending items is
	 * raised here, before any upload has run.
	 */
	public boolean isNeedUploadData() {
		// Gives infoList a fresh, empty list on each call, so the UPDATE and TASK_COMP handlers
		// never see files from an earlier run.
		infoList = new ArrayList<TransInfo>();
		upLoaddata.clear();
		fileList.clear();
		List<Data> tempData = DataDao.getInstance(mActivity).findAllData();
		Set<Integer> zoneIds = new HashSet<Integer>();
		if (tempData != null && !tempData.isEmpty()) {
			for (Data data_ : tempData) {
				if (data_ != null) {
					// A false status means the row is not uploaded yet. Rows already sent are
					// skipped.
					if (!data_.isStatus()) {
						upLoaddata.add(data_);
						if (data_.getZone() != null) {
							zoneIds.add(data_.getZoneId());
						}
						if (!TextUtils.isEmpty(data_.getImageName())) {
							String fileName = data_.getImageName();
							HashMap<String, String> fileMap = new HashMap<String, String>();
							// Spaces become underscores to match the stored image name; for
							// example "my pic.jpg" is read from the POGO_IMAGE folder as
							// "my_pic.jpg".
							fileMap.put("pogoimage",
									UtilTool.getSDPath() + UtilTool.POGO_IMAGE
											+ fileName.replace(" ", "_"));
							fileList.add(fileMap);
						}
					}
				}
			}
		}
		upLoadSpec.clear();
		List<MySpec> tempSpec = SpecDao.getInstance(mActivity).findAllSpec();
		if (tempSpec != null && !tempSpec.isEmpty()) {
			for (MySpec spec_ : tempSpec) {
				if (spec_ != null) {
					if (!spec_.isStatus()) {
						upLoadSpec.add(spec_);
						if (spec_.getZone() != null) {
							Log.e("sss", "" + spec_.getZone().getId());
							zoneIds.add(spec_.getZone().getId());
						}
					}
				}
			}
		}
		// Memo pictures come from the static Cloud.picNames list, not from the database, and go
		// into the same upload list as row images.
		List<String> memoPicList = Cloud.picNames;
		// memo pictures
		for (String picName : memoPicList) {
			if (!TextUtils.isEmpty(picName)) {
				HashMap<String, String> fileMap = new HashMap<String, String>();
				fileMap.put(
						"pogoimage",
						UtilTool.getSDPath() + UtilTool.POGO_IMAGE
								+ picName.replace(" ", "_"));
				fileList.add(fileMap);
			}
		}

		// zoneIds is a set, so a zone with several pending items is counted only once per call.
		Iterator<Integer> iterator = zoneIds.iterator();
		while (iterator.hasNext()) {
			int zoneId = iterator.next();
			DataSet dataSet = DataSetDao.getInstance(mActivity)
					.findDataSetById(zoneId);
			if (dataSet != null) {
				// An existing counter for a zone goes up by one; for example 3 becomes 4.
				dataSet.setDataSet(dataSet.getDataSet() + 1);
				DataSetDao.getInstance(mActivity).updateDataset(dataSet);
			} else {
				DataSet dataSet1 = new DataSet();
				// A zone with no data set yet gets a new one starting at 2, stamped with the
				// current time.
				dataSet1.setDataSet(2);
				dataSet1.setDataSetTime(System.currentTimeMillis());
				dataSet1.setZones(ZoneDao.getInstance(mActivity).findZoneForId(
						zoneId));
				DataSetDao.getInstance(mActivity).insertDataSets(dataSet1);

			}
		}
		// Any one non-empty list is enough. An image alone, with no rows or specs, still starts an
		// upload.
		return upLoaddata.size() > 0 || upLoadSpec.size() > 0
				|| fileList.size() > 0;
	}

	/**
	 * Starts the chain of steps. Everything after the login is started from the handler.
	 */
	private void upLoad() {
		updateUserMsg();

	}

	private UploadTask task;
	private List<TransInfo> infoList;

	/**
	 * Logs in on a background thread, caches the returned account and saves the metric setting
	 * from it. The next step starts in every case except the compareDate result of 1.
	 */
	private void updateUserMsg() {
		new Thread() {
			public void run() {
				String responseContent = CloudHttpUtil.login(loginUser, pwd);
				if (!CloudHttpUtil.isError(responseContent)) {
					Gson gson = new Gson();
					userModel = gson.fromJson(responseContent, UserModel.class);
					userModel.setUser_psw(pwd);
					if (userModel == null) {
						return;
					}
					// A compareDate result of 1 marks the account with type -1, caches it and
					// shows the no-login dialog. The settings upload is then started only if the
					// user taps yes.
					if (DateUtil.compareDate(DateUtil.getLocalTime(),
							userModel.getCompany_expired_at()) == 1) {
					    userModel.setUserType(-1);
								AppCahe.saveLoginInfo(CloundSynchAct.this,
										userModel);
								if (userModel.getUse_metric() == 0) {
									ShareprefrenceTool.saveIsSelectC(
											CloundSynchAct.this, false);
								} else if (userModel.getUse_metric() == 1) {
									ShareprefrenceTool.saveIsSelectC(
											CloundSynchAct.this,  true);
								}
								handler.sendEmptyMessage(NO_LOGIN);
								return;
							} else {
								// Otherwise the account gets type 1 and its user id becomes the
								// current application user.
								userModel.setUserType(1);
								AppCahe.saveLoginInfo(CloundSynchAct.this,
										userModel);
								User user = new User();
								user.setId(userModel.getUser_id());
								PogoWifiApplication.getInstance().setUser(user);
							}

					// A use_metric of 0 saves false and 1 saves true. Any other value leaves the
					// stored choice as it was.
					if (userModel.getUse_metric() == 0) {
						ShareprefrenceTool.saveIsSelectC(CloundSynchAct.this,
								false);
					} else if (userModel.getUse_metric() == 1) {
						ShareprefrenceTool.saveIsSelectC(CloundSynchAct.this,
							 true);
					}

				}
				Log.e("CloundSynch", "同步用户信息");

				// Posted even when the login response is an error, so the settings upload is still
				// tried.
				handler.sendEmptyMessage(UPDATA_ACCOUNT);
			};
		}.start();

	}

	/**
	 * Posts the settings JSON only when Cloud reports something to send. On success, the data set
	 * of each zone from findAllUpZone is updated.
	 */
	private void uploadSetting(final String user, final String pwd) {
		new Thread() {
			public void run() {
				Cloud cloud = new Cloud(mActivity);
				if (cloud.hasUploadData()) {
					String res = CloudHttpUtil.post(user, pwd, cloud.getJson());
					Log.e(TAG, res);
					if (!CloudHttpUtil.isError(res)) {// on success, update the data sets of the uploaded zones
						List<Zone> upZones = ZoneDao.getInstance(mActivity)
								.findAllUpZone();
						for (Zone zone : upZones) {

							DataSetDao.getInstance(mActivity).updateDataset(
									zone);

						}
						Log.e("CloundSynch", "上载设定");

					}

				}
				// Posted whether or not the post ran or succeeded, so the flow always moves on to
				// the data step.
				handler.sendEmptyMessage(DOWNLOADING_SETTING);
				return;
			};
		}.start();

	}

	/**
	 * The two CSV strings are built on the calling thread, which here is the main thread, before
	 * the upload thread starts. They read the pending lists filled just before by
	 * isNeedUploadData.
	 */
	public void initSCVFile() {
		final String ftpDatas = createFtpData();
		final String ftpSpecs = createFtpSpec();
		new Thread() {
			public void run() {
				uploadDataOrSpec(ftpDatas, ftpSpecs);
			};
		}.start();
	}

	/**
	 * Image uploads run first and their results are not checked. Only the data and spec posts
	 * decide success; with neither pending, the images alone count as success.
	 */
	private void uploadDataOrSpec(String ftpDatas, String ftpSpecs) {
		boolean isSuccess = false;
		if (fileList.size() > 0) {
			for (HashMap<String, String> fileMap : fileList) {
				CloudHttpUtil.formUpload(loginUser, pwd, fileMap);
			}
		}
		// An empty string means that export had no rows, because the builders return "" when only
		// the version row exists.
		if (!StringUtil.isEmpty(ftpDatas) && !StringUtil.isEmpty(ftpSpecs)) {
			hasData = true;
			hasSpec = true;
		} else if (!StringUtil.isEmpty(ftpDatas) && StringUtil.isEmpty(ftpSpecs)) {
			hasData = true;
			hasSpec = false;
		} else if (StringUtil.isEmpty(ftpDatas)
				&& !StringUtil.isEmpty(ftpSpecs)) {
			hasData = false;
			hasSpec = true;
		}
		// The local copy and email happen before the posts, so the files are mailed even if the
		// upload later fails.
		sendEmailToJeff(ftpDatas, ftpSpecs);
		if (hasData && hasSpec) {
			// With both pending, data goes first and spec is posted only if data succeeded. This
			// keeps the data and spec statuses from drifting apart.
			isSuccess = uploadData(ftpDatas, false);
			if (isSuccess) {
				isSuccess = uploadSpec(ftpSpecs);
			}
		} else if (hasData && !hasSpec) {
			isSuccess = uploadData(ftpDatas, true);
			Log.e("CloundSynch", "上载DATA");
		} else if (!hasData && hasSpec) {
			Log.e("CloundSynch", "上载SPEC");
			isSuccess = uploadSpec(ftpSpecs);
		} else {
			isSuccess = true;
		}
		// Success moves on to the settings download. Failure shows the retry dialog and does not
		// post FINISH.
		if (isSuccess) {
			handler.sendEmptyMessage(UPLOAD_SETTING_SUCCESS);
		} else {
			handler.sendEmptyMessage(TYPE_FAIL);
		}
	}

	/**
	 * Posts the spec text with the data flag set to false. Only a response that isError accepts
	 * marks the specs as uploaded.
	 */
	private boolean uploadSpec(String ftpSpecs) {
		try {
			String result = CloudHttpUtil.postText(loginUser, pwd, ftpSpecs,
					false);

			if (!isError(result)) {
				updataLoadStatus(false);
				return true;
			}

		} catch (Exception e) {
			// On an exception the error is saved, the specs are dumped to their original file, and
			// both files are mailed.
			FileUtil.saveErrorFile(e);
			SpecDao.getInstance(mActivity).createOriginalFile(
					FileUtil.specOriginFilePath);
			sendEmailErrorAndOrigin(false, true);
		}
		// Reached on an error response and after an exception, so both record a spec failure (type
		// 2) for Finish.
		isHttpPostData = true;
		isHttpPostType = 2;
		return false;
	}

	/**
	 * isAlone is false when a spec post will follow. On an exception the spec originals are then
	 * dumped and mailed too, since the spec post will not run.
	 */
	private boolean uploadData(String ftpDatas, boolean isAlone) {
		try {
			String result = CloudHttpUtil.postText(loginUser, pwd, ftpDatas,
					true);

			if (!isError(result)) {
				updataLoadStatus(true);
				return true;
			}

		} catch (Exception e) {
			FileUtil.saveErrorFile(e);
			DataDao.getInstance(mActivity).createOriginalFile(
					FileUtil.dataOriginFilePath);
			// When data is the only type pending, only the data original goes with the error file.
			if (isAlone) {
				sendEmailErrorAndOrigin(true, false);
			} else {
				SpecDao.getInstance(mActivity).createOriginalFile(
						FileUtil.specOriginFilePath);
				sendEmailErrorAndOrigin(true, true);
			}

		}
		isHttpPostData = true;
		isHttpPostType = 1;
		return false;
	}

	/**
	 * Does nothing when user is null, so no FINISH is posted and the screen stays open.
	 */
	private void downloadSetting(final String user, final String pwd) {
		if (user != null) {
			new Thread() {
				public void run() {
					long startTime = System.currentTimeMillis();
					// Records the response in a field. Only a non-empty response that is not an
					// error is applied to local settings through Cloud.setJson.
					downLoadData = CloudHttpUtil.get(user, pwd);

					Log.e(TAG,
							"下载所用时长："
									+ (System.currentTimeMillis() - startTime));
					if (!StringUtil.isEmpty(downLoadData)
							&& !CloudHttpUtil.isError(downLoadData)) {
						Log.e(TAG, downLoadData);
						Cloud cloud = new Cloud(CloundSynchAct.this);
						cloud.setJson(downLoadData);
					}
					Log.e("CloundSynch", "下载设定");

					// Posted even when the download fails, so the screen always reaches Finish.
					handler.sendEmptyMessage(FINISH);
				};
			}.start();
		}
	}

	/**
	 * Tears down the FTP state before deciding how to close. Pending progress and completion
	 * messages are dropped first, so the chain cannot start another file.
	 */
	private void Finish() {
		handler.removeMessages(TASK_COMP);
		handler.removeMessages(UPDATE);
		// Aborts an open FTP session and clears the reference, so a second call skips it.
		if (client != null) {
			FTPTool.getInstance().abort(client);
			client = null;
		}
		if (task != null) {
			if (!task.isCancelled()) {
				task.cancel(true);
			}
			task = null;
		}
		// Removes the CSV export file and closes the FTP input stream whether or not a transfer
		// ran.
		CSVTool.deleteFile();
		FTPTool.getInstance().clostFileInputStream();
		if (isCancled) {
		}
		// A recorded post failure shows a dialog, which closes the screen when it is dismissed.
		// The flag is cleared so a second call closes directly.
		if (isHttpPostData) {
			if (isHttpPostType == 1) {
				showMessageDialog(getResources().getString(
						R.string.data_upload_faild));
			} else if (isHttpPostType == 2) {
				showMessageDialog(getResources().getString(
						R.string.spec_upload_faild));
			} else if (isHttpPostType == 3) {
				showMessageDialog(getResources().getString(
						R.string.image_upload_faild));
			}
			isHttpPostData = false;
		} else {
			// RESULT_CANCELED is returned only when the user declined in the no-login dialog.
			if (!isCancled) {

				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}
			finishFromBase();
			isCancled = false;
		}
	}

	/**
	 * Marks each pending data row (isData true) or spec (false) as uploaded and saves it, so the
	 * next isNeedUploadData skips it. Nothing is written if the activity is already finishing.
	 */
	private void updataLoadStatus(boolean isData) {
		if (!isFinishing()) {
			if (isData) {
				if (upLoaddata != null && upLoaddata.size() > 0) {
					for (Data data : upLoaddata) {
						if (data != null)
							if (!data.isStatus()) {
								data.setStatus(true);
								DataDao.getInstance(mActivity)
										.updateData(data);
							}
					}
				}
			} else {
				if (upLoadSpec != null && upLoadSpec.size() > 0) {
					for (MySpec spec : upLoadSpec) {
						if (spec != null)
							if (!spec.isStatus()) {
								spec.setStatus(true);
								SpecDao.getInstance(mActivity).updateSpec(spec);
							}
					}
				}
			}
		}
	}

	/**
	 * Builds the progress listener for each FTP upload. Every progress callback posts UPDATE, and
	 * a set cancel flag closes the input stream to stop the transfer.
	 */
	private CopyStreamListener initTransfListener() {
		CopyStreamListener listener = new CopyStreamListener() {
			@Override
			public void bytesTransferred(long arg0, int arg1, long arg2) {
				Log.e("", "-listener-arg0--" + arg0 + "--arg1--" + arg1
						+ "--arg2--" + arg2);
				if (isCancled) {
					FTPTool.getInstance().clostFileInputStream();
				}

				handler.sendEmptyMessage(UPDATE);

			}

			@Override
			public void bytesTransferred(CopyStreamEvent event) {
				Log.e("", "listener--bytesTransferred");

			}
		};
		return listener;
	}

	/**
	 * Builds the data CSV: a version row, then one block per course and serial pair, each with a
	 * header row of course name and serial and then the matching rows. For example, two rows of
	 * course 3 with serial "A" give the version row, a header for "3-A" and the two rows. Blocks
	 * follow HashMap order, not database order.
	 */
	private String createFtpData() {
		ArrayList<String[]> contentsFtpData = new ArrayList<String[]>();
		contentsFtpData.add(new String[] { MySpec.getVersion(this) });
		Map<String, Map<String, String>> maps = new HashMap<String, Map<String, String>>();
		// The "courseId-serial" key drops duplicates, so each pair gets only one header row.
		for (Data data : upLoaddata) {
			int courseId = data.getCourseId();
			String serial = data.getSerial();
			String key = courseId + "-" + serial;
			if (!maps.containsKey(key)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("courseId", courseId + "");
				map.put("serial", serial);
				maps.put(key, map);
			}
		}
		Iterator<String> iterator = maps.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Map<String, String> map = maps.get(key);
			int courseId = Integer.parseInt(map.get("courseId"));
			String serial = map.get("serial");
			// A course id missing from courseMap passes null as the course name.
			contentsFtpData.add(Data.getFtpSecondRow(
					courseMap.get(courseId), serial));
			for (Data data : upLoaddata) {
				if (data.getCourseId() == courseId
						&& serial.equals(data.getSerial())) {
					String[] dataItem = data.getFtpDataArray(zoneMap.get(data
							.getZoneId()));
					contentsFtpData.add(dataItem);
				}
			}
		}
		StringBuffer bufferData = new StringBuffer();
		// With only the version row there are no rows to send, so "" is returned and the caller
		// treats data as not pending.
		if (contentsFtpData.size() > 1) {
			for (String[] strings : contentsFtpData) {
				for (int i = 0; i < strings.length; i++) {
					bufferData.append(strings[i]);
					if (i != strings.length - 1) {
						bufferData.append(",");
					}
				}
				bufferData.append("\n");
			}
		}
		return bufferData.toString();
	}

	/**
	 * Groups rows the same way as createFtpData but starts with the email title row and uses the
	 * email column layout. It returns the rows as arrays instead of joined text.
	 */
	private ArrayList<String[]> createEmailData() {
		ArrayList<String[]> contentsEmailData = new ArrayList<String[]>();// 正文标题

		contentsEmailData.add(Data.getEmailTitles(this));
		Map<String, Map<String, String>> maps = new HashMap<String, Map<String, String>>();
		for (Data data : upLoaddata) {
			int courseId = data.getCourseId();
			String serial = data.getSerial();
			String key = courseId + "-" + serial;
			if (!maps.containsKey(key)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("courseId", courseId + "");
				map.put("serial", serial);
				maps.put(key, map);
			}
		}
		Iterator<String> iterator = maps.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Map<String, String> map = maps.get(key);
			int courseId = Integer.parseInt(map.get("courseId"));
			String serial = map.get("serial");
			contentsEmailData.add(Data.getFtpSecondRow(
					courseMap.get(courseId), serial));
			for (Data data : upLoaddata) {
				if (data.getCourseId() == courseId
						&& serial.equals(data.getSerial())) {
					String[] dataItem = data.getEmailDataArray(zoneMap.get(data
							.getZoneId()));
					contentsEmailData.add(dataItem);
				}
			}
		}

		return contentsEmailData;
	}

	/**
	 * Same grouping and joining as createFtpData for specs. The course comes from each spec's own
	 * Course object, and each row also carries the course name, the login email and the zone name.
	 */
	private String createFtpSpec() {
		ArrayList<String[]> contentsSpec = new ArrayList<String[]>();
		contentsSpec.add(new String[] { MySpec.getVersion(this) });
		Map<String, Map<String, String>> maps = new HashMap<String, Map<String, String>>();
		for (MySpec spec : upLoadSpec) {
			// Reads getCourse() and later getZone() with no null check, so every pending spec must
			// have both set.
			int courseId = spec.getCourse().getId();
			String serial = spec.getSerial();
			String key = courseId + "-" + serial;
			if (!maps.containsKey(key)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("courseId", courseId + "");
				map.put("serial", serial);
				maps.put(key, map);
			}
		}
		Iterator<String> iterator = maps.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Map<String, String> map = maps.get(key);
			int courseId = Integer.parseInt(map.get("courseId"));
			String serial = map.get("serial");
			contentsSpec.add(MySpec.getFtpSpecSecondRow(
					courseMap.get(courseId), serial));
			for (MySpec spec : upLoadSpec) {
				if (spec.getCourse().getId() == courseId
						&& serial.equals(spec.getSerial())) {
					String[] specItem = spec
							.getFtpSpecArray(spec.getCourse().getCoursename(),
									loginUser, zoneMap.get(spec.getZone()
											.getId()));
					contentsSpec.add(specItem);
				}
			}
		}

		StringBuffer bufferSpec = new StringBuffer();

		if (contentsSpec.size() > 1) {
			for (String[] strings : contentsSpec) {
				for (int i = 0; i < strings.length; i++) {
					bufferSpec.append(strings[i]);
					if (i != strings.length - 1) {
						bufferSpec.append(",");
					}
				}
				bufferSpec.append("\n");
			}
		}

		return bufferSpec.toString();
	}

	/**
	 * Shows a message and closes the screen when it is dismissed. Nothing is shown if mActivity is
	 * null.
	 */
	private void showMessageDialog(CharSequence message) {
		if (mActivity != null) {
			messageDialog = new MessageDialog(mActivity, true);
			messageDialog
					.setDismisslistener(new MessageDialog.IOnDismissListener() {
						@Override
						public void onDialogDismiss() {

							// With a compareDate result of 1 for a known account, dismissing also
							// starts another settings upload on its own thread, while the screen
							// closes.
							if (userModel != null && DateUtil.compareDate(DateUtil.getLocalTime(),
									userModel.getCompany_expired_at()) == 1) {
								uploadSetting(loginUser, pwd);
							}
							if (!isCancled) {

								setResult(RESULT_OK);
							}
							// Closes the screen in every case. Only the result code depends on the
							// cancel flag.
							finishFromBase();
							isCancled = false;
						}
					});
			messageDialog.show(message);
		}
	}

	/**
	 * Asks whether to sync anyway after the no-login branch. No cancels and closes; yes continues
	 * the chain from the settings upload.
	 */
	private void showDisconnectDialog(String msg) {
		final Dialog disConnectDialog = new Dialog(mActivity, R.style.dialog);
		View view = inflater.inflate(R.layout.dialog_user_delete, null);
		TextView title = (TextView) view
				.findViewById(R.id.user_delete_titleTextView);
		title.setText(msg);
		TextView no = (TextView) view.findViewById(R.id.user_delete_noTextView);
		TextView yes = (TextView) view
				.findViewById(R.id.user_delete_yesTextView);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disConnectDialog.dismiss();
				// The flag must be set before Finish, because Finish reads it to pick
				// RESULT_CANCELED.
				isCancled = true;
				Finish();
			}
		});
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disConnectDialog.dismiss();
				// Starts from the settings upload. At DOWNLOADING_SETTING the same compareDate
				// result of 1 then leads straight to the download, skipping the record upload.
				uploadSetting(loginUser, pwd);
			}
		});
		disConnectDialog.setContentView(view, new ViewGroup.LayoutParams(UtilTool
				.getfaultDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
		disConnectDialog.show();
	}

	/**
	 * Describes one queued FTP file: local path, remote path, length and a start and end range.
	 * The handler divides the length by the range size to get the transfer buffer size.
	 */
	public class TransInfo {
		private String filePath;
		private String ftpPath;
		private int fileLength;
		private int range_start;
		private int range_end;

		public TransInfo() {

		}

		public TransInfo(String filePath, String ftpPath, int fileLength) {
			super();
			this.filePath = filePath;
			this.ftpPath = ftpPath;
			this.fileLength = fileLength;
		}

		public TransInfo(String filePath, String ftpPath, int fileLength,
				int range_start, int range_end) {
			super();
			this.filePath = filePath;
			this.ftpPath = ftpPath;
			this.fileLength = fileLength;
			this.range_start = range_start;
			this.range_end = range_end;
		}

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public String getFtpPath() {
			return ftpPath;
		}

		public void setFtpPath(String ftpPath) {
			this.ftpPath = ftpPath;
		}

		public int getFileLength() {
			return fileLength;
		}

		public void setFileLength(int fileLength) {
			this.fileLength = fileLength;
		}

		public int getRange_start() {
			return range_start;
		}

		public void setRange_start(int range_start) {
			this.range_start = range_start;
		}

		public int getRange_end() {
			return range_end;
		}

		public void setRange_end(int range_end) {
			this.range_end = range_end;
		}
	}

	/**
	 * Sends one file over FTP in the background and reports the result through publishProgress, so
	 * it is handled on the main thread.
	 */
	class UploadTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// params are the remote path, the local path and the buffer size as text, in that
			// order, as passed by the TASK_COMP handler.
			int bufferSize = Integer.valueOf(params[2]);
			// Splits the local path at the last slash. For example "/sdcard/pogo/a.jpg" gives
			// "/sdcard/pogo/" and "a.jpg"; a path with no slash gives "" and the whole path.
			int indexPosition = params[1].lastIndexOf("/");
			String filePath = params[1].substring(0, indexPosition + 1);
			String fileName = params[1].substring(indexPosition + 1);
			try {

				result = FTPTool.getInstance().ftpUpload(params[0], filePath,
						fileName, bufferSize, initTransfListener());
				Log.e("", "---result--" + result);

				// Progress is published only when ftpUpload returns. An exception skips it, so no
				// TASK_COMP or TYPE_FAIL is posted for that file.
				publishProgress(result);
			} catch (Exception e) {
				if (e.toString().contains("UnkownHostExtextion")) {
					showMessageDialog("Upload failed. Please try again.");
				}

				result = null;
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs on the main thread. A cancelled sync is torn down first unless the activity is
		 * already finishing.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			Log.e("", "onProgressUpdate");
			if (isCancled) {
				if (isFinishing()) {
					return;
				}
				Finish();
			}
			if (values == null || values.length == 0) {
				handler.sendEmptyMessage(TYPE_FAIL);
			} else {
				// Only the result "1" counts as success and moves on to the next file. Null, empty
				// or any other value posts TYPE_FAIL.
				if (!TextUtils.isEmpty(values[0]) && values[0].equals("1")) {
					Log.e("", "上传成功");

					handler.sendEmptyMessage(TASK_COMP);

				} else {
					Log.e("", "-----上传出错");
					handler.sendEmptyMessage(TYPE_FAIL);
				}

			}

			super.onProgressUpdate(values);
		}
	}

	/**
	 * Runs on the main thread, so each step posted by a background thread can touch views and show
	 * dialogs here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Values 1 to 4 come from the dot animation. Each of 1, 2 and 3 shows one more dot,
			// and 4 hides them all for the next cycle.
			case 1:
				img1.setVisibility(View.VISIBLE);

				break;
			case 2:
				img2.setVisibility(View.VISIBLE);

				break;
			case 3:
				img3.setVisibility(View.VISIBLE);

				break;
			case 4:
				img1.setVisibility(View.INVISIBLE);
				img2.setVisibility(View.INVISIBLE);
				img3.setVisibility(View.INVISIBLE);

				break;
			case TYPE_FAIL: {
				showMessageDialog("Upload failed. Please try again.");
			}

				break;
			case UPDATE:

				// Progress can arrive before any file has started or after the list changes.
				// Out-of-range indexes are ignored.
				if (loadIndex < 0 || loadIndex >= infoList.size()) {
					return;
				}

				TransInfo info = infoList.get(loadIndex);
				info.getRange_end();
				break;
			case TASK_COMP:

				if (task != null && !task.isCancelled()) {
					task.cancel(true);
					task = null;
				}

				// Moves to the next queued file while one remains. loadIndex starts at -1, so with
				// three files it runs 0, 1, 2 and then takes the else branch.
				if (infoList.size() - 1 > loadIndex) {
					loadIndex = loadIndex + 1;

					String path = infoList.get(loadIndex).getFilePath();
					String ftppath = infoList.get(loadIndex).getFtpPath();
					int start = path.lastIndexOf("/") + 1;
					if (start >= path.length()) {
						path.length();
					}

					task = new UploadTask();
					TransInfo tmpinfo = infoList.get(loadIndex);
					// Buffer size is the file length divided by the range size; for example, 1000
					// bytes over range 0 to 10 gives 100. range_end must differ from range_start,
					// or the division throws.
					int bufferSize = tmpinfo.getFileLength()
							/ (tmpinfo.getRange_end() - tmpinfo
									.getRange_start());
					task.execute(ftppath, path, String.valueOf(bufferSize));
				} else {
					Log.e("", "上传完成");

					// After the last file, FINISH is delayed by 2000 ms. Any pending progress or
					// failure messages are dropped first, but only when data or spec rows were
					// pending.
					if (upLoaddata.size() > 0 || upLoadSpec.size() > 0) {
						if (infoList.size() - 1 == loadIndex) {
							handler.removeMessages(UPDATE);
							handler.removeMessages(TYPE_FAIL);
							handler.sendEmptyMessageDelayed(FINISH, 2000);
						}
					}
				}
				break;
			case FINISH:
				Finish();
				break;
			// Starts the FTP chain by posting TASK_COMP, which begins the upload at the first
			// queued file.
			case STARTFTP:
				handler.sendEmptyMessage(TASK_COMP);
				break;
			case UPDATA_ACCOUNT:
				uploadSetting(loginUser, pwd);
				break;
			case UPLOAD_SETTING_SUCCESS:
				downloadSetting(loginUser, pwd);
				break;
			case NO_SDCARD:
				showMessageDialog(getResources().getString(R.string.no_sdcard));
				break;
			case DOWNLOADING_SETTING:
				// A compareDate result of 1 skips the record upload. Otherwise pending records are
				// exported and sent; with nothing pending, it moves straight to the settings
				// download.
				if (userModel != null && DateUtil.compareDate(DateUtil.getLocalTime(),
						userModel.getCompany_expired_at()) == 1) {
					
					downloadSetting(loginUser, pwd);
				} else if (isNeedUploadData()) {
					initSCVFile();
				} else {// nothing left to upload
					downloadSetting(loginUser, pwd);
				}
				break;
			case NO_LOGIN:
				showDisconnectDialog(getString(R.string.no_clound_synch));
				break;
			}
		}

	};

}
