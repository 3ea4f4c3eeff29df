/*
 * Gathers unsent sampling data, specimen records and image files from the local database, builds
 * comma-separated text for the data and the specs, and posts everything to the cloud over HTTP on
 * a worker thread before closing with a result code. onCreate fills the course and zone name maps
 * that the text builders read, then upLoad decides whether anything is pending. The worker posts
 * images, emails text copies, then posts data before spec, and reports back by sending FINISH to
 * the Handler. Finish turns the shared flags isCancled, isHttpPostData and isHttpPostType into the
 * result code. A Handler-driven FTP path also exists: STARTFTP splits the progress bar among the
 * TransInfo entries, and each TASK_COMP starts one UploadTask for the next entry.
 */
package com.dallelin.pogowifi.control.menu;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.dialog.MessageDialog;
import com.dallelin.pogowifi.util.CSVTool;
import com.dallelin.pogowifi.util.CloudHttpUtil;
import com.dallelin.pogowifi.util.EmailUtil;
import com.dallelin.pogowifi.util.FTPTool;
import com.dallelin.pogowifi.util.FileUtil;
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

public class CloudTransfActivity extends BaseActivity{
	/**
	 * Task for the infoList entry at loadIndex; TASK_COMP replaces it and Finish cancels it.
	 */
	private UploadTask task;
	/**
	 * Files queued for FTP upload, each owning a slice of the 0 to 100 progress bar;
	 * isNeedUploadData replaces it with a new empty list.
	 */
	private List<TransInfo> infoList;
	private ProgressBar progressBar;
	private TextView fileNameTextView,uploadSuccessTextView;
	private Button btnCancel;
	/**
	 * Handler message codes: UPDATE moves the bar one step, TASK_COMP ends the current file and
	 * starts the next, FINISH closes the screen, STARTFTP starts the FTP queue.
	 */
	private static final int TYPE_FAIL = 2;
	private static final int UPDATE = 10;
	private static final int TASK_COMP = 11;
	private static final int FINISH = 12;
	private static final int STARTFTP = 13;
	private FTPClient client = null;
	int i = 0;
	/**
	 * Unsent rows collected by isNeedUploadData; after a successful post updataLoadStatus marks
	 * exactly these objects as sent.
	 */
	private List<Data> upLoaddata = new ArrayList<Data>();
	private List<MySpec> upLoadSpec = new ArrayList<MySpec>();
	/**
	 * Set by the cancel button and read by the transfer listener, onProgressUpdate and Finish,
	 * which clears it after returning resultCancel.
	 */
	private boolean isCancled = false; 
	/**
	 * A failed post sets the flag and the type, 1 for data and 2 for spec; Finish maps the type to
	 * a result code and clears the flag.
	 */
	private boolean isHttpPostData = false;
	private int isHttpPostType;
	/**
	 * Credentials from the starting intent, passed to every CloudHttpUtil call.
	 */
	private String loginUser;
	private String pwd;
	String user = null;
	String course = null;
	/**
	 * Id-to-name lookups used to write course and zone names into the upload rows.
	 */
	private HashMap<Integer, String> courseMap = new HashMap<Integer, String>();
	private HashMap<Integer, String> zoneMap = new HashMap<Integer, String>();
	/**
	 * Index into infoList of the file being sent; -1 means none has started, so the first
	 * TASK_COMP moves it to 0.
	 */
	private int loadIndex = -1;
	/**
	 * One map per image, holding its local path under the key "pogoimage", for
	 * CloudHttpUtil.formUpload.
	 */
	ArrayList<HashMap<String, String>> fileList = new ArrayList<HashMap<String,String>>();
	boolean hasData = false;
	boolean hasSpec = false;
	private MessageDialog messageDialog;
	
	/**
	 * Result codes the calling screen receives through setResult.
	 */
	public static final int resultCancel = 400;
	public static final int resultDataFailed = 401;
	public static final int resultSpecFailed = 402;
	public static final int resultImageFailed = 403;
	public static final int resultSuccess = 500;
	
