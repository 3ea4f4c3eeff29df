/*
 * Shows the stored measurement rows (Data) or specs (MySpec) in a swipeable list. It lets the user
 * delete one row or all rows, and emails them as CSV files followed by their photos. On every
 * resume, initView rebuilds the lookup maps and the list, then starts LoadingTask. LoadingTask's
 * onPostExecute fills datas with Data rows, filtered by the data-set name and zone id from the
 * launching intent, and fills otherDatas with specs. A checkbox swaps which kind is shown by
 * moving the shown rows into otherDatas first. When a result for the CSV mail returns,
 * onActivityResult mails the photo paths collected while the CSV was built.
 */
package com.dallelin.pogowifi.control.menu;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallelin.pogowifi.AppCahe;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.control.login.IOnEditAndDeleteListener;
import com.dallelin.pogowifi.control.main.ui.MyDataAdapter;
import com.dallelin.pogowifi.db.dao.DataDao;
import com.dallelin.pogowifi.db.dao.DataSetAVGDao;
import com.dallelin.pogowifi.db.dao.DataSetDao;
import com.dallelin.pogowifi.db.dao.SpecDao;
import com.dallelin.pogowifi.db.dao.UserDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Course;
import com.dallelin.pogowifi.db.model.Data;
import com.dallelin.pogowifi.db.model.MySpec;
import com.dallelin.pogowifi.db.model.User;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.dialog.InverseDialog;
import com.dallelin.pogowifi.dialog.MessageDialog;
import com.dallelin.pogowifi.swipelistview.SwipeListView;
import com.dallelin.pogowifi.util.CSVTool;
import com.dallelin.pogowifi.util.EmailUtil;
import com.dallelin.pogowifi.util.UtilTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as click listener for the back, clear and email views, and as the row-action listener
 * given to MyDataAdapter, where only onDelete acts.
 */
