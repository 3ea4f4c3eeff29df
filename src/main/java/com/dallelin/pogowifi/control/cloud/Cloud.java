/*
 * Converts the course database to and from a nested JSON document for cloud sync. The constructor
 * loads each record the DAOs report as pending upload into the list fields. getJson nests those
 * records as course, then zone, then the zone's cups (with their cup locations), locations,
 * warnings and sprinklers, plus each course's landmarks and paths, and then refills the static
 * picNames list. setJson works the other way: it snapshots the per-zone DataSet counts into the
 * static dataSetJson cache, clears the tables and rebuilds them from the download inside one
 * transaction. The lists are filled only at construction, so a new instance is needed to see later
 * changes.
 */
package com.dallelin.pogowifi.control.cloud;

import android.content.Context;
import android.util.Log;

import com.dallelin.pogowifi.db.DatabaseHelper;
import com.dallelin.pogowifi.db.dao.CourseDao;
import com.dallelin.pogowifi.db.dao.CupDao;
import com.dallelin.pogowifi.db.dao.CupLocationDao;
import com.dallelin.pogowifi.db.dao.DataDao;
import com.dallelin.pogowifi.db.dao.DataSetDao;
import com.dallelin.pogowifi.db.dao.LandmarkDao;
import com.dallelin.pogowifi.db.dao.LocationDao;
import com.dallelin.pogowifi.db.dao.MemoDao;
import com.dallelin.pogowifi.db.dao.PathDao;
import com.dallelin.pogowifi.db.dao.SpecDao;
import com.dallelin.pogowifi.db.dao.SprinklerDao;
import com.dallelin.pogowifi.db.dao.WarningDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Course;
import com.dallelin.pogowifi.db.model.Cup;
import com.dallelin.pogowifi.db.model.CupLocation;
import com.dallelin.pogowifi.db.model.DataSet;
import com.dallelin.pogowifi.db.model.Landmark;
import com.dallelin.pogowifi.db.model.Location;
import com.dallelin.pogowifi.db.model.Path;
import com.dallelin.pogowifi.db.model.Sprinkler;
import com.dallelin.pogowifi.db.model.Warnings;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.model.Memo;
import com.dallelin.pogowifi.util.ShareprefrenceTool;
import com.dallelin.pogowifi.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：json数据的转换<br>
 */
public class Cloud {

	private Context context; // 上下文
	/**
	 * Starts false in the constructor, and getDATA only ever sets it to true, when at least one
	 * pending list is non-empty.
	 */
	private boolean hasUploadData;// 有没有需要上传的数据，初始为false
	private DatabaseHelper db;
	private static final String TAG = "Cloud";

	/**
	 * Static, so every instance shares it. Each getJson call clears it and refills it with the
	 * picture names of memos attached to pending records, duplicates included.
	 */
	public static List<String> picNames = new ArrayList<String>();
	/**
	 * Shape is course name to an object of zone name to an array of {datasetCount, datasetTime}.
	 * getDataSetJson rebuilds it before setJson wipes the tables. Because it is assigned at
	 * declaration and in getDataSetJson, it is never null.
	 */
	private static JSONObject dataSetJson = new JSONObject();// DataSet数据的缓存

	/**
	 * 上传数据的缓存集合
	 */
	private List<Course> courses;
	private List<Zone> zones;
	private List<Location> locations;
	private List<Cup> cups;
	private List<CupLocation> cupLocations;
	private List<Sprinkler> sprinklers;
	private List<Warnings> warnings;
	private List<Landmark> landmarks;
	private List<Path> paths;

	public Cloud(Context context) {
		this.context = context;
		db = DatabaseHelper.getInstance(context);
		hasUploadData = false;
		// All pending lists are queried here, on the calling thread, once per instance.
		getDATA();
	}