	/**
	 * Built while the activity is constructed, so messages are handled on the main thread; the
	 * worker thread and the listener reach the UI only through it.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case UPDATE:
				Log.e("", "---UPDATE -----index = " + loadIndex);
			  // The bar moves one step per message but stops at the current entry's range end;
			  // with ranges 0-50 and 50-100, extra steps during the first file keep it at 50.
			  if(loadIndex>=0 && loadIndex<infoList.size()){
					TransInfo info = infoList.get(loadIndex);
					int currentMaxprogress = info.getRange_end();
					int currentProgress = progressBar.getProgress();
					currentProgress++;
					if(currentProgress > currentMaxprogress) currentProgress = currentMaxprogress;
					Log.e("", "---set-progress--"+currentProgress);
					progressBar.setProgress(currentProgress);
				}
				break;
			case TASK_COMP:
				Log.e("", "---TASK_COMP -----index = " + loadIndex );
				// The finished task is cancelled and dropped before the next one is created.
				if(task!= null && !task.isCancelled()){
					task.cancel(true);
					task = null;
				}
				if (loadIndex != -1)
				{
					// Snaps the bar to the end of the finished file's slice; the last file goes
					// straight to 100.
					if (loadIndex < infoList.size() - 1)
					{
						progressBar.setProgress(infoList.get(loadIndex).getRange_end());
					}
					else if (loadIndex == infoList.size() - 1)
					{
						progressBar.setProgress(100);
					}

				}

				// More files remain: loadIndex advances first, so the entry read below is the next
				// file.
				if ( infoList.size() - 1 > loadIndex){
					loadIndex++;
					String path = infoList.get(loadIndex).getFilePath();
					String ftppath = infoList.get(loadIndex).getFtpPath();
					// Shows only the part after the last '/'; for "dir/a.csv" start is 4 and
					// "a.csv" is shown.
					int start = path.lastIndexOf("/")+1;
					if(start >= path.length()) start = path.length();
					fileNameTextView.setText(path.substring(start, path.length()));
					task = new UploadTask();
					TransInfo info = infoList.get(loadIndex);
					// File length divided by the width of the entry's slice, sent as a string and
					// parsed back in doInBackground; a 5000-byte file with range 0-50 gives 100.
					int buffer = info.getFileLength()/(info.getRange_end() - info.getRange_start());
					task.execute(ftppath,path,buffer+"");
				}
				else{
					Log.e("", "上传完成");
					// Queue exhausted: the success text and a FINISH after 2 seconds follow only
					// when data or spec rows were pending and the last entry was reached.
					if(upLoaddata.size()>0 || upLoadSpec.size() >0){
						if ( infoList.size() - 1 == loadIndex){
							uploadSuccessTextView.setVisibility(View.VISIBLE);
							// Drops queued progress and failure messages so the bar stays at 100
							// and no failure dialog shows during the 2-second wait.
							handler.removeMessages(UPDATE);
							handler.removeMessages(TYPE_FAIL);
							Log.e("", "上传完成-FINISH");
							progressBar.setProgress(100);
							handler.sendEmptyMessageDelayed(FINISH, 2000);
						}
					}
				}
				break;
			case TYPE_FAIL:
					// Dismissing this dialog closes the screen through finishFromBase without
					// calling setResult here.
					showMessageDialog("Upload failed. Please try again.");
				break;	
			case FINISH:
				Finish();
				break;
			case STARTFTP:
				// Resets the bar and assigns slices, then sends TASK_COMP while loadIndex is still
				// -1 so the first entry starts.
				progressBar.setMax(100);
				progressBar.setProgress(0);
				setProgressRange();
				handler.sendEmptyMessage(TASK_COMP);
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloudtransf);
		// The starting intent must carry extras with "loginuser" and "pwd".
		loginUser = getIntent().getExtras().getString("loginuser");
		pwd = getIntent().getExtras().getString("pwd");
		//清空loadIndex
		loadIndex = -1;
		// Without a current user nothing is uploaded and the caller gets resultSuccess.
		if(PogoWifiApplication.getInstance() != null && PogoWifiApplication.getInstance().getCurrentUser() != null){
			//设置用户名
			user = PogoWifiApplication.getInstance().getCurrentUser().getUsername();
			initViews();
			// The maps are filled before upLoad because createFtpData and createFtpSpec read them.
			initCourseMap();
			initZonemap();
			upLoad();
		}else{
			setResult(resultSuccess);
			finishFromBase();
		}
	}
	private void initViews(){
		setBtnBackVisable(false);
		removeTitleView();
		progressBar = (ProgressBar)findViewById(R.id.fileprogressbar);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		fileNameTextView = (TextView)findViewById(R.id.filenameTextView);
		uploadSuccessTextView = (TextView)findViewById(R.id.uploadresultTextView);
		btnCancel = (Button)findViewById(R.id.btn_cloud_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// The flag is set before FINISH so Finish returns resultCancel instead of
				// resultSuccess.
				isCancled = true;	
				handler.sendEmptyMessage(FINISH);
			}
		});
	}
	/**
	 * 把coursemap存到hashmap中
	 */
	private void initCourseMap(){
		// Cleared first so a repeat call starts empty; a duplicate id keeps the last name read.
		courseMap.clear();
		List<Course> list = CourseDao.getInstance(mActivity).findAllCourse();
		if(list != null){
			for(Course course : list){
				courseMap.put(course.getId(), course.getCoursename());
			}
		}
	}
	
