/*
 * Runs a screen where the user types seven measurement fields on an on-screen keypad, picks a zone
 * and location, may add a memo and a position, and saves the result as a MySpec row. Every click
 * goes through onClick. Keypad keys call writerText, which edits the TextView at curIndex in
 * myTextList and may move curIndex on; changeTextColor then tidies partial input, highlights the
 * new field and sets its tag to true so the next key overwrites it. Position comes from one of two
 * sources chosen by isPogo: the values kept in PogoWifiApplication, refreshed by a "GPSaction"
 * broadcast, or the phone fix from Gps held in point. saveData copies the fields and the chosen
 * source into a MySpec and inserts it through SpecDao.
 */
package com.dallelin.pogowifi.control.spec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.SlidingFragmentActivity;
import com.dallelin.pogowifi.control.main.ConnectActivity;
import com.dallelin.pogowifi.control.main.MenuFragment;
import com.dallelin.pogowifi.control.main.SelectZoneActivity;
import com.dallelin.pogowifi.db.dao.SpecDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Course;
import com.dallelin.pogowifi.db.model.Location;
import com.dallelin.pogowifi.db.model.MySpec;
import com.dallelin.pogowifi.db.model.User;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.dialog.InverseDialog;
import com.dallelin.pogowifi.util.AnimUtil;
import com.dallelin.pogowifi.util.GPSDialogUtil;
import com.dallelin.pogowifi.util.Gps;
import com.dallelin.pogowifi.util.Logger;
import com.dallelin.pogowifi.util.UtilTool;
import com.dallelin.pogowifi.view.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Hosts the sliding side menu and the entry screen. onGpsChanged only caches the latest non-null
 * fix in point, and handleMessage handles nothing.
 */