	/**
	 * @description 获取所有需要上传的数据
	 */
	private void getDATA() {
		if (courses != null)
			courses.clear();
		if (zones != null)
			zones.clear();
		if (locations != null)
			locations.clear();
		if (sprinklers != null)
			sprinklers.clear();
		if (cups != null)
			cups.clear();
		if (cupLocations != null)
			cupLocations.clear();
		if (warnings != null)
			warnings.clear();

		// Each list holds what the DAO returns for pending records. The size checks below
		// dereference every one, so each DAO must return a list and not null.
		courses = CourseDao.getInstance(context).findAllUpCourse();
		zones = ZoneDao.getInstance(context).findAllUpZone();
		locations = LocationDao.getInstance(context).findAllUpLocation();
		sprinklers = SprinklerDao.getInstance(context).findAllUpSprinkler();
		cups = CupDao.getInstance(context).findAllUpCup();
		cupLocations = CupLocationDao.getInstance(context).findAllUpCupLocation();
		warnings = WarningDao.getInstance(context).findAllUpWarnings();
		landmarks = LandmarkDao.getInstance(context).findAllUpLandmark();
		paths = PathDao.getInstance(context).findAllUpPath();

		// For example, if only one path is pending, the flag becomes true. That path still reaches
		// getJson's output only if its course is also in courses, because children are nested
		// under pending parents only.
		if (courses.size() > 0 || zones.size() > 0 || locations.size() > 0 || sprinklers.size() > 0 || cups.size() > 0
				|| cupLocations.size() > 0 || warnings.size() > 0 || paths.size() > 0 || landmarks.size() > 0) {
			hasUploadData = true;
		}
	}

	/**
	 * 获取是否有数据
	 */
	public boolean hasUploadData() {
		return hasUploadData;
	}

	/**
	 * 方法：deleteDB()<br>
	 * 说明：清除数据库<br>
	 * 返回值: void<br>
	 */
	public void deleteDB() {
		// Clears eleven tables. The DataSet and CupLocation DAOs are not called here.
		WarningDao.getInstance(context).deleteAllWarnings();
		CupDao.getInstance(context).deleteAllCup();
		SprinklerDao.getInstance(context).deleteAllSprinkler();
		CourseDao.getInstance(context).deleteAllCourse();
		DataDao.getInstance(context).deleteAllData();
		SpecDao.getInstance(context).deleteAllSpec();
		LocationDao.getInstance(context).deleteAllLocation();
		ZoneDao.getInstance(context).deleteAllZone();
		LandmarkDao.getInstance(context).deleteAllLandmark();
		PathDao.getInstance(context).deleteAllPath();
		MemoDao.getInstance(context).deleteAllMemo();

	}

	/**
	 * @description 获取上传数据的json
	 */
	public JSONObject getJson() {
		// A child is matched to its parent by id equality within the pending lists, so a child
		// whose parent is not itself pending is left out. The cup, location, warning and sprinkler
		// loops call getZone().getId() with no null check, so each of those records must have a
		// zone.
		JSONObject CourseListJson = new JSONObject();
		try {
			JSONArray courseJsonArray = new JSONArray();
			for (Course course : courses) {
				JSONObject courseJson = course.toJson();// 获取课程详细数据
				JSONArray zoneArray = new JSONArray();
				for (Zone tempZone : zones) {
					if (course.getId() == tempZone.getCourseId()) {
						JSONObject zoneJson = tempZone.toJson(context);// 获取区详细数据
						// 获取每个区中的杯数据
						JSONArray clistarray = new JSONArray();
						for (Cup cup : cups) {
							if (tempZone.getId() == cup.getZone().getId()) {
								JSONObject ccJson = cup.toJson();
								// 获取每个杯中的杯位
								JSONArray cllistarray = new JSONArray();
								for (CupLocation cupLocation : cupLocations) {
									// Cup locations whose cup is null are skipped instead of being
									// matched.
									if (cupLocation.getCup() != null
											&& cup.getId() == cupLocation.getCup().getId()) {
										JSONObject cllistJson = cupLocation.toJson(context);
										cllistarray.put(cllistJson);
									}
								}
								ccJson.put(Cup.CUP_LOCATION_LIST, cllistarray);

								clistarray.put(ccJson);
							}
						}
						zoneJson.put(Zone.CUP_LIST, clistarray);// 添加当前区的杯数据
						Log.e("cupArray", clistarray.toString());
						// 获取地下当前区的地
						JSONArray larray = new JSONArray();
						for (Location location : locations) {
							if (tempZone.getId() == location.getZone().getId()) {
								JSONObject larrayJson = location.toJson();
								larray.put(larrayJson);
							}
						}
						zoneJson.put(Zone.LOCATION_LIST, larray);// 添加当前区的地数据
						// 获取当前区的警报信息
						JSONArray watlistarray = new JSONArray();
						for (Warnings warning : warnings) {
							if (tempZone.getId() == warning.getZone().getId()) {
								JSONObject watlistarrayJson = warning.toJson();
								watlistarray.put(watlistarrayJson);
							}
						}
						zoneJson.put(Zone.WRANING_LIST, watlistarray);// 添加当前区的警报数据
						// 获取当前区的自动喷水信息
						JSONArray slistarray = new JSONArray();
						for (Sprinkler sprinkler : sprinklers) {
							if (tempZone.getId() == sprinkler.getZone().getId()) {
								JSONObject slistarrayJson = sprinkler.toJson(context);
								slistarray.put(slistarrayJson);
							}
						}
						zoneJson.put(Zone.SPRINKLER_LIST, slistarray);// 添加当前区的喷头数据
						zoneArray.put(zoneJson);
					}
				}
				courseJson.put(Course.ZONE_LIST, zoneArray);
				Log.e(TAG, "zone" + "的数据：" + zoneArray.toString());

				JSONArray landmarkArray = new JSONArray();
				for (Landmark landmark : landmarks) {
					if (landmark.getCourseId() == course.getId()) {
						JSONObject landmarkJson = landmark.toJson(context);
						landmarkArray.put(landmarkJson);
					}
				}
				courseJson.put(Course.LANDMARK_LIST, landmarkArray);
				Log.e(TAG, "Landmark" + "的数据：" + landmarkArray.toString());

				JSONArray pathArray = new JSONArray();
				for (Path path : paths) {
					if (path.getCourseId() == course.getId()) {
						JSONObject pathJson = path.toJson(context);
						pathArray.put(pathJson);
					}
				}
				courseJson.put(Course.PATH_LIST, pathArray);
				Log.e(TAG, "Path" + "的数据：" + pathArray.toString());

				courseJsonArray.put(courseJson);
			}
			CourseListJson.put(CloudConfig.COURSELIST, courseJsonArray);
		} catch (JSONException e) {
			// A JSONException anywhere stops the whole build, and the returned object may then
			// lack the courselist key.
			e.printStackTrace();
		}
		// This runs even after a failed build. Callers read picNames only after getJson returns.
		findMemoPics();
		return CourseListJson;
	}