public class DataActivity extends BaseActivity implements View.OnClickListener,
		IOnEditAndDeleteListener {
	private SwipeListView lvDatas;
	/**
	 * The list the adapter displays, shared by reference. getDatas fills it only with Data and
	 * getSpecs only with MySpec, so the email code tells the kind from the first element.
	 */
	private List<Object> datas;
	private MyDataAdapter adapter;

	private MessageDialog messageDialog;
	private InverseDialog loadingDialog;
	/**
	 * The delete confirmation; built anew for each request and closed from its own buttons.
	 */
	private Dialog dialog;
	private ImageView im_back;
	/**
	 * When non-empty, getDatas keeps only rows with this data-set name and the name of the zone
	 * with id zoneId.
	 */
	private String dataSetName;
	private int zoneId;
	private CheckBox cb_spec;

	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.activity_data);

		// The intent must carry extras or getExtras returns null and this throws; a missing zone
		// id reads as 0.
		dataSetName = this.getIntent().getExtras()
				.getString("dataset2data_setname");
		zoneId = this.getIntent().getExtras().getInt("dataset2data_zoneid");

		User user = PogoWifiApplication.getInstance().getCurrentUser();
		if (user != null) {
			// username is set only when a current user exists, and initUsermap fills userMap only
			// in that case.
			username = AppCahe.getLoginInfo(this).getUser_email();
		}

		Course course = PogoWifiApplication.getInstance().getCourse();
		if (course != null) {
			// courseName becomes an argument to every spec row in the emailed spec CSV.
			courseName = course.getCoursename();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// Everything is rebuilt on each resume, so rows changed while away show up on return.
		initView();
	}

	String username = null;
	String courseName = null;

	/**
	 * Holds the kind of rows not on screen: specs while data rows are listed, data rows while
	 * specs are. sentCSVFile reads both lists, so both CSV files can be built from either view.
	 */
	private List<Object> otherDatas = new ArrayList<Object>();
	/**
	 * Zone id to zone name, handed to the adapter and refilled by initZonemap on every resume.
	 */
	private HashMap<Integer, String> zoneMap = new HashMap<Integer, String>();
	private HashMap<Integer, String> userMap = new HashMap<Integer, String>();
	/**
	 * Created with the activity on the main thread, so notifyDataSetChanged runs there.
	 */
	private Handler norityHandler = new Handler() {
		// Any message refreshes the adapter; its contents are ignored.
		public void handleMessage(Message msg) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			super.handleMessage(msg);
		};
	};

	private void initView() {
		setBtnBackVisable(false);
		removeTitleView();

		cb_spec = (CheckBox) findViewById(R.id.cb_spec);
		cb_spec.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Checked means specs are listed; the label names the view that the next tap
				// switches to.
				if (cb_spec.isChecked()) {
					cb_spec.setText("Data");
					getSpecs();
				} else {
					cb_spec.setText("Specs");
					getDatas();
				}
			}
		});

		lvDatas = (SwipeListView) findViewById(R.id.lv_datas);
		// A fresh list on each resume; the adapter gets this same instance, so getDatas and
		// getSpecs edit it in place and then notify.
		datas = new ArrayList<Object>(0);
		initZonemap();
		initUsermap();
		adapter = new MyDataAdapter(mActivity, datas, zoneMap, this);
		lvDatas.setAdapter(adapter);

		reload();

		im_back = (ImageView) findViewById(R.id.im_back);
		im_back.setOnClickListener(this);

		findViewById(R.id.btn_clear).setOnClickListener(this);

		findViewById(R.id.btn_email).setOnClickListener(this);

		// The dialog is shown here but LoadingTask.onPreExecute hides it at once, because execute
		// runs onPreExecute synchronously on this thread.
		setLoading(true);

		new LoadingTask().execute("");
	}

	private int getDeviceWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	private void reload() {
		lvDatas.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		lvDatas.setSwipeActionLeft(0);
		// If dip2px turns 60 into 180 px, a 1080 px wide screen gives an offset of 1080 - 180 =
		// 900 px.
		lvDatas.setOffsetLeft(getDeviceWidth()
				- UtilTool.dip2px(mActivity, 60f));
		lvDatas.setAnimationTime(0);
		lvDatas.setSwipeOpenOnLongPress(false);
	}

	private void initZonemap() {
		// Cleared first so names of zones removed since the last resume do not linger.
		zoneMap.clear();
		List<Zone> zones = ZoneDao.getInstance(mActivity).findAllZone();
		if (zones != null) {
			for (Zone zone : zones) {
				if (zone != null) {
					zoneMap.put(zone.getId(), zone.getZonename());
				}
			}
		}

	}

	private void initUsermap() {
		userMap.clear();
		List<User> users = UserDao.getInstance(mActivity).findAllUser();
		// Users are mapped only when a login email was read in onCreate.
		if (username != null) {
			for (User user_ : users) {
				if (user_ != null) {
					userMap.put(user_.getId(), user_.getUsername());
				}
			}
		}

	}

	private void getDatas() {
		Log.e("data", "getDatas_start");
		// Stashes the rows now shown in otherDatas before replacing them, so after a toggle the
		// other kind stays available for email.
		otherDatas.clear();
		otherDatas.addAll(datas);
		datas.clear();
		List<Data> ds = DataDao.getInstance(mActivity).findAllData();
		Log.e("data", "getDatas_size" + ds.size());
		// Reversed, so the list shows rows in the opposite order to the DAO result.
		Collections.reverse(ds);
		if (ds != null && ds.size() > 0) {
			Log.e("data", "dataSetName" + dataSetName);
			// With a data-set name from the intent, a row is kept only if both its zone name and
			// data-set name match. The zone is looked up by zoneId, so it must exist. Without a
			// name, every row is kept.
			if (!TextUtils.isEmpty(dataSetName)) {
				Zone zone = ZoneDao.getInstance(mActivity)
						.findZoneForId(zoneId);
				String zoneName = zone.getZonename();
				for (Data data : ds) {
					if (data != null) {
						if (zoneName.equals(data.getZone())
								&& dataSetName.equals(data.getDataSet())) {
							datas.add(data);
						}
					}
				}
			} else {
				datas.addAll(ds);
			}
			// Notified even when nothing matched, so a cleared list is redrawn empty.
			norityHandler.sendEmptyMessage(0);
		} else {
			norityHandler.sendEmptyMessage(0);
			Log.e("data", "getDatas==null");
		}
	}

	private void getSpecs() {
		otherDatas.clear();
		otherDatas.addAll(datas);
		datas.clear();
		List<MySpec> ds = SpecDao.getInstance(mActivity).findAllSpec();
		// Specs are reversed like data rows, then shown unfiltered.
		Collections.reverse(ds);
		if (ds != null && ds.size() > 0) {
			datas.addAll(ds);
			norityHandler.sendEmptyMessage(0);
		} else {
			norityHandler.sendEmptyMessage(0);
		}
	}

	/********************************* dialog *****************************************/
	private void showMessageDialog(CharSequence message) {
		// Created once and reused for later messages.
		if (messageDialog == null) {
			messageDialog = new MessageDialog(mActivity, true);
		}

		messageDialog.show(message);
	}

	private void setLoading(boolean visible) {
		if (visible) {
			// Created once and reused; the false flag is passed at creation.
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

	/********************************* click *****************************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_email:
			sentCSVFile();
			break;
		case R.id.im_back:
			finishFromBase();
			break;
		case R.id.btn_clear:
			// A null row means the confirmation deletes every shown row.
			showDeleteDialog(null);
			break;

		default:
			break;
		}
	}

	/********************************* email *****************************************/
	class LoadingTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			return null;
		}

		protected void onCancelled() {
			super.onCancelled();
		};

		/**
		 * Loads the data rows for display, then adds specs to otherDatas so the email step has
		 * both kinds without switching views. It runs on the main thread, because datas is the
		 * list the adapter shows.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			getDatas();

			List<MySpec> ds = SpecDao.getInstance(mActivity).findAllSpec();
			if (ds != null) {
				otherDatas.addAll(ds);
			}
		};

		protected void onPreExecute() {
			setLoading(false);
			super.onPreExecute();
		};

		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		};
	}

	/**
	 * True when the mobile or Wi-Fi network reports itself available; a missing NetworkInfo counts
	 * as unavailable.
	 */
	private boolean checkNetWork() {
		boolean result = false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mMobileNetworkInfo = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo mWiFiNetworkInfo = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isMobileAble = false;
		boolean isWifiAble = false;
		if (mMobileNetworkInfo != null)
			isMobileAble = mMobileNetworkInfo.isAvailable();
		if (mWiFiNetworkInfo != null)
			isWifiAble = mWiFiNetworkInfo.isAvailable();

		if (isMobileAble || isWifiAble)
			result = true;
		return result;
	}

	/**
	 * Request codes compared in onActivityResult. A returning CSV mail triggers the photo mails; a
	 * returning photo mail does nothing more.
	 */
	private static final int REQUEST_DATA_SEND_IMAGES = 101;
	private static final int REQUEST_DATA_SEND_CSV = 102;

	private void sentCSVFile() {
		CSVTool.deleteFile();
		UtilTool.getTimestamp(mActivity);

		ArrayList<String[]> contentsEmailData = new ArrayList<String[]>();
		ArrayList<String[]> contentsSpec = new ArrayList<String[]>();

		// Reset here, filled by createEmailData, and read by sengImage once the CSV mail returns.
		if (imagePathList == null) {
			imagePathList = new ArrayList<String>();
		} else {
			imagePathList.clear();
		}

		// The shown rows are Data, or the stashed rows are specs. The else-if branch mirrors this
		// case after switching to specs, with the two lists' roles swapped.
		if ((datas.size() > 0 && datas.get(0) instanceof Data)
				|| (otherDatas.size() > 0 && otherDatas.get(0) instanceof MySpec)) {
			contentsEmailData = createEmailData(datas);
			contentsSpec.add(MySpec.getEmailTitles(this));
			for (Object object : otherDatas) {
				MySpec data = (MySpec) object;
				if (data != null) {
					String[] dataItem = data.getEmailSpecArray(courseName, data
							.getZone().getZonename());
					contentsSpec.add(dataItem);
				}
			}

			String specFilePath = null;
			String dataFilePath_email = null;

			// Each list starts with a title row, so a size of 1 means no rows. A CSV is written
			// only for a list with rows: 4 data rows and no specs give sizes 5 and 1, so only
			// data.csv is written.
			if (contentsEmailData.size() <= 1 && contentsSpec.size() <= 1) {
				showMessageDialog(getResources()
						.getString(R.string.no_data_2_send));
			} else {
				if (contentsEmailData.size() <= 1) {
					String specFilename = "spec.csv";
					specFilePath = CSVTool
							.writeToCSV(contentsSpec, specFilename);
				} else if (contentsSpec.size() <= 1) {
					String dataFilename_email = "data.csv";
					dataFilePath_email = CSVTool.writeToCSV(contentsEmailData,
							dataFilename_email);
				} else {

					String specFilename = "spec.csv";
					specFilePath = CSVTool
							.writeToCSV(contentsSpec, specFilename);

					String dataFilename_email = "data.csv";
					dataFilePath_email = CSVTool.writeToCSV(contentsEmailData,
							dataFilename_email);
				}

				// Both paths still null is reported with the no_sdcard message rather than sent.
				if (dataFilePath_email == null && specFilePath == null) {
					showMessageDialog(getResources().getString(
							R.string.no_sdcard));
				} else if (dataFilePath_email != null && specFilePath != null) {
					// Both files go in one mail; either alone goes through sendEmail.
					EmailUtil.sendMoreEmail(this, "",
							PogoWifiApplication.Email_title, "", new String[] {
									dataFilePath_email, specFilePath },
							REQUEST_DATA_SEND_CSV);
				} else if (dataFilePath_email != null) {
					EmailUtil.sendEmail(this, "",
							PogoWifiApplication.Email_title, "",
							dataFilePath_email, REQUEST_DATA_SEND_CSV);
				} else {
					EmailUtil.sendEmail(this, "",
							PogoWifiApplication.Email_title, "", specFilePath,
							REQUEST_DATA_SEND_CSV);
				}
			}
		} else if ((datas.size() > 0 && datas.get(0) instanceof MySpec)
				|| (otherDatas.size() > 0 && otherDatas.get(0) instanceof Data)) {
			contentsEmailData = createEmailData(otherDatas);
			contentsSpec.add(MySpec.getEmailTitles(this));
			for (Object object : datas) {
				MySpec data = (MySpec) object;
				if (data != null) {
					String[] dataItem = data.getEmailSpecArray(courseName, data
							.getZone().getZonename());
					contentsSpec.add(dataItem);
				}
			}

			String specFilePath = null;
			String dataFilePath = null;

			if (contentsEmailData.size() <= 1 && contentsSpec.size() <= 1) {
				showMessageDialog(getResources()
						.getString(R.string.no_data_2_send));
			} else {
				if (contentsEmailData.size() <= 1) {
					String specFilename = "spec.csv";
					specFilePath = CSVTool
							.writeToCSV(contentsSpec, specFilename);
				} else if (contentsSpec.size() <= 1) {
					String dataFilename = "data.csv";
					dataFilePath = CSVTool.writeToCSV(contentsEmailData,
							dataFilename);
				} else {

					String specFilename = "spec.csv";
					specFilePath = CSVTool
							.writeToCSV(contentsSpec, specFilename);

					String dataFilename = "data.csv";
					dataFilePath = CSVTool.writeToCSV(contentsEmailData,
							dataFilename);
				}

				if (dataFilePath == null && specFilePath == null) {
					showMessageDialog(getResources().getString(
							R.string.no_sdcard));
				} else if (dataFilePath != null && specFilePath != null) {
					EmailUtil.sendMoreEmail(this, "",
							PogoWifiApplication.Email_title, "", new String[] {
									dataFilePath, specFilePath },
							REQUEST_DATA_SEND_CSV);
				} else if (dataFilePath != null) {
					EmailUtil.sendEmail(this, "",
							PogoWifiApplication.Email_title, "", dataFilePath,
							REQUEST_DATA_SEND_CSV);
				} else {
					EmailUtil.sendEmail(this, "",
							PogoWifiApplication.Email_title, "", specFilePath,
							REQUEST_DATA_SEND_CSV);
				}
			}
		} else {
			// Neither list holds rows of either kind.
			showMessageDialog(getResources().getString(R.string.no_data_2_send));
		}
	}

	private void deleteImageFile(String path) {
		// The file is touched only when external storage is mounted, and a missing file is
		// skipped.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			File deleteFile = new File(path);
			Log.e("", "--" + path);
			if (deleteFile.exists()) {
				deleteFile.delete();
			}
		}
	}

	private List<String> imagePathList;

	/**
	 * Builds the data CSV rows: a title row, then rows grouped by course id and serial. For course
	 * 3 and serial "A1" the key is "3-A1". Rows within a group keep their order in rows, but
	 * groups follow HashMap order, which is not stable. Each row's photo joins imagePathList.
	 */
	private ArrayList<String[]> createEmailData(List<Object> rows) {
		ArrayList<String[]> contentsEmailData = new ArrayList<String[]>();
		contentsEmailData.add(Data.getEmailTitles(this));

		Map<String, Map<String, String>> maps = new HashMap<String, Map<String, String>>();
		for (Object object : rows) {
			Data data = (Data) object;
			if (data != null) {
				int courseId = data.getCourseId();
				String serial = data.getSerial();
				String key = courseId + "-" + serial;
				if (!maps.containsKey(key)) {
					Map<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("courseId", courseId + "");
					hashMap.put("serial", serial);

					maps.put(key, hashMap);
				}
			}
		}

		// Each group takes a full pass over rows, so the work grows with groups times rows.
		Iterator<String> iterator = maps.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Map<String, String> map = maps.get(key);

			int courseId = Integer.parseInt(map.get("courseId"));
			String serial = map.get("serial");

			for (Object object : rows) {
				Data data = (Data) object;
				if (data != null && data.getCourseId() == courseId
						&& serial.equals(data.getSerial())) {
					String[] dataItem = data.getEmailDataArray(data.getZone());
					contentsEmailData.add(dataItem);
					if (!TextUtils.isEmpty(data.getImageName()))
						imagePathList.add(UtilTool.getSDPath() + UtilTool.POGO_IMAGE + data.getImageName());
				}
			}
		}
		return contentsEmailData;
	}

	/********************************* delete *****************************************/
	private void deleteSpecifyData(Object object, boolean delAVG) {
		// For a Data row, deletes its photo file if one is named, then the row. With delAVG it
		// also deletes the zone's data set and, only if that succeeded, the zone's averages. Any
		// non-Data object is treated as a MySpec.
		if (object != null) {
			if (object instanceof Data) {
				if (!TextUtils.isEmpty(((Data) object).getImageName())) {
					Log.e("",
							"-deleteSpecifyData--imageName-"
									+ ((Data) object).getImageName());
					deleteImageFile(UtilTool.getSDPath()
							+ UtilTool.POGO_IMAGE
							+ ((Data) object).getImageName());
				}

				DataDao.getInstance(mActivity).deleteData((Data) object);
				if (delAVG) {
					boolean isOK = DataSetDao.getInstance(mActivity)
							.deleteDataSet(((Data) object).getZoneId());
					if (isOK) {
						DataSetAVGDao.getInstance(mActivity)
								.deleteDataSetAVG(((Data) object).getZoneId());
					}
				}
			} else {
				SpecDao.getInstance(mActivity).deleteSpec((MySpec) object);
			}
		}
	}

	private void showDeleteDialog(final Object data) {
		dialog = new Dialog(mActivity, R.style.dialog);
		View view = inflater.inflate(R.layout.dialog_user_delete, null);

		TextView title = (TextView) view
				.findViewById(R.id.user_delete_titleTextView);
		if (data == null) {
			title.setText(getResources().getString(R.string.delete_all_data));
		} else {
			title.setText(getResources().getString(
					R.string.delete_specific_data));
		}

		TextView no = (TextView) view.findViewById(R.id.user_delete_noTextView);
		TextView yes = (TextView) view
				.findViewById(R.id.user_delete_yesTextView);

		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (data == null) {
					// Delete all: each shown row is deleted (for Data rows, with their zone's data
					// set and averages), then the adapter is cleared.
					dialog.dismiss();
					for (Object data1 : datas) {
						deleteSpecifyData(data1, true);
					}
					adapter.clearAll();
				} else {
					// Removed from the shown list first; the dialog closes only if the row was
					// found there, but the stored row is deleted either way.
					boolean isOK = datas.remove(data);
					if (isOK) {
						adapter.notifyDataSetChanged();
						dialog.dismiss();
					}

					deleteSpecifyData(data, false);
				}
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});

		dialog.setContentView(view, new ViewGroup.LayoutParams(
				UtilTool.getfaultDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
	}

	private void sengImage() {
		// 64 MiB, that is 67,108,864 bytes, the running-total limit for one photo mail.
		final long MAX_SIZE = 64 * 1024 * 1024;

		ArrayList<String> tempPathList = new ArrayList<String>();
		if (imagePathList != null && imagePathList.size() > 0) {
			long filelength = 0;
			// Missing files are skipped. When adding a file pushes the running total past
			// MAX_SIZE, the batch so far is mailed and cleared, then the file starts the next
			// batch. With files of 40 and 30 MiB, the total hits 70, so they go in two mails.
			for (String path : imagePathList) {
				File file = new File(path);
				if (file.exists()) {
					long filelength_ = file.length();
					filelength += filelength_;
					if (filelength > MAX_SIZE) {
						EmailUtil.sendImageMail(this, "",
								UtilTool.getEmailTitle(this, "Photo File"), "",
								tempPathList, REQUEST_DATA_SEND_IMAGES);
						tempPathList.clear();
					}

					tempPathList.add(path);
				}
			}

			// Mails whatever remains after the loop.
			if (tempPathList.size() > 0) {
				EmailUtil.sendImageMail(this, "",
						UtilTool.getEmailTitle(this, "Photo File"), "",
						tempPathList, REQUEST_DATA_SEND_IMAGES);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Photo-mail results need no further step; a CSV-mail result starts the photo mails, so
		// the photos follow the CSV.
		if (requestCode == REQUEST_DATA_SEND_IMAGES) {
			;
		} else if (requestCode == REQUEST_DATA_SEND_CSV) {
			sengImage();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onFrontClicked(int position) {
	}

	@Override
	public void onEdit(int position) {
	}

	@Override
	public void onDelete(int position) {
		// Closes the swiped row before asking. Rows with id -1 get no confirmation and are not
		// deleted.
		lvDatas.closeAnimate(position);

		// The element's class decides the cast, since datas holds either kind.
		if (datas.get(position) instanceof Data) {
			Data data = (Data) datas.get(position);
			if (data != null && data.getId() != -1)
				showDeleteDialog(data);
		} else {
			MySpec data = (MySpec) datas.get(position);
			if (data != null && data.getId() != -1)
				showDeleteDialog(data);
		}
	}
}