	/**
	 * 把zoneMap存到hashmap中
	 */
	private void initZonemap(){
		zoneMap.clear();
		List<Zone> findAllZone = ZoneDao.getInstance(mActivity).findAllZone();
		if(findAllZone != null){
			for(Zone zone : findAllZone){
				zoneMap.put(zone.getId(), zone.getZonename());
			}
		}
	}
	
	/**
	 * 生成上传内容并在线程中上传
	 */
	private void initSCVFile(){
		// Both strings are built here, before the thread starts, from the lists isNeedUploadData
		// just filled; final lets the thread capture them.
		final String ftpDatas = createFtpData();
		final String ftpSpecs = createFtpSpec();
		new Thread(){			
			@Override
			public void run() {
				uploadDataOrSpec(ftpDatas, ftpSpecs);
			};
		}.start();	
	}
	
	/**
	 * 上传数据
	 * @param ftpDatas
	 * @param ftpSpecs
	 */
	private void uploadDataOrSpec(String ftpDatas,String ftpSpecs){
		boolean upload = true;
		//主动调用图片上传
		if(fileList.size()>0){
			for(HashMap<String, String> fileMap : fileList){
				threadUI("image");
				CloudHttpUtil.formUpload(loginUser, pwd, fileMap);
			}
		}
		// Flags come from which strings are non-empty; when both are empty neither branch runs and
		// both flags keep their earlier values.
		if(!StringUtil.isEmpty(ftpDatas) && !StringUtil.isEmpty(ftpSpecs)){
			//表示数据和spec都有
			hasData = true;
			hasSpec = true;
		}else if(!StringUtil.isEmpty(ftpDatas) && StringUtil.isEmpty(ftpSpecs)){
			//数据有spec没有
			hasData = true;
			hasSpec = false;
		}else if(StringUtil.isEmpty(ftpDatas) && !StringUtil.isEmpty(ftpSpecs)){
			//数据没有,spec有
			hasData = false;
			hasSpec = true;
		}

		// Text copies are written and emailed before any post, so they go out whether or not the
		// posts succeed.
		sendEmailToJeff(ftpDatas,ftpSpecs);
		
		// Data is posted before spec, and spec is only posted when the data post succeeded. When
		// both strings are empty, only images were pending: upload stays true and FINISH is sent.
		if(hasData && hasSpec){
			upload = uploadData(ftpDatas, false);
			if(upload) {
				//先上传data--如果成功，需要上传spec
				upload = uploadSpec(ftpSpecs);
			}
		}else if(hasData && !hasSpec){
			//上传data
			upload = uploadData(ftpDatas, true);
		}else if(!hasData && hasSpec){
			//上传spec
			upload = uploadSpec(ftpSpecs);
		}
		
		// On failure FINISH is already scheduled with a 1-second delay by uploadData or
		// uploadSpec, so nothing is sent here.
		if(upload){
			//发送消息到主线程。
			handler.sendEmptyMessage(FINISH);
		}
	}
	
	/**
	 * Posts the spec text with postText's last argument false; on success it marks the upLoadSpec
	 * rows sent. An error reply sets failure type 2, schedules FINISH in one second and returns
	 * false. A thrown exception also writes the error file and the original spec file and emails
	 * them.
	 */
	private boolean uploadSpec(String ftpSpecs){
		boolean rtn = true;
		try {
			threadUI("spec");
			String resultSpec = CloudHttpUtil.postText(loginUser, pwd, ftpSpecs,false);
			boolean isErrorSpec = isError(resultSpec);
			if(!isErrorSpec){
				//成功			
				updataLoadStatus(false);
			}else{
				//失败
				isHttpPostData = true;  
				isHttpPostType = 2;
				handler.sendEmptyMessageDelayed(FINISH, 1000);
				rtn = false;
			}
		} catch (Exception e) {
			FileUtil.saveErrorFile(e);
			//生成spec原始文件并发送邮件
			SpecDao.getInstance(mActivity).createOriginalFile(FileUtil.specOriginFilePath);
			sendEmailErrorAndOrigin(false,true);
			isHttpPostData = true;  
			isHttpPostType = 2;
			handler.sendEmptyMessageDelayed(FINISH, 1000);
			rtn = false;
		}
		return rtn;
	}
	