public class SpecActivity extends SlidingFragmentActivity 
		implements View.OnClickListener, Handler.Callback, Gps.OnGpsListener{

	private MenuFragment menuFragment;

	/**
	 * Index into myTextList of the field that receives keypad input. The arrows and writerText
	 * keep it in 0..6, wrapping from 6 to 0 and from 0 to 6.
	 */
	private int curIndex = 0;
	private TextView mytext;
	private Button back;
	private TextView save;
	private LinearLayout left;
	private LinearLayout right;
	private LinearLayout gpsButsLayout;
	private CheckBox btn_gps;
	private CheckBox btn_memo;
	private ImageView gpsImg;
	private LinearLayout memoLayout;
	private LinearLayout gpsLayout;
	private TextView latTv, lonTv;
	private TextView satelliteTv;

	private ImageView pogoGPSBut;
	private ImageView locGPSBut;

	private TextView change;
	private EditText etMemo;
	private Button memoDone, memoClose;
	private LinearLayout imgPoint;
	private LinearLayout imgAdd;
	/**
	 * True when the firmness field (index 2) shows its value times 1000 as a whole number, false
	 * when it shows the raw decimal. The R.id.text click toggles it, and writerText case 2 reads
	 * it to choose its input rules.
	 */
	private boolean is100;
	/**
	 * Chooses the position source: true uses the PogoWifiApplication fix, false uses the phone fix
	 * from Gps. initView, the pogo and loc buttons and the broadcast receiver set it.
	 */
	private boolean isPogo;
	private TextView pogoText;//状态图片下方文字

	/**
	 * While this is false the receiver changes nothing. It is false while the pogo/loc list is
	 * open and after the box is unchecked in POGO mode.
	 */
	private boolean isRefreshGps = true;//当广播接收时候，是否刷新数据
	/**
	 * Once the loc button sets this, the receiver ignores every broadcast until the pogo button
	 * clears it again.
	 */
	private boolean fromChooseLoc = false;//是否从选择location切换到pogo

	private CircleImageView circleImageView;//Gps等待动画图片1,当gps没有时候显示此动画
	private CircleImageView circleImageView1;//Gps等待动画图片2，当有gps,点击location图标时候，显示此动画

	/**
	 * Label prefixes that setGpsText puts before each six-decimal coordinate.
	 */
	private static String LAT;
	private static String LON ;
	private static final int REQUEST_SELECT_ZONE = 100;

	private TextView tv_zone_name;
	private TextView tv_loc_name;

	private Zone currentZone = null;
	private Location currentLocation;
	/**
	 * Zones in display order, sorted by name with "Others" last. queryAndSortZone rebuilds this
	 * list in place.
	 */
	private List<Zone> zones;
	/**
	 * initZoneList resets this to -1, and the zone title is written only while it is -1.
	 */
	private int lastId = -1;

	/**
	 * The seven input fields in keypad order: 0 and 1 speed, 2 firmness, 3 and 4 the slopes, 5 and
	 * 6 the custom fields. Each field's tag holds a Boolean overwrite flag: changeTextColor sets
	 * it to true when the field becomes current, and writerText clears it on the first key.
	 */
	private ArrayList<TextView> myTextList = new ArrayList<TextView>();
	/**
	 * Created on first use by setLoading and reused afterwards.
	 */
	private InverseDialog loadingDialog;
	private TextView speed1Tv,speed2Tv,firmnesstv,slope1tv1,slope1tv2,customTv1,customTv2;
	private double latitude;
	private double longitude;
	private int satelliteNum;
	private String memo;

	/**
	 * Latest phone fix, updated by onGpsChanged and by direct Gps.getLocation calls. saveData
	 * reads it when not in POGO mode.
	 */
	private android.location.Location point;

	/**
	 * Registered in onCreate for the "GPSaction" action and unregistered in onDestroy.
	 */
	BroadcastReceiver receiveBroadCast;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlidingMenu(savedInstanceState);
		receiveBroadCast();
		removeTitleView();
		initView();
	}
	
	private void initSlidingMenu(Bundle savedInstanceState) {
		// The menu frame layout becomes the behind view, and MenuFragment is placed into
		// R.id.menu_frame inside it.
		setBehindContentView(R.layout.activity_menu_left_frame);
		menuFragment = new MenuFragment();
		// Only the connect-status item reacts. It opens ConnectActivity with
		// FLAG_ACTIVITY_CLEAR_TOP, so an existing instance in the task is brought forward and the
		// activities above it are finished.
		menuFragment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				case R.id.menu_connect_statu:
					Intent intent = new Intent(SpecActivity.this, ConnectActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					SpecActivity.this.startActivity(intent);
					break;
				default:
					break;
				}
			}
		});

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, menuFragment).commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		// Full-screen touch mode lets a swipe anywhere on the content open the menu.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
	    sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
	    sm.setFadeDegree(0.35f);
		
	    // The content view is set at the end of menu setup, so every view lookup must come after
	    // this call.
	    setContentView(R.layout.activity_myspec);
	}

	/**
	 * 初始化view
	 */
	private void initView(){

		memoLayout = (LinearLayout)findViewById(R.id.memo);
		// The memo panel starts hidden; only the btn_memo click shows it.
		memoLayout.setVisibility(View.GONE);

		memoClose = (Button)findViewById(R.id.btn_close);
		memoClose.setOnClickListener(this);

		memoDone = (Button)findViewById(R.id.btn_done);
		memoDone.setOnClickListener(this);

		etMemo = (EditText)findViewById(R.id.et_memo);

		// LAT and LON are filled only here, so setGpsText works only after initView.
		LAT = getResources().getString(R.string.lat);
		LON = getResources().getString(R.string.lon);

		circleImageView = (CircleImageView) findViewById(R.id.cirview);
		circleImageView1 = (CircleImageView) findViewById(R.id.cirview1);
		circleImageView.setBj(0x80);//设置半透明动画，没有GPS可用时调用
		circleImageView1.setBj(0x80);//设置半透明动画，有GPS可用，点击loc时候调用

		gpsButsLayout = (LinearLayout) findViewById(R.id.gps_buts_layout);

		// Firmness starts in decimal form, so writerText case 2 begins with the "0.xxx" rules.
		is100 = false;
		mytext = (TextView)findViewById(R.id.text);
		mytext.setOnClickListener(this);
		back = (Button)findViewById(R.id.but_back);
		back.setOnClickListener(this);
		left = (LinearLayout)findViewById(R.id.tv_left);
		left.setOnClickListener(this);
		right = (LinearLayout)findViewById(R.id.tv_right);
		right.setOnClickListener(this);
		save = (TextView)findViewById(R.id.tv_save);
		save.setOnClickListener(this);

		gpsImg  = (ImageView) findViewById(R.id.btn_gps_img);
		pogoText = (TextView) findViewById(R.id.bottom_pogo);

		gpsButsLayout = (LinearLayout) findViewById(R.id.gps_buts_layout);

		pogoGPSBut = (ImageView) findViewById(R.id.pogo_gps_but);
		pogoGPSBut.setOnClickListener(this);

		locGPSBut = (ImageView) findViewById(R.id.loc_gps_but);
		locGPSBut.setOnClickListener(this);

		btn_gps = (CheckBox) findViewById(R.id.btn_gps);
		gpsLayout = (LinearLayout) findViewById(R.id.gps_layout);

		latTv = (TextView) findViewById(R.id.lat);
		lonTv = (TextView) findViewById(R.id.lon);
		satelliteTv = (TextView) findViewById(R.id.satellite_num);

		// The startup state depends on whether the application already has a POGO fix. With one,
		// POGO mode is chosen and its coordinates are shown. Without one, isPogo stays false, the
		// coordinates panel is hidden and the first waiting animation runs.
		if (PogoWifiApplication.isHasGps) {
			btn_gps.setChecked(true);
			btn_gps.setText("");
			circleImageView.clearAnimation();
			circleImageView.setVisibility(View.GONE);
			gpsImg.setVisibility(View.VISIBLE);
			pogoText.setVisibility(View.VISIBLE);
			gpsImg.setBackgroundResource(R.mipmap.gps_icon);

			latitude = PogoWifiApplication.latitude;
			longitude = PogoWifiApplication.longitude;
			satelliteNum = PogoWifiApplication.satelliteNum;
			setGpsText(latitude, longitude, satelliteNum);
			isPogo = true;
		}else{//没有GPS,默认显示到Loc的数据

			gpsLayout.setVisibility(View.GONE);
			satelliteTv.setVisibility(View.GONE);
			btn_gps.setText(getResources().getString(R.string.main_gps));

			circleImageView.setVisibility(View.VISIBLE);
			AnimUtil.setRefresh(circleImageView);
		}
		// update the title ("POGO" or "Loc") and the GPS info when the GPS checkbox toggles
		btn_gps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean flag) {
				// In POGO mode the box only shows or hides the coordinates, and it pauses or
				// resumes broadcast refresh. In Loc mode, checking it reads a fresh phone fix.
				if(isPogo){//现实出Pogo 打开或关闭GPs列表
					if (flag) {
						isRefreshGps = true;
						btn_gps.setText("");
						gpsImg.setVisibility(View.VISIBLE);
						pogoText.setVisibility(View.VISIBLE);
						gpsImg.setBackgroundResource(R.mipmap.gps_icon);
						gpsLayout.setVisibility(View.VISIBLE);
					} else {					
						isRefreshGps = false;
						btn_gps.setText("");
						gpsImg.setVisibility(View.VISIBLE);
						pogoText.setVisibility(View.VISIBLE);
						gpsImg.setBackgroundResource(R.mipmap.gps_icon_up);
						gpsLayout.setVisibility(View.GONE);
					} }else{//显示出Loc 打开或关闭GPS列表
						btn_gps.setText(getResources().getString(R.string.main_gps));
						gpsImg.setVisibility(View.GONE);
						pogoText.setVisibility(View.GONE);
						if(flag){
							// A null fix shows 0 for both coordinates instead of leaving older
							// values on screen.
							point = Gps.getInstance(mActivity).getLocation();
							if (point != null) {
								latitude = point.getLatitude();
								longitude = point.getLongitude();
								satelliteTv.setVisibility(View.GONE);
								// The satellite count is read from the fix's extras under
								// "satellites", and is 0 when the fix carries no extras.
								satelliteNum = (point.getExtras() != null ) ? point.getExtras().getInt("satellites") : 0;

								setGpsText(latitude, longitude, satelliteNum);
							} else {
								satelliteTv.setVisibility(View.GONE);
								setGpsText(0, 0, 0);
							}
							gpsLayout.setVisibility(View.VISIBLE);
						}else{
							gpsLayout.setVisibility(View.GONE);
						}
						// Loc mode never shows a satellite count, whichever branch above ran.
						satelliteTv.setVisibility(View.GONE);
					}


			}
		});

		// long click shows or hides the pogo / loc selection list
		btn_gps.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// Opening the list pauses broadcast refresh and closing it resumes it. Without a
				// POGO fix, opening the list replaces the first waiting animation with the second.
				if (gpsButsLayout.getVisibility() == View.VISIBLE) {
					isRefreshGps = true;
					gpsButsLayout.setVisibility(View.GONE);
				} else {
					isRefreshGps= false;
					gpsButsLayout.setVisibility(View.VISIBLE);
					if(!PogoWifiApplication.isHasGps){//当gps没有时候
						circleImageView.clearAnimation();
						circleImageView.setVisibility(View.GONE);
						circleImageView1.setVisibility(View.VISIBLE);
						AnimUtil.setRefresh(circleImageView1);
					}
				}

			    // Returning true consumes the long press, so it is not also handled as a click on
			    // the checkbox.
			    return true;
			}
		});

		btn_memo = (CheckBox) findViewById(R.id.btn_memo);
		btn_memo.setOnClickListener(this);

		speed1Tv = (TextView)findViewById(R.id.tv_0);
		speed2Tv = (TextView)findViewById(R.id.tv_1);
		firmnesstv = (TextView)findViewById(R.id.tv_2);
		slope1tv1 = (TextView)findViewById(R.id.tv_3);
		slope1tv2 = (TextView)findViewById(R.id.tv_4);

		customTv1 = (TextView)findViewById(R.id.tv_5);
		customTv2 = (TextView)findViewById(R.id.tv_6);
		// Fields 3 and 4 get no click listener anywhere here; they are reached only through the
		// arrows or automatic advance.
		customTv1.setOnClickListener(this);
		customTv2.setOnClickListener(this);

		// The order of these adds fixes the indices that curIndex and the writerText cases use.
		myTextList.add(speed1Tv);
		myTextList.add(speed2Tv);
		myTextList.add(firmnesstv);
		myTextList.add(slope1tv1);
		myTextList.add(slope1tv2);
		myTextList.add(customTv1);
		myTextList.add(customTv2);

		tv_zone_name = (TextView) findViewById(R.id.tv_zone_name);
		tv_loc_name = (TextView) findViewById(R.id.tv_loc_name);
		tv_zone_name.setSelected(true);
		tv_loc_name.setSelected(true);

		findViewById(R.id.rly_zones).setOnClickListener(this);

		findViewById(R.id.tv_0).setOnClickListener(this);
		findViewById(R.id.tv_1).setOnClickListener(this);
		findViewById(R.id.tv_2).setOnClickListener(this);
		findViewById(R.id.tv_num0).setOnClickListener(this);
		findViewById(R.id.tv_num1).setOnClickListener(this);
		findViewById(R.id.tv_num2).setOnClickListener(this);
		findViewById(R.id.tv_num3).setOnClickListener(this);
		findViewById(R.id.tv_num4).setOnClickListener(this);
		findViewById(R.id.tv_num5).setOnClickListener(this);
		findViewById(R.id.tv_num6).setOnClickListener(this);
		findViewById(R.id.tv_num7).setOnClickListener(this);
		findViewById(R.id.tv_num8).setOnClickListener(this);
		findViewById(R.id.tv_num9).setOnClickListener(this);

		imgPoint = (LinearLayout)findViewById(R.id.tv_piont);
		imgPoint.setOnClickListener(this);

		imgAdd = (LinearLayout)findViewById(R.id.tv_add);
		imgAdd.setOnClickListener(this);
		// The sign key starts disabled with tag "-", so its first press writes a minus.
		// changeTextColor enables it only for fields 3 to 6.
		imgAdd.setEnabled(false);
		imgAdd.setTag("-");

		change = (TextView)findViewById(R.id.positive);

		// Runs once with curIndex 0, so speed1 is highlighted and tagged for overwrite before any
		// key is pressed.
		changeTextColor();

		initZoneList();

	}
	/**
	 * init zone list by db 初始化列表
	 */
	private void initZoneList(){
		// get db data
		lastId = -1;
		// When the application holds no selection, this falls back to the first sorted zone and
		// that zone's initial location. With no zones, both stay as they were and the titles keep
		// their layout text.
		queryAndSortZone();
		if (zones != null && !zones.isEmpty()) {
			currentZone = PogoWifiApplication.selectZone == null ? zones.get(0)
					: PogoWifiApplication.selectZone;
			currentLocation = PogoWifiApplication.selectLocation == null ? Location
					.getInitialLocation(mActivity, currentZone) : PogoWifiApplication.selectLocation;

			Logger.e(TAG, "current zone name = " + currentZone.getZonename());
			// address zone title
			if (currentZone != null && lastId == -1) {
				tv_zone_name.setText(getResources().getString(R.string.title_zone) + currentZone.getZonename());
			}
			if (currentLocation != null) {
				tv_loc_name.setText(getResources().getString(R.string.title_loc) + currentLocation.getLocationname());
			}
		}
	}



	/** query course's zone list and sort by zone name, others is last. */
	private void queryAndSortZone() {
		// Takes the first zone named exactly "Others" out of the list, sorts the rest by
		// String.compareTo and appends "Others" last. Example: B, Others, A becomes A, B, Others.
		// The sort is case-sensitive, so "Zb" comes before "za".
		List<Zone> data = ZoneDao.getInstance(mActivity).findCourseAllZone();
		if (zones == null) {
			zones = new ArrayList<Zone>();
		} else {
			zones.clear();
		}
		Zone other = null;
		if (data != null) {
			Iterator<Zone> iterator = data.iterator();
			while (iterator.hasNext()) {
				Zone zone_ = iterator.next();
				// The break stops the scan, so only the first "Others" is pulled out.
				if (zone_ != null && zone_.getZonename().equals("Others")) {
					other = zone_;
					iterator.remove();
					break;
				}
			}

			if (data.size() > 0) {
				Collections.sort(data, new Comparator<Zone>() {
					@Override
					public int compare(Zone lhs, Zone rhs) {
						return lhs.getZonename().compareTo(rhs.getZonename());
					}
				});
				zones.addAll(data);
			}
			if (other != null) {
				// data no longer holds "Others", so its size is the end of zones, and the add puts
				// "Others" last.
				int l = data.size();
				zones.add(l, other);
			}
		}
	}

	/**
	 * Cleans up unfinished input, highlights the current field and marks it for overwrite.
	 */
	private void changeTextColor(){

		// A custom field left as a bare sign becomes "0", and a trailing dot is dropped. For
		// example "12." becomes "12", and "-" becomes "0".
		if(myTextList.get(5).getText().toString().equals("+")||myTextList.get(5).getText().toString().equals("-")){
			myTextList.get(5).setText("0");
		}
		if(myTextList.get(6).getText().toString().equals("+")||myTextList.get(6).getText().toString().equals("-")){
			myTextList.get(6).setText("0");
		}
		if(myTextList.get(5).getText().toString().substring
				(myTextList.get(5).getText().toString().length()-1).equals(".")){
			myTextList.get(5).setText(myTextList.get(5).getText().toString().
					substring(0,myTextList.get(5).getText().toString().length()-1));
		}
		if(myTextList.get(6).getText().toString().substring
				(myTextList.get(6).getText().toString().length()-1).equals(".")){
			myTextList.get(6).setText(myTextList.get(6).getText().toString().
					substring(0,myTextList.get(6).getText().toString().length()-1));
		}

		// Slopes lose only a bare sign here. A trailing dot, as in "+1.", stays, and saveData
		// later stores such a value as 0.
		if(myTextList.get(3).getText().toString().equals("+")||myTextList.get(3).getText().toString().equals("-")){
			myTextList.get(3).setText("0");
		}
		if(myTextList.get(4).getText().toString().equals("+")||myTextList.get(4).getText().toString().equals("-")){
			myTextList.get(4).setText("0");
		}
		// The sign key is usable only for the slope and custom fields, indices 3 to 6.
		if(curIndex>2){
			imgAdd.setEnabled(true);
		}else{
			imgAdd.setEnabled(false);
		}

		for (int i = 0; i < myTextList.size(); i++) {
			if( curIndex == (i)){
				myTextList.get(i).setTextColor(getResources().getColor(R.color.main_green));
			}else{
				myTextList.get(i).setTextColor(getResources().getColor(R.color.black));
			}
			// Only the current field's tag is set, so its next key replaces the text instead of
			// extending it.
			myTextList.get(curIndex).setTag(true);
		}

		closeInput();
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	public void hideLeftFragment(){
		// Closes the side menu with animation and shows the content again.
		this.getSlidingMenu().showContent(true);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.rly_zones:
			Intent intent = new Intent(this, SelectZoneActivity.class);
			// onActivityResult handles the reply by reading the choice from PogoWifiApplication,
			// not from the returned Intent.
			startActivityForResultFromBase(intent, REQUEST_SELECT_ZONE );
			break;
		case R.id.but_back:
			finishFromBase();
			break;
		case R.id.tv_0:
			curIndex = 0;
			changeTextColor();
			break;
		case R.id.tv_1:
			curIndex = 1;
			changeTextColor();
			break;
		case R.id.tv_5:
			curIndex = 5;
			changeTextColor();
			break;
		case R.id.tv_6:
			curIndex = 6;
			changeTextColor();
			break;
		case R.id.tv_2:
			curIndex = 2;
			changeTextColor();
			break;
		case R.id.text:
			// Switches firmness between its decimal form and thousandths as an integer. "0.125"
			// becomes "125", and "125" becomes "0.125"; the int cast drops any fraction. Focus
			// then goes back to field 0.
			curIndex = 2;
			if(is100){
				myTextList.get(curIndex).setText("" + Float.parseFloat(myTextList.get(curIndex).
						getText().toString()) / 1000);
				is100 = false;
				mytext.setTextColor(getResources().getColor(R.color.gray));

			}else{
				myTextList.get(curIndex).setText(""+(int)(Float.parseFloat(myTextList.get(curIndex).
						getText().toString())*1000));
				mytext.setTextColor(getResources().getColor(R.color.mian_blue));
				is100 = true;
			}
			curIndex = 0;
			changeTextColor();
			break;
		case R.id.tv_num1:
			writerText("1");
			break;
		case R.id.tv_num2:
			writerText("2");
			break;
		case R.id.tv_num3:
			writerText("3");
			break;
		case R.id.tv_num4:
			writerText("4");
			break;
		case R.id.tv_num5:
			writerText("5");
			break;
		case R.id.tv_num6:
			writerText("6");
			break;
		case R.id.tv_num7:
			writerText("7");
			break;
		case R.id.tv_num8:
			writerText("8");
			break;
		case R.id.tv_num9:
			writerText("9");
			break;
		case R.id.tv_piont:
			writerText(".");
			break;
		case R.id.tv_num0:
			writerText("0");
			break;
		case R.id.tv_add:
			// Presses alternate: starting from tag "-", they write "-", "+", "-" and so on. The
			// change view shows the drawable for the sign the next press will write.
			if(imgAdd.getTag().equals("+")){
				writerText("+");
				change.setBackgroundResource(R.drawable.spec_minus_selected);
				imgAdd.setTag("-");
			}else{
				writerText("-");
				change.setBackgroundResource(R.drawable.spec_positive_selected);
				imgAdd.setTag("+");
			}

			break;
		case R.id.tv_left:

			// Both arrows wrap around, so left from field 0 goes to 6 and right from 6 goes to 0.
			if (curIndex==0){
				curIndex=6;
			}else{
				curIndex--;
			}
			changeTextColor();

			break;
		case R.id.tv_right:
			if (curIndex==6){
				curIndex=0;
			}else{
				curIndex++;
			}
			changeTextColor();

			break;
		case R.id.tv_save:
			// A fresh phone fix is taken just before saving. The loading dialog is shown here and
			// dismissed inside saveData, which runs synchronously.
			point = Gps.getInstance(mActivity).getLocation();
			setLoading(true);
			saveData();

			break;

		case R.id.btn_close://etMemo
			// Close discards the memo text and unchecks the memo box.
			closeInput();
			etMemo.setText("");
			memoLayout.setVisibility(View.GONE);
			btn_memo.setChecked(false);
			break;

		case R.id.btn_done:
		    closeInput();
		    // Done keeps the text, and the box is checked only when a memo is present.
		    if(!etMemo.getText().toString().equals("")){
		    	btn_memo.setChecked(true);
		    }else{
		    	btn_memo.setChecked(false);
		    }

		    memoLayout.setVisibility(View.GONE);
			break;
		case R.id.btn_memo:
			// btn_memo only opens the panel here; close, done and saveData set its checked state.
			memoLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.pogo_gps_but:
			// Clearing fromChooseLoc lets broadcasts update the screen again. Without a POGO fix,
			// a message dialog is shown and the screen stays in Loc mode with the waiting
			// animation.
			fromChooseLoc = false;
			isRefreshGps = true;
			if(PogoWifiApplication.isHasGps){//有GPS
				// isPogo is set before setChecked, so if the check state changes, the checkbox
				// listener takes its POGO branch.
				isPogo = true;
				btn_gps.setText("");
				btn_gps.setChecked(true);
				gpsImg.setVisibility(View.VISIBLE);
				pogoText.setVisibility(View.VISIBLE);
				gpsImg.setBackgroundResource(R.mipmap.gps_icon);
				gpsLayout.setVisibility(View.VISIBLE);
				latitude = PogoWifiApplication.latitude;
				longitude = PogoWifiApplication.longitude;
				satelliteNum = PogoWifiApplication.satelliteNum;

				setGpsText(latitude, longitude, satelliteNum);
			}else{
				isPogo = false;
				GPSDialogUtil.showMessageDialog(mActivity);
				btn_gps.setText(getResources().getString(R.string.main_gps));
				findViewById(R.id.btn_gps_img).setVisibility(View.GONE);
				pogoText.setVisibility(View.GONE);
				circleImageView.setVisibility(View.VISIBLE);
				AnimUtil.setRefresh(circleImageView);
				gpsLayout.setVisibility(View.GONE);
				satelliteTv.setVisibility(View.GONE);
			}
			gpsButsLayout.setVisibility(View.GONE);//是否显示gps列表

			break;
		case R.id.loc_gps_but:
			// isPogo is cleared before setChecked, so if the check state changes, the checkbox
			// listener takes its Loc branch. fromChooseLoc then blocks all broadcast updates.
			isPogo =false;
			fromChooseLoc = true;
			//选择到Location后，这时候拿到当前的经纬度
			if(!PogoWifiApplication.isHasGps){
				circleImageView.setVisibility(View.VISIBLE);
				AnimUtil.setRefresh(circleImageView);
			}
			btn_gps.setChecked(true);
			btn_gps.setText(getResources().getString(R.string.main_gps));
			findViewById(R.id.btn_gps_img).setVisibility(View.GONE);
			pogoText.setVisibility(View.GONE);
			gpsButsLayout.setVisibility(View.GONE);
			gpsLayout.setVisibility(View.VISIBLE);
			point = Gps.getInstance(mActivity).getLocation();
			if (point != null) {
				latitude = point.getLatitude();
				longitude = point.getLongitude();
				satelliteNum = (point.getExtras() != null ) ? point.getExtras().getInt("satellites") : 0;

				setGpsText(latitude, longitude, satelliteNum);
			} else {
				satelliteTv.setVisibility(View.GONE);
				setGpsText(0, 0, 0);
			}
			satelliteTv.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Applies one key ("0" to "9", "." or a sign) to the field at curIndex, with rules for each
	 * field. When the field's tag is true, the key starts a new value and clears the tag. When the
	 * key does not fit, the key is dropped, curIndex moves to the next field and changeTextColor
	 * runs.
	 */
	private void writerText(String num) {
		switch (curIndex) {
		// Speed1 takes up to two digits. A second digit is appended only after "1", so the values
		// are 0 to 19. With the tag clear, "1" then 5 gives "15", while "2" then 5 moves to field
		// 1 without writing. A dot or sign just moves on.
		case 0:
			if(num.equals(".")||num.equals("+")||num.equals("-")){
				if(curIndex==4){
					curIndex =0;
				}else{
					curIndex++;
				}
				changeTextColor();
			}else{
				if(myTextList.get(curIndex).getText().length()<2){
					if(myTextList.get(curIndex).getText().toString().equals("1")){
						if((Boolean)myTextList.get(curIndex).getTag()){
							myTextList.get(curIndex).setText(num);
							myTextList.get(curIndex).setTag(false);
						}else {
							if(Integer.parseInt(num)<=9){
								myTextList.get(curIndex).setText(myTextList.get(curIndex).
										getText() + num);
							}
						}
					}else{
						if((Boolean)myTextList.get(curIndex).getTag()){
							myTextList.get(curIndex).setText(num);
							myTextList.get(curIndex).setTag(false);
						}else {
							if(curIndex==6){
								curIndex =0;
							}else{
								curIndex++;
							}
							changeTextColor();
						}
					}
				}else{

					if((Boolean)myTextList.get(curIndex).getTag()){
						myTextList.get(curIndex).setText(num);
						myTextList.get(curIndex).setTag(false);
					} else {
						if(curIndex==6){
							curIndex =0;
						}else{
							curIndex++;
						}
						changeTextColor();
					}
				}
			}
			break;
		// Speed2 follows speed1, except that only 0 or 1 may follow "1", so 10 and 11 are its only
		// two-digit values. "1" then 2 moves on to field 2.
		case 1:

			if(num.equals(".")||num.equals("+")||num.equals("-")){
				if(curIndex==4){
					curIndex =0;
				}else{
					curIndex++;
				}
				changeTextColor();

			}else{
				if(myTextList.get(curIndex).getText().length()<2){

					if(myTextList.get(curIndex).getText().toString().equals("1")){
						if((Boolean)myTextList.get(curIndex).getTag()){
							myTextList.get(curIndex).setText(num);
							myTextList.get(curIndex).setTag(false);
						}else {
							if(Integer.parseInt(num)<=1){
								myTextList.get(curIndex).setText(myTextList.get(curIndex).
										getText() + num);
							}else{
								if(curIndex==6){
									curIndex =0;
								}else{
									curIndex++;
								}
								changeTextColor();
							}
						}
					}else{
						if((Boolean)myTextList.get(curIndex).getTag()){
							myTextList.get(curIndex).setText(num);
							myTextList.get(curIndex).setTag(false);
						}else {
							if(curIndex==6){
								curIndex =0;
							}else{
								curIndex++;
							}
							changeTextColor();
						}
					}
				}else{

					if((Boolean)myTextList.get(curIndex).getTag()){
						myTextList.get(curIndex).setText(num);
						myTextList.get(curIndex).setTag(false);
					} else {
						if(curIndex==6){
							curIndex =0;
						}else{
							curIndex++;
						}
						changeTextColor();
					}
				}
			}
			break;
		// In decimal mode, the first key after selection gives "0.000" for a dot or "0.d" for a
		// digit. Later digits are appended up to five characters, so "0.1" becomes "0.12" and then
		// "0.125"; after that any digit moves on.
		case 2:
			if(!is100){
				if(num.equals(".")){
					if((Boolean)myTextList.get(curIndex).getTag()){
						myTextList.get(curIndex).setText("0.000");
						myTextList.get(curIndex).setTag(false);
					}else{
						if(curIndex==6){
							curIndex =0;
						}else{
							curIndex++;
						}
						changeTextColor();
					}
				}else{
					if((Boolean)myTextList.get(curIndex).getTag()){
						myTextList.get(curIndex).setText("0."+num);
						myTextList.get(curIndex).setTag(false);
					}else{
						if(myTextList.get(curIndex).getText().toString().length()<5){
							myTextList.get(curIndex).setText(myTextList.
									get(curIndex).getText() +num);
						}else{
							if(curIndex==6){
								curIndex =0;
							}else{
								curIndex++;
							}
							changeTextColor();
						}
					}

				}

			}else{

				// In scaled mode, a digit is appended while the value is below 100. So "12" then 5
				// gives "125", and a fourth key moves on. A dot moves on at once.
				if(num.equals(".")||num.equals("+")||num.equals("-")){
					if(curIndex==6){
						curIndex =0;
					}else{
						curIndex++;
					}
					changeTextColor();

				}else{
					if(myTextList.get(curIndex).getText().length()<3){

						if((Boolean)myTextList.get(curIndex).getTag()){
							myTextList.get(curIndex).setText(num);
							myTextList.get(curIndex).setTag(false);
						}else{
							if (Integer.parseInt(myTextList.get(curIndex).getText().toString())<100){
								myTextList.get(curIndex).setText(myTextList.get(curIndex).
										getText() + num);
							}else{
								if(curIndex==6){
									curIndex =0;
								}else{
									curIndex++;
								}
								changeTextColor();
							}
						}
					}else{

						if((Boolean)myTextList.get(curIndex).getTag()){
							myTextList.get(curIndex).setText(num);
							myTextList.get(curIndex).setTag(false);
						} else {
							if(curIndex==6){
								curIndex =0;
							}else{
								curIndex++;
							}
							changeTextColor();
						}
					}
				}
			}
			break;
		case 3:
		case 4:
			// Slopes are signed values such as "+1.5" or "-0.25". On a fresh field, a dot gives
			// "+0.", a sign gives the bare sign, 0 gives "0", and any other digit d gives "+d".
			if((Boolean)myTextList.get(curIndex).getTag()){
				if(num.equals(".")){
					myTextList.get(curIndex).setText("+0.");
					myTextList.get(curIndex).setTag(false);
				}else if(num.equals("+")){
					myTextList.get(curIndex).setText("+");
					myTextList.get(curIndex).setTag(false);				
				}else if(num.equals("-")){
					myTextList.get(curIndex).setText("-");
					myTextList.get(curIndex).setTag(false);					
				}else if(num.equals("0")){
					myTextList.get(curIndex).setText("0");
					myTextList.get(curIndex).setTag(false);					
				}else{
					myTextList.get(curIndex).setText("+"+num);
					myTextList.get(curIndex).setTag(false);
				}
			}else{
				// isNum records whether a decimal point is already there. A second dot pads a "0"
				// and moves on, so "+1." then a dot gives "+1.0".
				boolean isNum = false;
				if(myTextList.get(curIndex).getText().toString().contains(".")){
					isNum = true;
				}

				if(isNum&&num.equals(".")){
					myTextList.get(curIndex).setText(myTextList.get(curIndex).getText() + "0");
					if(curIndex==6){
						curIndex =0;
					}else{
						curIndex++;
					}
					changeTextColor();
					break;
				}

				int len = myTextList.get(curIndex).getText().length();//长度
				if(len==0){
					if(num.equals(".")){
						myTextList.get(curIndex).setText("+0.");
					}else if(num.equals("0")){
						myTextList.get(curIndex).setText("0");
					}else{
						myTextList.get(curIndex).setText(myTextList.get(curIndex).
								getText() + num);
					}
				}else if(len==1){
					// One character here is a sign, "0" or a single digit. A sign key swaps the
					// sign, 0 appends "0.", and a dot appends "." to a digit or "0.10" after a
					// sign. Another digit follows a sign directly, but turns "0" into "+0.d". For
					// example "-" then 0 gives "-0.", and "0" then 7 gives "+0.7".
					if(num.equals("+")){
						if(myTextList.get(curIndex).getText().toString().contains("-")){
							myTextList.get(curIndex).setText(myTextList.get(curIndex).getText().toString().replace("-","+"));
						}
					}else if(num.equals("-")){
						if(myTextList.get(curIndex).getText().toString().contains("+")){
							myTextList.get(curIndex).setText(myTextList.get(curIndex).getText().toString().replace("+","-"));
						}
					}else if(num.equals("0")){
						if(myTextList.get(curIndex).getText().toString().contains("+") ||
								myTextList.get(curIndex).getText().toString().contains("-")){
							myTextList.get(curIndex).setText(myTextList.get(curIndex).
									getText() + "0.");
						}else{
							myTextList.get(curIndex).setText(myTextList.get(curIndex).
									getText() + "0.");
						}
					}else if(num.equals(".")){
						if(!myTextList.get(curIndex).getText().toString().contains("+") &&
								!myTextList.get(curIndex).getText().toString().contains("-")){
							myTextList.get(curIndex).setText(myTextList.get(curIndex).
									getText() + ".");
						}else{
							myTextList.get(curIndex).setText(myTextList.get(curIndex).
									getText() + "0.10");
						}					
					}else{
						if(myTextList.get(curIndex).getText().toString().contains("+") ||
								myTextList.get(curIndex).getText().toString().contains("-")){
							myTextList.get(curIndex).setText(myTextList.get(curIndex).
									getText() + num);
						}else{
							myTextList.get(curIndex).setText("+0."+num);
						}					
					}
				}else if(len==2){
					// Two characters, such as "+1" or "0.". A value equal to zero becomes "+0.0"
					// and moves on for a dot, or becomes "+0.d" for a digit. Otherwise a dot is
					// appended, a sign key swaps the sign, and a digit is appended, with a "."
					// inserted first if none is there. For example "+1" then 5 gives "+1.5", and
					// "0." then 4 gives "+0.4".
					float number= Float.parseFloat(myTextList.get(curIndex).getText().toString());
					if(number==0){
						if(num.equals(".")){
							myTextList.get(curIndex).setText("+0.0");
							if(curIndex==6){
								curIndex =0;
							}else{
								curIndex++;
							}
							changeTextColor();
						}else{
							myTextList.get(curIndex).setText("+0."+num);
						}
					}else{
						if(num.equals(".")){
							myTextList.get(curIndex).setText(myTextList.get(curIndex).getText() + ".");					
						}else if(num.equals("+")){
							if(myTextList.get(curIndex).getText().toString().contains("-")){
								myTextList.get(curIndex).setText(myTextList.get(curIndex).getText().toString().replace("-","+"));
							}
						}else if(num.equals("-")){
							if(myTextList.get(curIndex).getText().toString().contains("+")){
								myTextList.get(curIndex).setText(myTextList.get(curIndex).getText().toString().replace("+","-"));
							}
						}else{
							if(isNum){
								myTextList.get(curIndex).setText(myTextList.
										get(curIndex).getText()+ num);
							}else{
								myTextList.get(curIndex).setText(myTextList.
										get(curIndex).getText()+ "."+ num);
							}
						}
					}

				}else if(len==3){
					// Three characters, such as "+1." or "-0.". A dot appends "0" and moves on,
					// and a sign key swaps the sign. A digit is appended, and if the result still
					// parses as zero it becomes "0.0" and moves on, so "+0." then 0 gives "0.0".
					if(num.equals(".")){
						myTextList.get(curIndex).setText(myTextList.get(curIndex).getText() + "0");
						if(curIndex==6){
							curIndex =0;
						}else{
							curIndex++;
						}
						changeTextColor();
					}else if(num.equals("+")){
						if(myTextList.get(curIndex).getText().toString().contains("-")){
							myTextList.get(curIndex).setText(myTextList.get(curIndex).getText().toString().replace("-","+"));
						}
					}else if(num.equals("-")){
						if(myTextList.get(curIndex).getText().toString().contains("+")){
							myTextList.get(curIndex).setText(myTextList.get(curIndex).getText().toString().replace("+","-"));
						}
					}else{
						myTextList.get(curIndex).setText(myTextList.get(curIndex).getText() + num);
						if(Float.parseFloat(myTextList.get(curIndex).getText().toString())==0){
							myTextList.get(curIndex).setText("0.0");
							if(curIndex==6){
								curIndex =0;
							}else{
								curIndex++;
							}
							changeTextColor();
						}
					}
				}else{
					// At four or more characters only the sign can change; any other key moves on.
					// So "+1.5" then 2 moves to the next field.
					if(num.equals("+")){
						if(myTextList.get(curIndex).getText().toString().contains("-")){
							myTextList.get(curIndex).setText(myTextList.get(curIndex).getText().toString().replace("-","+"));
						}
					}else if(num.equals("-")){
						if(myTextList.get(curIndex).getText().toString().contains("+")){
							myTextList.get(curIndex).setText(myTextList.get(curIndex).getText().toString().replace("+","-"));
						}
					}else{
						if(curIndex==6){
							curIndex =0;
						}else{
							curIndex++;
						}
						changeTextColor();
					}
				}
			}
			break;
		case 5:
		case 6:
			// Custom fields have no length limit. A sign key replaces any leading sign, so "12"
			// then "-" gives "-12". A dot makes "0." on an empty or fresh field and is appended
			// once to a number. A dot on a bare sign writes "-0." and moves on, and
			// changeTextColor then trims it to "-0". A second dot moves on.
			if(num.equals(".")||num.equals("+")||num.equals("-")){
				if((Boolean)myTextList.get(curIndex).getTag()){
					if(num.equals(".")){
						myTextList.get(curIndex).setText("0.");
					}else{
						myTextList.get(curIndex).setText(num);
					}
					myTextList.get(curIndex).setTag(false);
				}else{
					if(num.equals("-")||num.equals("+")){
						myTextList.get(curIndex).setText(num + myTextList.get(curIndex).
								getText().toString().replace("+", "").replace("-", ""));
					}else{
						if(myTextList.get(curIndex).getText().toString().equals("-")||
								myTextList.get(curIndex).getText().toString().equals("+")){
							myTextList.get(curIndex).setText(myTextList.get(curIndex).getText().
									toString() + "0.");					
						}

						if(myTextList.get(curIndex).getText().toString().contains(".")){
							if(curIndex==6){
								curIndex =0;
							}else{
								curIndex++;
							}
							changeTextColor();
						}else{
							if(myTextList.get(curIndex).getText().toString().equals("")){
								myTextList.get(curIndex).setText("0.");
							}else{
								myTextList.get(curIndex).setText(myTextList.get(curIndex).
										getText().toString() + num);
							}
						}
					}

				}
			}else{
				// Digits in custom fields replace a fresh value or are appended without limit.
				if((Boolean)myTextList.get(curIndex).getTag()){
					myTextList.get(curIndex).setText(num);
					myTextList.get(curIndex).setTag(false);
				}else{
					myTextList.get(curIndex).setText(myTextList.
							get(curIndex).getText().toString()+ num);
				}
			}
			break;
		case 11:
			if(num.equals(".")||num.equals("+")||num.equals("-")){
				if(curIndex==6){
					curIndex =0;
				}else{
					curIndex++;
				}
				changeTextColor();
			}else{
				myTextList.get(curIndex).setText(num);
			}
			if(curIndex==6){
				curIndex =0;
			}else{
				curIndex++;
			}
			changeTextColor();
			break;
		}
	}


	@Override
	public void onGpsChanged(android.location.Location location) {
		if (location != null) {
			point = location;
		}
	}

	@Override
	public void onInChina(android.location.Location location) {

	}


	@Override
	protected void onDestroy() {
		// Both the Gps listener and the broadcast receiver are unregistered before
		// super.onDestroy.
		Gps.getInstance(mActivity).unregisterListener(this);
		if (receiveBroadCast != null){
			unregisterReceiver(receiveBroadCast);
		}
		super.onDestroy();
	}

	/**
	 * save data to sqlitedb
	 */
	private void saveData() {
		// Builds one MySpec from the current fields and inserts it synchronously. The zone and
		// location are whatever initZoneList or changeZoneAndLocation last set.
		String date = UtilTool.getCurrentDate();
		User user = PogoWifiApplication.getInstance().getCurrentUser();
		Course course = PogoWifiApplication.getInstance().getCourse();

		MySpec sample = new MySpec();
		sample.setTime(date);
		sample.setCourse(course);
		sample.setUser(user);
		sample.setZone(currentZone);
		sample.setLocation(currentLocation);

		sample.setFirmness(firmnesstv.getText().toString());
		// Speed is stored as the two fields joined by a dot, so "12" and "5" are saved as "12.5".
		sample.setSpeed(speed1Tv.getText() + "."+speed2Tv.getText().toString());

		String slope1 = slope1tv1.getText().toString();
		// A slope that is a bare sign or ends in a dot is saved as "0". So "+1." is saved as "0",
		// and "-0.5" is kept.
		if(slope1.equals("-")||slope1.equals("+")||slope1.
				substring(slope1.length()-1,slope1.length()).equals(".")){
			slope1="0";
		}				
		sample.setSlope1(slope1);
		String slope2 = slope1tv2.getText().toString();
		if(slope2.equals("-")||slope2.equals("+")||slope2.
				substring(slope2.length()-1,slope2.length()).equals(".")){
			slope2 = "0";
		}
		sample.setSlope2(slope2);

		sample.setCustom1(customTv1.getText()!=null? customTv1.getText().toString() : "");
		sample.setCustom2(customTv2.getText()!=null? customTv2.getText().toString() : "");
		//这里判断是否自定义了GPS，为了定自定义的Latitude和Longitude
		if (btn_gps.isChecked()) {
			if (point == null) {
				point = Gps.getInstance(mActivity).getLocation();
			}
			// The POGO fix is saved only in POGO mode; Loc mode saves the phone's point.
			if (isPogo && PogoWifiApplication.isHasGps) {
				sample.setLatitude(""+Gps.getDouble(PogoWifiApplication.latitude, 6));
				sample.setLongitude(""+Gps.getDouble(PogoWifiApplication.longitude, 6));
				// Only this branch sets an altitude; the phone-fix branch and the unchecked case
				// leave it unset.
				sample.setAltitude(""+PogoWifiApplication.shendu);
			} else {
				// A null phone fix leaves latitude and longitude unset on the sample.
				if (point != null) {
					sample.setLatitude(""+Gps.getDouble(point.getLatitude(), 6));
					sample.setLongitude(""+Gps.getDouble(point.getLongitude(), 6));
				}
			}
		} else {
			if(currentLocation != null){
				sample.setLatitude(currentLocation.getLatitude());
				sample.setLongitude(currentLocation.getLongitude());
			}else{
				sample.setLatitude("");
				sample.setLongitude("");
			}
		}

		//有备注的情况
		memo = etMemo.getText().toString();
		// The test passes only for non-empty text, because "" ends with a string only when that
		// string is empty. After storing the memo, the input and the box are reset, so the next
		// save starts without a memo.
		if (memo != null && !"".endsWith(memo)) {
			sample.setMemo(memo);
			etMemo.setText("");
			memo = null;
			btn_memo.setChecked(false);
		}

		SpecDao.getInstance(mActivity).insertSpec(sample);
		memo = null;
		showToast(getResources().getString(R.string.data_save_success));
		setLoading(false);

		// When the caller passed "main" as the "from" extra, a result is set and the screen
		// closes. Otherwise the screen stays open for another entry.
		if("main".equals(getIntent().getStringExtra("from"))){
			setResult(101);
			finishFromBase();
		}
	}

	/**
	 * A single dialog is reused for every show. Dismissing does nothing before the first show.
	 */
	private void setLoading(boolean flag){
		if (flag) {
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

	/**
	 * 接收GPS的广播
	 */
	private void receiveBroadCast(){
		// On each "GPSaction" broadcast, unless Loc was chosen or refresh is paused, this switches
		// to POGO mode. It stops both waiting animations, closes the source list and shows the
		// application's current coordinates.
		receiveBroadCast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {
				if(!fromChooseLoc){
					if(isRefreshGps){
						if(!fromChooseLoc){
							if(isRefreshGps){

								isPogo = true;
								// isPogo is set first, so if setChecked fires the checkbox
								// listener, that listener takes its POGO branch.
								btn_gps.setChecked(true);
								btn_gps.setText("");
								gpsImg.setVisibility(View.VISIBLE);
								pogoText.setVisibility(View.VISIBLE);
								gpsImg.setBackgroundResource(R.mipmap.gps_icon);
								gpsLayout.setVisibility(View.VISIBLE);

								circleImageView.clearAnimation();
								circleImageView.setVisibility(View.GONE);
								circleImageView1.clearAnimation();
								circleImageView1.setVisibility(View.GONE);
								gpsButsLayout.setVisibility(View.GONE);
								setGpsText(PogoWifiApplication.latitude, PogoWifiApplication.longitude, PogoWifiApplication.satelliteNum);
								}
					 }
				}
			}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("GPSaction");
		// The receiver's onReceive runs on the main thread, so it may touch views directly.
		registerReceiver(receiveBroadCast, filter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored: any return from zone selection re-checks the application's
		// selection.
		switch (requestCode) {
		case REQUEST_SELECT_ZONE:
			changeZoneAndLocation();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void changeZoneAndLocation(){
		// Zone and location are replaced together, and only when either name differs from the
		// current one. The comparison is by name, so different objects with equal names count as
		// unchanged.
		if(PogoWifiApplication.selectZone != null){
			if(!currentZone.getZonename().equals(PogoWifiApplication.selectZone.getZonename()) 
					|| !currentLocation.getLocationname().equals(PogoWifiApplication.selectLocation.getLocationname())){

				currentZone = PogoWifiApplication.selectZone;
				tv_zone_name.setText(getResources().getString(R.string.title_zone) + currentZone.getZonename());
				currentLocation = PogoWifiApplication.selectLocation;
				tv_loc_name.setText(getString(R.string.title_loc) + currentLocation.getLocationname());
			}
		}
	}

	/**
	 * 设置GPS里的经纬度
	 * @param latitude
	 * @param longitude
	 * @param satelliteNum
     */
	private void setGpsText(double latitude, double longitude, int satelliteNum){
		// Both coordinates go through Gps.getDouble with 6 before display, as saveData does when
		// storing them.
		latTv.setText(LAT + Gps.getDouble(latitude, 6));
		lonTv.setText(LON + Gps.getDouble(longitude, 6));
		// Visibility is forced on here, so Loc-mode callers must hide the count again afterwards.
		satelliteTv.setVisibility(View.VISIBLE);
		satelliteTv.setText(""+satelliteNum);
	}

}