	/**
	 * 华氏 转  摄氏度
	 * @param fahrenheitTemp
	 * @return
	 */
	public String Fahrenheit2DegreeCelsius(float fahrenheitTemp) {
		// "#.00" gives exactly two decimals and no forced leading zero, and uses the default
		// locale's decimal separator. For example, 212 gives (212-32)/1.8 = 100, shown as
		// "100.00". 33 gives 1/1.8 ≈ 0.5556, shown as ".56".
		DecimalFormat df = new DecimalFormat("#.00");
		String celsiusTemp =
				df.format((fahrenheitTemp - 32) / 1.8f);
		
		return celsiusTemp;
	}
	
	/**
	 * 摄氏度转化为华氏度
	 * @param degreeCelsius
	 * @return
	 */
	public String DegreeCelsius2Fahrenheit(float degreeCelsius) {
		// For example, 37 gives 37*1.8+32 = 98.6, shown as "98.60" under the same "#.00" rules as
		// above.
		DecimalFormat df = new DecimalFormat("#.00");
		String fahrenheitTemp =
				df.format(degreeCelsius * 1.8f + 32);
		
		return fahrenheitTemp;
	}

	
	/** 
	 * @description 下载保存的数据，保存到数据库中
	 * @param s --- 下载下来的json字符串
	 */
	public void setJson(String s) {
		Log.e(TAG, "下载的数据：" + s);
		Log.e(TAG, "DataSet的缓存：" + dataSetJson.toString());


		try {

			JSONObject jobject = new JSONObject(s);
			// The text test also matches "courselist" appearing inside a value. If the key is not
			// a top-level array, getJSONArray throws, and the outer catch returns before anything
			// is deleted.
			if (jobject.toString().contains(CloudConfig.COURSELIST)) {

				JSONArray courseJsonArray = jobject.getJSONArray(CloudConfig.COURSELIST);
				// An empty course array leaves the database untouched.
				if (courseJsonArray.length() > 0) {
					// The snapshot must be taken before deleteDB and the inserts below, so it
					// reflects the old zones.
					getDataSetJson(context);
					db.getWritableDatabase().beginTransaction(); // 开始事务
					try {
						// The deletion runs inside the transaction, so a failure before the commit
						// restores the deleted rows.
						deleteDB();
						// Each course has its own try. A JSONException skips the rest of that
						// course, but its earlier inserts and the other courses stay, and the
						// transaction still commits.
						for (int i = 0; i < courseJsonArray.length(); i++) {
							try {
								JSONObject courseJson = (JSONObject) courseJsonArray.get(i);
								Course course = Course.toObject(courseJson);

								CourseDao.getInstance(context).insertCourse(course);

								JSONArray zoneArray = courseJson.optJSONArray(Course.ZONE_LIST);
								for (int j = 0; zoneArray != null && j < zoneArray.length(); j++) {
									JSONObject zoneJson = (JSONObject) zoneArray.get(j);
									Zone zone = Zone.toObject(zoneJson);// 将zone的信息存到数据库
									// Links the zone to the course id as it stands after
									// insertCourse.
									zone.setCourseId(course.getId());
								
									ZoneDao.getInstance(context).insertZone(zone);
								
									// dataSetJson is never null, so "CloudAfter" is saved as true
									// for every zone inserted.
									if (dataSetJson != null) {
										ShareprefrenceTool.saveBooleanPre(context, "CloudAfter", true);
										 //加载本地数据
										JSONObject courselJson = dataSetJson.optJSONObject(course.getCoursename());
										if(courselJson!=null){
											JSONArray datesetArray = courselJson.optJSONArray(zone.getZonename());
										
											for (int k2 = 0; datesetArray != null && k2 < datesetArray.length(); k2++) {
											
												JSONObject datesetJson = datesetArray.getJSONObject(k2);
												DataSet dataSet = new DataSet();
												dataSet.setDataSet(datesetJson.getInt(CloudConfig.dataSetCount));
												dataSet.setDataSetTime(System.currentTimeMillis());
												dataSet.setZones(zone);
												DataSetDao.getInstance(context).insertDataSets(dataSet);
											}
										}
									}

									JSONArray clistarray = zoneJson.optJSONArray(Zone.CUP_LIST);
									for (int k = 0; clistarray != null && k < clistarray.length(); k++) {
										JSONObject clistJson = (JSONObject) clistarray.get(k);
										Cup cup = Cup.toObject(clistJson);

										// The parent link is set before each insert, and a cup is
										// inserted before its cup locations.
										cup.setZone(zone);// 将杯的区属性设置到该区对象
										CupDao.getInstance(context).insertCup(cup);// 将杯数据插入到数据库中
										JSONArray cllistarray = clistJson.optJSONArray(Cup.CUP_LOCATION_LIST);// 获取杯位数据
										for (int m = 0; cllistarray != null && m < cllistarray.length(); m++) {
											JSONObject cllistJson = (JSONObject) cllistarray.get(m);
											CupLocation cupLocation = CupLocation.toObject(cllistJson);

											cupLocation.setCup(cup);// 将杯位所属的杯设置为该杯对象
											CupLocationDao.getInstance(context).insertCupLocation(cupLocation);// 将杯位数据插入到数据库
											Log.e("cupLocationJson", cllistJson.toString());
										}
									}
									JSONArray locationarray = zoneJson.optJSONArray(Zone.LOCATION_LIST);
									for (int k = 0; locationarray != null && k < locationarray.length(); k++) {
										JSONObject locationJson = (JSONObject) locationarray.get(k);
										Location location = Location.toObject(locationJson);

										location.setZone(zone);
										LocationDao.getInstance(context).insertLocation(location);

									}

									JSONArray sprinklerArray = zoneJson.optJSONArray(Zone.SPRINKLER_LIST);
									for (int k = 0; sprinklerArray != null && k < sprinklerArray.length(); k++) {
										JSONObject sprinklerJson = (JSONObject) sprinklerArray.get(k);
										Sprinkler sprinkler = Sprinkler.toObject(sprinklerJson);

										sprinkler.setZone(zone);
										SprinklerDao.getInstance(context).insertSprinkler(sprinkler);
									}

									JSONArray warningarray = zoneJson.optJSONArray(Zone.WRANING_LIST);
									// The array is passed through Warnings.quCong before
									// insertion. The loop condition tolerates a null result.
									warningarray = Warnings.quCong(warningarray);
									for (int k = 0; warningarray != null && k < warningarray.length(); k++) {
										JSONObject warningJson = (JSONObject) warningarray.get(k);
										Warnings warning = Warnings.toObject(warningJson);

										warning.setZone(zone);
										WarningDao.getInstance(context).insertWarnings(warning);
									}

								}

								JSONArray landmarkArray = courseJson.optJSONArray(Course.LANDMARK_LIST);
								for (int j = 0; landmarkArray != null && j < landmarkArray.length(); j++) {
									JSONObject landmarkJson = (JSONObject) landmarkArray.get(j);
									Landmark landmark = Landmark.toObject(landmarkJson);
									// Downloaded landmarks and paths are explicitly marked with
									// setUpload(false) and tied to the current course.
									landmark.setUpload(false);
									landmark.setCourseId(course.getId());
									LandmarkDao.getInstance(context).insertLandmark(landmark);
								}

								JSONArray pathArray = courseJson.optJSONArray(Course.PATH_LIST);
								for (int j = 0; pathArray != null && j < pathArray.length(); j++) {
									JSONObject pathJson = (JSONObject) pathArray.get(j);
									Path path = Path.toObject(pathJson);
									path.setUpload(false);
									path.setCourseId(course.getId());
									PathDao.getInstance(context).insertPath(path);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// This is reached even when some courses failed to parse, so a partial
						// rebuild is committed.
						db.getWritableDatabase().setTransactionSuccessful(); // 事务
																				// 设置
																				// 成功
					} finally {
						// Per Android SQLite, endTransaction commits only if
						// setTransactionSuccessful ran. An exception before that rolls everything
						// back.
						db.getWritableDatabase().endTransaction(); // 结束事务
					}
				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 缓存
	 * @param context
	 */
	public static void getDataSetJson(Context context) {
		// Rebuilds the cache from scratch from the current tables. Any exception is caught,
		// leaving whatever part was built so far.
		try {
			dataSetJson = new JSONObject();

			List<Course> courseList = CourseDao.getInstance(context).findAllCourse();

			List<Zone> zoneList = ZoneDao.getInstance(context).findAllZone();

			for (Course course : courseList) {

				JSONObject courselJson = new JSONObject();

				for (Zone zone : zoneList) {
					if (zone.getCourseId() == course.getId()) {

						List<DataSet> dateset = DataSetDao.getInstance(context).findDataSetByZone(zone.getId());

						JSONArray datesArray = new JSONArray();

						for (DataSet d : dateset) {
							JSONObject datesJson = new JSONObject();
							
							datesJson.put(CloudConfig.dataSetCount, d.getDataSet());
							datesJson.put(CloudConfig.dataSetTime, d.getDataSetTime());
							
							datesArray.put(datesJson);
						}
						// Zone names are keys, so two zones with the same name in one course keep
						// only the later array.
						courselJson.put(zone.getZonename(), datesArray);
					}
				}

				// Courses with the same name overwrite each other in the same way.
				dataSetJson.put(course.getCoursename(), courselJson);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findMemoPics() {
		// The list is cleared first because it is static and shared across calls and instances.
		picNames.clear();

		for (Zone zone : zones) {
			// Memo type is passed as an ordinal, so reordering the Memo.MemoType constants changes
			// which memos are found. Only pending zones, landmarks, paths, sprinklers and cup
			// locations are scanned.
			List<Memo> memos = MemoDao.getInstance(context).findMemoList(zone.getId(), Memo.MemoType.ZONE.ordinal());
			addMemoPic(memos);
		}

		for (Landmark landmark : landmarks) {
			List<Memo> memos = MemoDao.getInstance(context).findMemoList(landmark.getId(), Memo.MemoType.LANDMARK.ordinal());
			addMemoPic(memos);
		}

		for (Path path : paths) {
			List<Memo> memos = MemoDao.getInstance(context).findMemoList(path.getId(), Memo.MemoType.PATH.ordinal());
			addMemoPic(memos);
		}

		for (Sprinkler sprinkler : sprinklers) {
			List<Memo> memos = MemoDao.getInstance(context).findMemoList(sprinkler.getId(), Memo.MemoType.SPRINKLER.ordinal());
			addMemoPic(memos);
		}

		for (CupLocation cupLocation : cupLocations) {
			List<Memo> memos = MemoDao.getInstance(context).findMemoList(cupLocation.getId(),
					Memo.MemoType.CUPLOCATION.ordinal());
			addMemoPic(memos);
		}
	}

	private void addMemoPic(List<Memo> memos) {
		for (Memo memo : memos) {
			// Pictures that StringUtil.isNull flags are skipped. Repeated names are added again.
			if (!StringUtil.isNull(memo.getPicture())) {
				picNames.add(memo.getPicture());
			}
		}
	}
}