	/**
	 * Posts the data text with postText's last argument true, mirroring uploadSpec with failure
	 * type 1. isAlone is false when spec was also pending; then a thrown exception writes and
	 * attaches the spec original as well, since the spec post will not run.
	 */
	private boolean uploadData(String ftpDatas,boolean isAlone){
		boolean rtn = true;
		try {
			threadUI("data");
			String resultData = CloudHttpUtil.postText(loginUser, pwd, ftpDatas,true);
			boolean isErrorData = isError(resultData);
			if(!isErrorData){
				//成功					
				updataLoadStatus(true);
			}else{
				//失败
				isHttpPostData = true;  
				isHttpPostType = 1;
				handler.sendEmptyMessageDelayed(FINISH, 1000);
				rtn = false;
			}
		} catch (Exception e) {
			FileUtil.saveErrorFile(e);
			//生成data原始文件
			DataDao.getInstance(mActivity).createOriginalFile(FileUtil.dataOriginFilePath);
			if(isAlone){
				sendEmailErrorAndOrigin(true,false);
			}else{
				//发送邮件---生成data和spec
				SpecDao.getInstance(mActivity).createOriginalFile(FileUtil.specOriginFilePath);
				sendEmailErrorAndOrigin(true,true);
			}
			
			isHttpPostData = true;  
			isHttpPostType = 1;
			handler.sendEmptyMessageDelayed(FINISH, 1000);
			rtn = false;
		}
		return rtn;
	}
	
	/**
	 * Writes each text to a file named user, "_DATA" or "_SPEC", a timestamp and ".txt", for
	 * example "u1_DATA" plus the timestamp plus ".txt", then emails the returned paths; copyEmail
	 * treats a null path as no file.
	 */
	private void sendEmailToJeff(String uploadData,String uploadSpec){
		String emailDataFileName = loginUser+"_DATA"+UtilTool.getTimestamp(mActivity)+".txt";
		String emailDataFilePath = CSVTool.writeToTxt(uploadData, emailDataFileName);
		String specFileName = loginUser+"_SPEC"+UtilTool.getTimestamp(mActivity)+".txt";
		String specFilePath = CSVTool.writeToTxt(uploadSpec, specFileName);
		copyEmail(emailDataFilePath, specFilePath);
	}
	
	/**
	 * A response that is not JSON is an error. A JSON one without a boolean "error" field is
	 * treated as success.
	 */
	private boolean isError(String result){
		// For example {"error":true} gives true, {"ok":1} gives false, and plain text gives true.
		boolean rtn = false;
		try {
			JSONObject jObject = new JSONObject(result);
			rtn = jObject.optBoolean("error");
		} catch (JSONException e) {
			e.printStackTrace();
			rtn = true;
		}
		return rtn;
	}
	
	/**
	 * Callers run on the worker thread, so the label change is posted to the UI thread.
	 */
	private void threadUI(final String str){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fileNameTextView.setText(str);
			}
		});
	}
	
	private void copyEmail(String sddataPath,String specFilePath){
		// Both paths null shows the no-SD-card dialog on the UI thread and sends no email;
		// otherwise only the non-null paths are attached.
		if(sddataPath == null && specFilePath == null){
			//提示没有sdcard
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showMessageDialog(getResources().getString(R.string.no_sdcard));
				}
			});
		}else if(sddataPath != null && specFilePath != null){
			String[] paths = new String[]{sddataPath,specFilePath};
			EmailUtil.sendSMTPEmail(this, paths);
		}else if(sddataPath != null){
			//dataFile
			String[] paths = new String[]{sddataPath};
			EmailUtil.sendSMTPEmail(this, paths);
		}else{
			//specFile
			String[] paths = new String[]{specFilePath};
			EmailUtil.sendSMTPEmail(this, paths);
		}
		
	}
	
	/**
	 * Attaches the error file plus the original file of each failed part, and names the parts in
	 * the subject, such as "Upload failed: data + spec".
	 */
	private void sendEmailErrorAndOrigin(boolean isData,boolean isSpec){
		String[] paths = null;
		String subject = "Upload failed: ";
		if(isData && isSpec){
			paths = new String[]{FileUtil.errorFilePath, FileUtil.dataOriginFilePath, FileUtil.specOriginFilePath};
			subject = subject + "data + spec";
		}else if(isData && !isSpec){
			paths = new String[]{FileUtil.errorFilePath, FileUtil.dataOriginFilePath};
			subject = subject + "data";
		}else if(!isData && isSpec){
			paths = new String[]{FileUtil.errorFilePath, FileUtil.specOriginFilePath};
			subject = subject + "spec";
		}

		EmailUtil.sendErrorAndUploadData(mActivity,subject ,paths);
	}
	/**
	 * 判断是否有数据需要上传
	 * @return
	 */
	private boolean isNeedUploadData(){
		// Rebuilds the upload lists: unsent Data rows and their images, unsent spec rows, and
		// names in Cloud.picNames. Each zone seen on an unsent row is counted once through the
		// set; its DataSet count goes up by one, or a new DataSet with count 2 is inserted. Three
		// unsent rows in zone 5 still give one increment. Returns true when any of the three lists
		// is non-empty.
		infoList = new ArrayList<TransInfo>();
		upLoaddata.clear();
		fileList.clear();
		List<Data> tempData = DataDao.getInstance(mActivity).findAllData();
		Set<Integer> zoneSet = new HashSet<>();
		if(tempData!=null && !tempData.isEmpty()){
			for (Data data : tempData) {
				if(data != null){
					if(!data.isStatus()){
						upLoaddata.add(data);
					}
					if(data.getZone() != null && !data.isStatus()){
						zoneSet.add(data.getZoneId());
					}
					if(!TextUtils.isEmpty(data.getImageName()) && !data.isStatus()){
						String fileName = data.getImageName();
						HashMap<String, String> map = new HashMap<String, String>();
						// Spaces in the stored name become underscores, so "leaf 1.jpg" is looked
						// up as "leaf_1.jpg" in the image folder.
						map.put("pogoimage", UtilTool.getSDPath() + UtilTool.POGO_IMAGE + fileName.replace(" ", "_"));
						fileList.add(map);
					}
				}
			}
		}
		
		upLoadSpec.clear();
		List<MySpec> tempSpec = SpecDao.getInstance(mActivity).findAllSpec();
		if(tempSpec!=null && !tempSpec.isEmpty()){
			for (MySpec listSpec : tempSpec) {
				if(listSpec != null){
					if(!listSpec.isStatus()){
						upLoadSpec.add(listSpec);
					}
					if(listSpec.getZone() != null && !listSpec.isStatus()){
						Log.e("sss", listSpec.getZone().getId()+"");
						zoneSet.add(listSpec.getZone().getId());
					}
				}
			}
		}
		//获取带备忘录的图片
		List<String> cloudImages = Cloud.picNames;
		Iterator<String> name = cloudImages.iterator();
		while (name.hasNext()) {
			String s = name.next();
			if( !TextUtils.isEmpty(s)){
				HashMap<String, String> map = new HashMap<>();
				map.put("pogoimage", UtilTool.getSDPath() + UtilTool.POGO_IMAGE + s.replace(" ", "_"));
				fileList.add(map);
			}

		}

		//从set中取出各个zone,数量＋1然后更新
		Iterator<Integer> setIt = zoneSet.iterator();
		while (setIt.hasNext()) {
			int i = setIt.next();
			DataSet dataSet = DataSetDao.getInstance(mActivity).findDataSetById(i);
			if(dataSet != null){
				int num = dataSet.getDataSet() + 1;
				dataSet.setDataSet(num);
				DataSetDao.getInstance(mActivity).updateDataset(dataSet);
			}else{
				//新建一个来增加
				DataSet d = new DataSet();
				d.setDataSet(2);
				d.setDataSetTime(System.currentTimeMillis());
				d.setZones(ZoneDao.getInstance(mActivity).findZoneForId(i));
				DataSetDao.getInstance(mActivity).insertDataSets(d);
			}
		}
		return upLoaddata.size()>0 || upLoadSpec.size() > 0 || fileList.size()>0;
	}
	/**
	 * Each entry gets 100 divided by the count, and the last ends at 100 to absorb the remainder;
	 * with 3 entries the ranges are 0-33, 33-66 and 66-100. An empty list returns before the
	 * division.
	 */
	private void setProgressRange(){
		int length = infoList.size();
		if(length == 0) return;
		for(int i = 0;i<length;i++){
			int range = 100/length;
			int start = i==0?0:(range*i);
			int end = i==length-1?100:(range*(i+1));
			infoList.get(i).setRange_start(start);
			infoList.get(i).setRange_end(end);
			Log.e("", "setProgressRange--i="+i+"---start at " + start + " to " + end);
		}
	}
	
	/**
	 *开启线程上传文件到ftp服务器
	 */
	private void upLoad(){
		//需要上传---生成文件
		if(isNeedUploadData()){
			//生成文件
			initSCVFile();
		}else{
			//不需要上传数据finish
			setResult(resultSuccess);
			// Nothing pending; Finish sets resultSuccess again, since no cancel or failure flag is
			// set yet.
			Finish();
		}
	}
	
	private void showMessageDialog(CharSequence message){
		// Dismissing the dialog closes the screen through finishFromBase.
		if(mActivity != null){
			messageDialog = new MessageDialog(mActivity, true);
			messageDialog.setDismisslistener(new MessageDialog.IOnDismissListener() {		
				@Override
				public void onDialogDismiss() {
					finishFromBase();
				}
			});
			messageDialog.show(message);
		}
	}
	/**
	 * 文件上传完毕--finish()时调用
	 */
	private void Finish(){
		// Pending messages are removed first so no further file starts and the bar stops moving
		// while the screen closes.
		handler.removeMessages(TASK_COMP);
		handler.removeMessages(UPDATE);
		if(client != null){
			FTPTool.getInstance().abort(client);
			client = null;
		}
		if(task != null ){
			if(!task.isCancelled()){
				task.cancel(true);
			}
			task = null;
		}
		//删除上传文件
		CSVTool.deleteFile();
		// Temporary upload files are deleted and the FTP input stream is closed before the result
		// is chosen.
		FTPTool.getInstance().clostFileInputStream();
		// A cancel returns resultCancel, a failure type its result code, anything else resultSuccess.
		if(isCancled){
			//上传取消
			setResult(resultCancel);
			isCancled = false;
		}else if(isHttpPostData){
			//说明上传失败了
			if(isHttpPostType == 1){
				setResult(resultDataFailed);
			}else if(isHttpPostType == 2){
				setResult(resultSpecFailed);
			}else if(isHttpPostType == 3){
				setResult(resultImageFailed);
			}
			isHttpPostData = false;
		}else{
			setResult(resultSuccess);
		}
		finishFromBase();
	}
	/**
	 * 上传完成,更新状态
	 * @param isData--data or spec
	 */
	private void updataLoadStatus(boolean isData){
		// Once the screen is finishing the rows are not marked, so they stay unsent and are
		// collected again next time.
		if(isFinishing()){
			Log.e("", "-------updataLoadStatus---back---");
		}else{
			if(isData){
				// Only rows still unsent are changed, and each is saved at once, so the next
				// isNeedUploadData skips them.
				if(upLoaddata != null && upLoaddata.size()>0){
					for(Data d : upLoaddata){
						if(d!=null && !d.isStatus()){
							d.setStatus(true);
							DataDao.getInstance(mActivity).updateData(d);
						}
					}
				}
			}else{
				if(upLoadSpec != null && upLoadSpec.size()>0){
					for(MySpec s : upLoadSpec){
						if(s!=null && !s.isStatus()){
							s.setStatus(true);
							SpecDao.getInstance(mActivity).updateSpec(s);
						}
					}
				}
			}
		}
	}

	/**
	 * Parameters are the FTP path, the local path and the length as a string. The local path is
	 * split at its last '/', so "/sd/x/a.csv" gives directory "/sd/x/" and name "a.csv". The
	 * upload result goes to onProgressUpdate on the UI thread, which sends TASK_COMP for "1" and
	 * TYPE_FAIL otherwise.
	 */
	class UploadTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			String rtr = null;
			int length = Integer.valueOf(params[2]);
			int index = params[1].lastIndexOf("/");
			String path = params[1].substring(0,index+1);
			String fileName = params[1].substring(index+1);
			try {
				rtr = FTPTool.getInstance().ftpUpload(params[0], path, fileName,length,initTransfListener());
				Log.e("", "---result--" + rtr);
				// publishProgress hands the result to the UI thread, where the next step is
				// chosen.
				publishProgress(rtr);
			} catch (Exception e) {
				if(e.toString().contains("UnkownHostExtextion")){
					showMessageDialog("Upload failed. Please try again.");
				}
			}
			return rtr;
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
		@Override
		protected void onProgressUpdate(String... values) {
			Log.e("", "onProgressUpdate");
			// After a cancel Finish runs here unless the screen is already finishing.
			if(isCancled){
				if(isFinishing()) return;
				Finish();
			}
			if(values==null || values.length == 0){
				handler.sendEmptyMessage(TYPE_FAIL);
			}else if(!TextUtils.isEmpty(values[0]) && values[0].equals("1")){
				//成功
				Log.e("", "上传成功");
				handler.sendEmptyMessage(TASK_COMP);
			}else{
				Log.e("", "-----上传出错");
				handler.sendEmptyMessage(TYPE_FAIL);
			}
			super.onProgressUpdate(values);
		}
	}
	
	/**
	 * 上传进度改变监听
	 * @return 
	 */
	private CopyStreamListener initTransfListener(){
		// Each progress callback sends UPDATE, and after a cancel it also closes the FTP input
		// stream.
		CopyStreamListener listener = new CopyStreamListener() {
			@Override
			public void bytesTransferred(CopyStreamEvent arg0) {
				Log.e("", "listener--bytesTransferred");
			}
			@Override
			public void bytesTransferred(long arg0, int arg1, long arg2) {
				Log.e("", "-listener-arg0--"+arg0+"--arg1--"+arg1+"--arg2--"+arg2);
				if(isCancled){
					FTPTool.getInstance().clostFileInputStream();
				}
				handler.sendEmptyMessage(UPDATE);
			}
		};
		return listener;
	}

	/**
	 * 生成ftp数据内容
	 * @return
	 */
	private String createFtpData (){
		// First row is the version; then for every distinct courseId-serial pair a header row with
		// the course name, followed by each data row with that pair. Groups follow HashMap order,
		// not insertion order. Rows (1,"S1"), (1,"S1") and (2,"S2") give two groups with two rows
		// and one row.
		ArrayList<String[]> contentsFtpData = new ArrayList<String[]>();

		//首行
		contentsFtpData.add(new String[]{MySpec.getVersion(this)});

		Map<String, Map<String, String>> mapForDataToUpload = new HashMap<String, Map<String, String>>();
		// dataList --变map来区分courseId+Serial
		for(Data data : upLoaddata){
			int courseid = data.getCourseId();
			String serial = data.getSerial();

			String key = courseid + "-" + serial;
			if(!mapForDataToUpload.containsKey(key)){
				//如果map中没有该 courseid + serial 的组合 则向map中添加
				Map<String, String> secondRowMap = new HashMap<String, String>();
				secondRowMap.put("courseId", courseid+"");
				secondRowMap.put("serial", serial);
				mapForDataToUpload.put(key, secondRowMap);
			}
		}

		//Data 取出现有 courseid 和 serial 的每一种组合
		for (String key : mapForDataToUpload.keySet()){// 按照courseid和Serial的每一中组合来操作 第二行
			Map<String, String> mapForSecondRow = mapForDataToUpload.get(key);
			int courseId = Integer.parseInt(mapForSecondRow.get("courseId"));
			String Serial = mapForSecondRow.get("serial");

			//向数据文件加一行 第二行 其中包括课程名称
			contentsFtpData.add(Data.getFtpSecondRow(courseMap.get(courseId), Serial));
			//data courseid和serial一致的 数据行
			for (Data data2 : upLoaddata){
				if (data2.getCourseId() == courseId && Serial.equals(data2.getSerial())){
					//向数据文件添加一行，内容为该采样点的详细数据
					String[] dataArray2 = data2.getFtpDataArray(zoneMap.get(data2.getZoneId()));
					contentsFtpData.add(dataArray2);
				}
			}
		}

		//生成内容---用string
		StringBuffer bufferData = new StringBuffer();
		// With only the version row, no data was pending and the empty string is returned, which
		// leaves hasData false.
		if(contentsFtpData.size()>1){
			for(String[] strings : contentsFtpData){
				for(int i = 0;i<strings.length;i++){
					bufferData.append(strings[i]);
					if(i != strings.length - 1){
						bufferData.append(",");
					}
				}
				bufferData.append("\n");
			}
		}
		return bufferData.toString();
	}

	/**
	 * Groups rows the same way as createFtpData but starts with the email titles, uses the email
	 * row layout and returns the rows unjoined.
	 */
	private ArrayList<String[]> createEmailData(){
		ArrayList<String[]> contentsEmailData = new ArrayList<String[]>();

		contentsEmailData.add(Data.getEmailTitles(this));

		Map<String, Map<String, String>> mapForDataToUpload = new HashMap<String, Map<String, String>>();
		// dataList --变map来区分courseId+Serial
		for(Data data : upLoaddata){
			int courseid = data.getCourseId();
			String serial = data.getSerial();

			String key = courseid + "-" + serial;
			if(!mapForDataToUpload.containsKey(key)){
				//如果map中没有该 courseid + serial 的组合 则向map中添加
				Map<String, String> secondRowMap = new HashMap<String, String>();
				secondRowMap.put("courseId", courseid+"");
				secondRowMap.put("serial", serial);
				mapForDataToUpload.put(key, secondRowMap);
			}
		}
		//Data 取出现有 courseid 和 serial 的每一种组合
		for (String key : mapForDataToUpload.keySet()){
			// 按照courseid和Serial的每一中组合来操作
			//第二行
			Map<String, String> mapForSecondRow = mapForDataToUpload.get(key);
			int courseId = Integer.parseInt(mapForSecondRow.get("courseId"));
			String Serial = mapForSecondRow.get("serial");

			//向数据文件加一行 第二行 其中包括课程名称
			contentsEmailData.add(Data.getFtpSecondRow(courseMap.get(courseId), Serial));

			for (Data data2 : upLoaddata){
				if (data2.getCourseId() == courseId && Serial.equals(data2.getSerial())){
					//向数据文件添加一行，内容为该采样点的详细数据

					String[] dataArray2 = data2.getEmailDataArray(zoneMap.get(data2.getZoneId()));
					contentsEmailData.add(dataArray2);
				}
			}
		}
		return contentsEmailData;
	}

	/**
	 * 生成ftp标本内容
	 * @return
	 */
	private String createFtpSpec(){
		ArrayList<String[]> contentsSpec = new ArrayList<String[]>();
		//首行
		contentsSpec.add(new String[]{MySpec.getVersion(this)});

		Map<String, Map<String, String>> mapForSpecToUpload = new HashMap<String, Map<String, String>>();

		//specList --变map来区分course+serial
		for(MySpec mySpec : upLoadSpec){
			int courseId = mySpec.getCourse().getId();
			// A blank serial is replaced on the object itself before grouping, so the grouping and
			// the later match both see the same value.
			if(TextUtils.isEmpty(mySpec.getSerial())){
				mySpec.setSerial(" POGO 888888");
			}
			String Serial = mySpec.getSerial();
			String key = courseId + "-" + Serial;
			if(!mapForSpecToUpload.containsKey(key)){
				Map<String, String> secondRowMap = new HashMap<String, String>();
				secondRowMap.put("courseId", courseId + "");
				secondRowMap.put("serial", Serial);
				mapForSpecToUpload.put(key, secondRowMap);
			}
		}
		for (Iterator<String> it = mapForSpecToUpload.keySet().iterator(); it.hasNext(); ) {
			//按照courseid和serial的每一中组合来操作
			//第二行
			String key = it.next();
			Map<String, String> mapForSecondRow = mapForSpecToUpload.get(key);
			int courseId = Integer.parseInt(mapForSecondRow.get("courseId"));
			String Serial = mapForSecondRow.get("serial");
			
			//向标本文件加一行 标本文件第二行 其中包括课程名称
			contentsSpec.add(MySpec.getFtpSpecSecondRow(courseMap.get(courseId), Serial));
			for(MySpec mySpec : upLoadSpec){
				int courseID = mySpec.getCourse().getId();
				String serial = mySpec.getSerial();
				if(courseID == courseId && Serial.equals(serial)){
					//向标本文件添加一行，内容为该标本的详细信息
					String[] specItem = mySpec.getFtpSpecArray(mySpec.getCourse().getCoursename(),loginUser,mySpec.getZone() == null ? null : zoneMap.get(mySpec.getZone().getId()));
					contentsSpec.add(specItem);
				}
			}
		}
		//生成内容--用string
		StringBuffer bufferSpec = new StringBuffer();
		// As with data, only the version row means an empty string and hasSpec stays false.
		if(contentsSpec.size()>1){
			for(String[] strings : contentsSpec){
				for(int i = 0;i<strings.length;i++){
					bufferSpec.append(strings[i]);
					if(i != strings.length - 1){
						bufferSpec.append(",");
					}
				}
				bufferSpec.append("\n");
			}
		}
		return bufferSpec.toString();
	}

/**
 * 上传文件的内部类
 */
class TransInfo{
	private String filePath;
	private String ftpPath;
	private int fileLength;
	private int range_start;
	private int range_end;
	
	public TransInfo(){}
	public TransInfo(String filePath,String ftpPath,int length){
		this.filePath = filePath;
		this.ftpPath = ftpPath;
		this.fileLength = length;
	}
	public TransInfo(String filePath,String ftpPath,int length,int start,int end){
		this.filePath = filePath;
		this.ftpPath = ftpPath;
		this.fileLength = length;
		this.range_start = start;
		this.range_end = end;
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
}
