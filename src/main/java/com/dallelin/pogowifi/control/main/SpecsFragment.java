/*
 * Collects one record of measurements for a chosen zone: speed as feet and inches, firmness, a
 * second firmness, smoothness, uniformity, color, two custom values and an optional memo, and
 * stores it through SpecDao with the user, course, Wi-Fi SSID and GPS position. onCreateView
 * starts GPS, registers this fragment as a Gps listener and a "GPSaction" receiver, then builds
 * the form, and onDestroyView undoes all three. onResume picks the zone from the application-wide
 * PogoWifiApplication.selectZone, or else from the first name-sorted zone of the current zone
 * type, and each save writes the chosen zone back there. Each input has a TextWatcher that caps
 * its value and, on overflow, moves focus along the chain feet, inches, color, firmness,
 * firmness2, smoothness, uniformity, custom1, custom2.
 */
package com.dallelin.pogowifi.control.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.db.dao.SpecDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Course;
import com.dallelin.pogowifi.db.model.MySpec;
import com.dallelin.pogowifi.db.model.User;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.dialog.InverseDialog;
import com.dallelin.pogowifi.dialog.MessageDialog;
import com.dallelin.pogowifi.util.Gps;
import com.dallelin.pogowifi.util.StringUtil;
import com.dallelin.pogowifi.util.SystemUtil;
import com.dallelin.pogowifi.util.UtilTool;
import com.dallelin.pogowifi.view.popup.SelectZonePopup;
import com.dallelin.pogowifi.view.popup.SelectZoneTypePopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own focus, GPS, click and popup listener, so every callback below reads and writes
 * the same view fields and currentZone.
 */
public class SpecsFragment extends Fragment implements View.OnFocusChangeListener, Gps.OnGpsListener, View.OnClickListener,SelectZonePopup.zoneSelectClickListener,SelectZoneTypePopup.ZoneTypeSelectClickListener{
	/**
	 * Created and registered in bindGps, unregistered in unbindGps; any intent it receives just
	 * triggers a redraw of the GPS row.
	 */
	private BroadcastReceiver receiveBroadCast;
	private MessageDialog messageDialog;
	/**
	 * Zones of the current zone type sorted by name; the same list object is cleared and refilled
	 * on each reload rather than replaced.
	 */
	private List<Zone> zones;
	/**
	 * Created on first use in setLoading and reused for every later save.
	 */
	private InverseDialog loadingDialog;
	private ImageView btnMemo,btnSave;
	private RelativeLayout memoLayout;
	private Button btnMemoDone, btnMemoClose;
	private EditText etMemo; 
	/**
	 * Filled from etMemo during saveData and set back to null once the record is stored.
	 */
	private String memo;
	private TextView tv_zone_type,tvLocation,tv_zone_name,tvSatelliteNum;
	private RelativeLayout rela_gps_count;
	private RelativeLayout rela_content,rela_speed,rela_firmness, rela_firmness2, rela_smoothness, rela_uniformity, rela_color ;
	private RelativeLayout rela_custom1 , rela_custom2;
	private TextView tv_speed_title,tv_firmness_title, tv_firmness2_title, tv_smoothness_title, tv_uniformity_title, tv_color_title;
	private TextView tv_custom1_title ,tv_custom2_title ;
	private EditText ed_speed_ft,ed_speed_in,ed_firmness, ed_firmness2, ed_smoothness, ed_uniformity, ed_color,ed_custom1,ed_custom2;
	/**
	 * Caps for the two speed inputs; an inch value of at most 11 keeps the inch part below one
	 * foot.
	 */
	private final int maxFt = 19, maxIn = 11;
	/**
	 * Firmness is typed as a decimal, so its cap is a double rather than an int.
	 */
	private final double maxFirmness = 0.999;
	/**
	 * maxCustom is shared by both custom inputs; the other caps each belong to one input.
	 */
	private final int maxFirmness2 = 999, maxSmoothness = 100, maxUniformity = 100, maxColor = 100, maxCustom = 1000 ;
		
	/**
	 * Display and save coordinates: copied from the application-wide GPS values in setGpsViews, or
	 * from point in saveData when the application has no GPS flag set.
	 */
	private double latitude = 0, longitude = 0;
	/**
	 * Latest location from onGpsChanged, replaced from Gps.getLocation when Save is pressed;
	 * saveData reads it only as a fallback.
	 */
	private Location point;
	/**
	 * Zone the next record is saved under; null makes saveData refuse and show a warning.
	 */
	private Zone currentZone=null;


	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		// Inflated without a parent, so the returned view is not attached here.
		View thisView=inflater.inflate(R.layout.frag_specs, null);
		
		Gps.getInstance(getActivity()).registerListener(this);
		Gps.getInstance(getActivity()).startGps();
		// initView below calls setGpsViews itself once the GPS views exist, so the row is filled
		// without waiting for the first broadcast.
		bindGps();
		
		initView(thisView);
		
		return thisView;
	}
	@Override
	public void onResume() {
		super.onResume();
		
		
		// An earlier selection or save wins; only when none exists is the zone list reloaded for
		// the current type.
		if(PogoWifiApplication.selectZone != null){
			currentZone = PogoWifiApplication.selectZone;
		}else{
			queryAndSortZone(getActivity());
			if(zones!=null && zones.size()>0){
				currentZone = zones.get(0);
			}
		}
		// The literal "None" is also what saveData checks to block saving, so both places must use
		// the same text.
		tv_zone_name.setText(currentZone != null ? currentZone.getZonename() : "None");

		tv_zone_type.setText(PogoWifiApplication.getInstance().zoneTypeName);
		
	}
	/**
	 * Looks up every row, title and input, hooks click and focus listeners, and installs the
	 * clamping TextWatchers; must run before any callback that touches these fields.
	 */
	private void initView(View view){
		rela_content = (RelativeLayout)view.findViewById(R.id.rela_content);
		
		tv_zone_type = (TextView) view.findViewById(R.id.tv_zone_type);
		tv_zone_type.setOnClickListener(this);
		tv_zone_name = (TextView) view.findViewById(R.id.tv_zone_name);
		tv_zone_name.setOnClickListener(this);
		
		tvSatelliteNum = (TextView) view.findViewById(R.id.satellite_num);
		rela_gps_count = (RelativeLayout) view.findViewById(R.id.rela_gps_count);
		
		tvLocation = (TextView)view.findViewById(R.id.lon);
		// Safe to call here because tvLocation, tvSatelliteNum and rela_gps_count, the only views
		// it uses, were looked up above.
		setGpsViews();
		btnSave=(ImageView)view.findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
		
		btnMemo=(ImageView)view.findViewById(R.id.btn_memo);
		btnMemo.setOnClickListener(this);
		memoLayout = (RelativeLayout)view.findViewById(R.id.memo_rel);
		// The memo panel stays hidden until btn_memo is tapped.
		memoLayout.setVisibility(View.GONE);
		
		btnMemoClose = (Button)view.findViewById(R.id.btn_memo_close);
		btnMemoClose.setOnClickListener(this);
		btnMemoDone = (Button)view.findViewById(R.id.btn_memo_done);
		btnMemoDone.setOnClickListener(this);
		etMemo = (EditText) view.findViewById(R.id.et_memo);
		
		//初始化各行部件
		rela_speed = (RelativeLayout) view.findViewById(R.id.rela_speed);
		tv_speed_title = (TextView)view.findViewById(R.id.tv_speed_title);
		ed_speed_ft = (EditText) view.findViewById(R.id.ed_speed_ft);
		ed_speed_in = (EditText) view.findViewById(R.id.ed_speed_in);
		
		rela_firmness = (RelativeLayout) view.findViewById(R.id.rela_firmness);
		tv_firmness_title = (TextView)view.findViewById(R.id.tv_firmness_title);
		ed_firmness = (EditText) view.findViewById(R.id.ed_firmness);
		
		rela_firmness2 = (RelativeLayout) view.findViewById(R.id.rela_firmness2);
		tv_firmness2_title = (TextView) view.findViewById(R.id.tv_firmness2_title);
		ed_firmness2 = (EditText) view.findViewById(R.id.ed_firmness2);
		
		rela_smoothness = (RelativeLayout) view.findViewById(R.id.rela_smoothness);
		tv_smoothness_title = (TextView) view.findViewById(R.id.tv_smoothness_title);
		ed_smoothness = (EditText) view.findViewById(R.id.ed_smoothness);
		
		rela_uniformity = (RelativeLayout) view.findViewById(R.id.rela_uniformity);
		tv_uniformity_title = (TextView) view.findViewById(R.id.tv_uniformity_title);
		ed_uniformity = (EditText) view.findViewById(R.id.ed_uniformity);
		
		rela_color = (RelativeLayout) view.findViewById(R.id.rela_color);
		tv_color_title = (TextView) view.findViewById(R.id.tv_color_title);
		ed_color = (EditText) view.findViewById(R.id.ed_color);
		
		rela_custom1 = (RelativeLayout) view.findViewById(R.id.rela_custom1);
		tv_custom1_title = (TextView) view.findViewById(R.id.tv_custom1_title);
		ed_custom1= (EditText) view.findViewById(R.id.ed_custom1);
		
		rela_custom2 = (RelativeLayout) view.findViewById(R.id.rela_custom2);
		tv_custom2_title = (TextView) view.findViewById(R.id.tv_custom2_title);
		ed_custom2= (EditText) view.findViewById(R.id.ed_custom2);
		
		
		 ed_speed_ft.setOnFocusChangeListener(this);
		 // Feet watcher: detaches itself before calling setText so its own edit does not re-enter
		 // this method, and reattaches at the end. Typing "25" gives 25 > 19, so the text becomes
		 // "19" and focus moves to the inch input.
		 ed_speed_ft.addTextChangedListener(new TextWatcher() {
			 @Override
		      public void onTextChanged(CharSequence s, int start, int before,
		              int count) {
					 if(!TextUtils.isEmpty(s.toString()) ){
						 ed_speed_ft.removeTextChangedListener(this);
						 if(Integer.parseInt(s.toString())>maxFt ){
							 ed_speed_ft.setText( String.valueOf(maxFt) ) ;
							 ed_speed_ft.clearFocus();
							 ed_speed_in.requestFocus();
						 }else if(   Integer.parseInt(s.toString())==maxFt  ){
							 if( ed_speed_in.getText() !=null && !StringUtil.isEmpty(ed_speed_in.getText().toString())){
								 if(Integer.parseInt(ed_speed_in.getText().toString())>maxIn){
									 ed_speed_in.setText(String.valueOf(maxIn));
								 }
							 }
							 
						 }
						 ed_speed_ft.addTextChangedListener(this);
					 }
		        }
		         
		          
		          @Override
		          public void beforeTextChanged(CharSequence s, int start,
		                  int count, int after) {
		          }
		          
		          @Override
		          public void afterTextChanged(Editable s) {
		        
		          }
		      }); 
		 ed_speed_in.setOnFocusChangeListener(this);
		 // Inch watcher: "15" becomes "11" and focus jumps to the color input; the watcher is
		 // detached only around that one setText.
		 ed_speed_in.addTextChangedListener(new TextWatcher() {
			 @Override
		      public void onTextChanged(CharSequence s, int start, int before,
		              int count) {
					 if(!TextUtils.isEmpty(s.toString()) ){
						 if( Integer.parseInt(s.toString())>maxIn ){
							 ed_speed_in.removeTextChangedListener(this);
							 ed_speed_in.setText( String.valueOf(maxIn)  ) ;
							 ed_speed_in.addTextChangedListener(this);
							 ed_speed_in.clearFocus();
							 ed_color.requestFocus();
						 }
					 }
		        }
		         
		          
		          @Override
		          public void beforeTextChanged(CharSequence s, int start,
		                  int count, int after) {
		          }
		          
		          @Override
		          public void afterTextChanged(Editable s) {
		        
		          }
		
		      }); 
		 
		 // Firmness accepts decimals below 1; focus loss also strips a trailing dot in
		 // onFocusChange.
		 ed_firmness.setOnFocusChangeListener(this);
		 ed_firmness.addTextChangedListener(new TextWatcher() {
			 @Override
		      public void onTextChanged(CharSequence s, int start, int before,
		              int count) {
				 		if(!TextUtils.isEmpty(s.toString()) ){
				 			// A lone "." is cleared; setText here runs with the watcher attached,
				 			// and the nested call sees empty text and does nothing.
				 			if(s.toString().trim().equals(".")){
				 				ed_firmness.setText("");
				 			}else{
				 					ed_firmness.removeTextChangedListener(this);
									// A leading dot gets a zero in front, so ".5" is shown as
									// "0.5".
									if( s.charAt(0)=='.' ){
										ed_firmness.setText("0"+s.toString());
									}
									try{
										// "1.2" is above 0.999, so the text becomes "0.999" and
										// focus moves to firmness2. Longer text such as "0.12345"
										// is reformatted to three places, giving "0.123".
										if( Double.parseDouble(s.toString())>maxFirmness ){
											ed_firmness.setText( String.valueOf(maxFirmness) ) ;
											ed_firmness.clearFocus();
											ed_firmness2.requestFocus();
										} else if( s.toString().length()>5	 ){
											ed_firmness.setText( String.format("%.3f", Double.parseDouble(s.toString()) ) );
										}
									}catch (Exception e){
											e.printStackTrace();
									}
									
									ed_firmness.addTextChangedListener(this);
				 			}		 		
				 		}
		        }
		        
		          
		          @Override
		          public void beforeTextChanged(CharSequence s, int start,
		                  int count, int after) {
		          }
		          
		          @Override
		          public void afterTextChanged(Editable s) {
		        
		          }
		      }); 
		 ed_firmness2.setOnFocusChangeListener(this);
		 // Firmness2 is a whole number: dots are removed, so "12.5" becomes "125", and anything
		 // above 999 becomes "999" with focus moved to smoothness.
		 ed_firmness2.addTextChangedListener(new TextWatcher() {
			 @Override
		      public void onTextChanged(CharSequence s, int start, int before,
		              int count) {
					if(!TextUtils.isEmpty(s.toString()) ){
						String tmp = s.toString();
						ed_firmness2.removeTextChangedListener(this);
						if(s.toString().contains(".") ){
							tmp = s.toString().replace(".", "");
							ed_firmness2.setText(tmp);
						}
						if(!TextUtils.isEmpty(tmp))
							if(Integer.parseInt(tmp)>maxFirmness2 ){
								ed_firmness2.setText( String.valueOf(maxFirmness2) ) ;
								ed_firmness2.clearFocus();
								ed_smoothness.requestFocus();
							}
						ed_firmness2.addTextChangedListener(this);
					}
				 		
				 		
		        }
		        
		          
		          @Override
		          public void beforeTextChanged(CharSequence s, int start,
		                  int count, int after) {
		          }
		          
		          @Override
		          public void afterTextChanged(Editable s) {
		        
		          }
		      }); 
		 ed_smoothness.setOnFocusChangeListener(this);
		 // Same handling as firmness2 with a cap of 100: "150" becomes "100" and focus moves to
		 // uniformity.
		 ed_smoothness.addTextChangedListener(new TextWatcher() {
			 @Override
		      public void onTextChanged(CharSequence s, int start, int before,
		              int count) {
				 		if(!TextUtils.isEmpty(s.toString()) ){
				 			 ed_smoothness.removeTextChangedListener(this);
				 			String tmp = s.toString();
				 			if(s.toString().contains(".") ){
								tmp = s.toString().replace(".", "");
								ed_smoothness.setText(tmp);
							}
				 			if(!TextUtils.isEmpty(tmp))
								if( Integer.parseInt(tmp)>maxSmoothness ){
									ed_smoothness.setText(String.valueOf(maxSmoothness));
									ed_smoothness.clearFocus();
									ed_uniformity.requestFocus();
								}
				 			ed_smoothness.addTextChangedListener(this);
				 		}
				 		
				 		
		        }
		        
		          
		          @Override
		          public void beforeTextChanged(CharSequence s, int start,
		                  int count, int after) {
		          }
		          
		          @Override
		          public void afterTextChanged(Editable s) {
		        
		          }
		      }); 
		 ed_uniformity.setOnFocusChangeListener(this);
		 // Same handling with a cap of 100; on overflow focus moves to custom1.
		 ed_uniformity.addTextChangedListener(new TextWatcher() {
			 @Override
		      public void onTextChanged(CharSequence s, int start, int before,
		              int count) {
				 		if(!TextUtils.isEmpty(s.toString()) ){
				 			String tmp = s.toString();
				 			 ed_uniformity.removeTextChangedListener(this);
				 			if(s.toString().contains(".") ){
								tmp = s.toString().replace(".", "");
								ed_uniformity.setText(tmp);
							}
					 		if(!TextUtils.isEmpty(tmp))
								if( Integer.parseInt(tmp) > maxUniformity ){
									ed_uniformity.setText(String.valueOf(maxUniformity));
									ed_uniformity.clearFocus();
									ed_custom1.requestFocus();
								}
					 		ed_uniformity.addTextChangedListener(this);
				 		}
				 		
				 		
		        }
		        
		          
		          @Override
		          public void beforeTextChanged(CharSequence s, int start,
		                  int count, int after) {
		          }
		          
		          @Override
		          public void afterTextChanged(Editable s) {
		        
		          }
		      }); 
		 
		 ed_color.setOnFocusChangeListener(this);
		 // Color keeps decimals and is parsed as a float; a lone "." is skipped rather than
		 // parsed. "120.5" becomes "100" and focus moves to firmness.
		 ed_color.addTextChangedListener(new TextWatcher() {
			 @Override
		      public void onTextChanged(CharSequence s, int start, int before,
		              int count) {
							if(!TextUtils.isEmpty(s.toString()) && !s.toString().equals(".") ){
								String tmp = s.toString();  
					 		 	ed_color.removeTextChangedListener(this);
								if( Float.parseFloat(tmp) > maxColor  ){
									ed_color.setText(String.valueOf(maxColor));
									ed_color.clearFocus();
									ed_firmness.requestFocus();
								}
								ed_color.addTextChangedListener(this);
				 		}
						
				 		
		        }
		        
		          
		          @Override
		          public void beforeTextChanged(CharSequence s, int start,
		                  int count, int after) {
		          }
		          
		          @Override
		          public void afterTextChanged(Editable s) {
		        
		          }
		      }); 
		 
		 ed_custom1.setOnFocusChangeListener(this);
		 // Custom1 keeps at most two decimals, drops a leading zero typed before another digit,
		 // and caps at 1000 before moving focus to custom2.
		 ed_custom1.addTextChangedListener(new TextWatcher() {
			 @Override
		      public void onTextChanged(CharSequence s, int start, int before,
		              int count) {
				 		if(!TextUtils.isEmpty(s.toString()) ){
									if(s.toString().trim().equals(".")){
										ed_custom1.setText("");
									}else{
										// keep at most two decimal places
										if(s.toString().contains(".")  ){
											// Digits after the dot are counted as length minus one
											// minus the dot index. For "3.456" that is 5 - 1 - 1 =
											// 3, so the text is cut to index 1 + 3, giving "3.45",
											// and the cursor goes to the end.
											if( (s.length()-1 - s.toString().indexOf(".")) >2 ){
												s = s.toString().subSequence(0, s.toString().indexOf(".")+2+1);
												ed_custom1.setText(s); 
												ed_custom1.setSelection(s.length());
											}
										}
										
										if(s.toString().trim().substring(0).equals(".")){  
											s = "0"+s;
											ed_custom1.setText(s); 
											ed_custom1.setSelection(2);
								        } 
										 
										 // "05" is replaced by "0" with the cursor after it, and
										 // the return skips the cap check for this event; "0.5"
										 // passes because its second character is the dot.
										 if(s.toString().startsWith("0")  
								                    && s.toString().trim().length()>1 ){
								                   
								                if(!s.toString().substring(1, 2).equals(".")){ 
								                	ed_custom1.setText(s.subSequence(0, 1));
								                	ed_custom1.setSelection(1);   
								                  return;
								                }                    
								            }
										 
										 String tmp = s.toString();
										 ed_custom1.removeTextChangedListener(this);
										 // "1500" is above 1000, so the text becomes "1000" and
										 // focus moves to custom2; the watcher is detached only
										 // around this step.
										 if(!TextUtils.isEmpty(tmp))
												if( Float.parseFloat(tmp) > maxCustom ){
													ed_custom1.setText(String.valueOf(maxCustom));
													ed_custom1.clearFocus();
													ed_custom2.requestFocus();
												}
										 ed_custom1.addTextChangedListener(this);
									}
				 			
				 			
				 		}
				 		
				 		
		        }
		        
		          
		          @Override
		          public void beforeTextChanged(CharSequence s, int start,
		                  int count, int after) {
		          }
		          
		          @Override
		          public void afterTextChanged(Editable s) {
		        
		          }
		      }); 
		 
		 ed_custom2.setOnFocusChangeListener(this);
		 // Same rules as custom1, but custom2 is the last input in the chain, so overflow only
		 // clears focus instead of moving it.
		 ed_custom2.addTextChangedListener(new TextWatcher() {
			 @Override
		      public void onTextChanged(CharSequence s, int start, int before,
		              int count) {
				 		if(!TextUtils.isEmpty(s.toString()) ){
				 			
				 			if(s.toString().trim().equals(".")){
				 				ed_custom2.setText("");
				 			}else{
				 				if(s.toString().contains(".")  ){
									if( (s.length()-1 - s.toString().indexOf(".")) >2 ){
										s = s.toString().subSequence(0, s.toString().indexOf(".")+2+1);
										ed_custom2.setText(s); 
										ed_custom2.setSelection(s.length());
									}
								}
				 				if(s.toString().trim().substring(0).equals(".")){  
									s = "0"+s;
									ed_custom2.setText(s); 
									ed_custom2.setSelection(2);
						        } 
								 if(s.toString().startsWith("0")  
						                    && s.toString().trim().length()>1 ){
						                if(!s.toString().substring(1, 2).equals(".")){ 
						                	ed_custom2.setText(s.subSequence(0, 1));
						                	ed_custom2.setSelection(1);  
						                  return;
						                }                    
						            }
								 String tmp = s.toString();	
								 if(!TextUtils.isEmpty(tmp)){
									 ed_custom2.removeTextChangedListener(this);
										 if( Float.parseFloat(tmp)>maxCustom ){
											ed_custom2.setText( String.valueOf(maxCustom) ) ;
											ed_custom2.clearFocus(); 
										}
										ed_custom2.addTextChangedListener(this);
								 }
				 				
				 			}
				 			
				 		}
				 		
				 		
		        }
		        
		          
		          @Override
		          public void beforeTextChanged(CharSequence s, int start,
		                  int count, int after) {
		          }
		          
		          @Override
		          public void afterTextChanged(Editable s) {
		        
		          }
		      }); 
	}
	
	
	/**
	 * Resolves the type id from the application's current zone type name, loads that type's zones,
	 * and refills zones with them sorted by name; a null or empty result leaves zones empty.
	 */
	private void queryAndSortZone(Context context){
		ZoneDao zoneDao = ZoneDao.getInstance(context);
		List<Zone> groupZones = zoneDao.finZoneByTid(ZoneDao.getInstance(context).queryTidFromName(PogoWifiApplication.getInstance().zoneTypeName));
		
		if(zones == null){
			zones = new ArrayList<Zone>();
		}else{
			zones.clear();
		}
		
		if(groupZones != null && groupZones.size() >0){
			Collections.sort(groupZones, new Comparator<Zone>() {
				@Override
				public int compare(Zone lhs, Zone rhs) {
					// String.compareTo sorts by character code, so uppercase sorts before
					// lowercase and "Zone 10" comes before "Zone 2".
					return lhs.getZonename().compareTo(rhs.getZonename());
				}
			});
			zones.addAll(groupZones);
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch(v.getId()){
		case R.id.ed_speed_ft:
		case R.id.ed_speed_in:
			// Both speed inputs share one row, so the row is styled through ed_speed_ft and the
			// inch input's colors are set separately below.
			setHasFocusBg(rela_speed, tv_speed_title, ed_speed_ft, hasFocus);
			if(hasFocus){
				ed_speed_in.setHintTextColor(Color.parseColor("#FFFFFF"));
				ed_speed_in.setTextColor(Color.parseColor("#FFFFFF"));
			}else{
				ed_speed_in.setHintTextColor(Color.parseColor("#000000"));
				ed_speed_in.setTextColor(Color.parseColor("#000000"));
			}
			break;
		case R.id.ed_color:
			setHasFocusBg(rela_color,tv_color_title,ed_color,hasFocus);
			break;
		case R.id.ed_firmness:
			setHasFocusBg(rela_firmness,tv_firmness_title,ed_firmness,hasFocus);
			// When firmness loses focus, a value ending in a dot such as "1." is saved as "1".
			if( !hasFocus && ed_firmness.getText()!=null && !StringUtil.isEmpty( ed_firmness.getText().toString()) ){
				if( ed_firmness.getText().charAt(ed_firmness.getText().length()-1) =='.' )
					ed_firmness.setText( ed_firmness.getText().toString().replace(".", ""));
				
			}
			break;
		case R.id.ed_firmness2:
			setHasFocusBg(rela_firmness2,tv_firmness2_title,ed_firmness2,hasFocus);				
			break;
		case R.id.ed_smoothness:
			setHasFocusBg(rela_smoothness,tv_smoothness_title,ed_smoothness,hasFocus);
			break;
		case R.id.ed_uniformity:
			setHasFocusBg(rela_uniformity,tv_uniformity_title,ed_uniformity,hasFocus);
			break;
		case R.id.ed_custom1:
			setHasFocusBg(rela_custom1,tv_custom1_title,ed_custom1,hasFocus);
			break;
		case R.id.ed_custom2:
			setHasFocusBg(rela_custom2,tv_custom2_title,ed_custom2,hasFocus);
			break;
		default:
			break;
		}
	}
	/**
	 * Focused rows get a #0074FF background with white title, text and hint; unfocused rows go
	 * back to a white background with black text.
	 */
	private void setHasFocusBg(RelativeLayout rela,TextView textview,EditText edittext,boolean hasFocus){
		if(hasFocus){
			rela.setBackgroundColor(Color.parseColor("#0074FF"));
			textview.setTextColor(Color.parseColor("#FFFFFF"));
			edittext.setTextColor(Color.parseColor("#FFFFFF"));
			edittext.setHintTextColor(Color.parseColor("#FFFFFF")); 
		}else{
			rela.setBackgroundColor(Color.parseColor("#FFFFFF"));
			textview.setTextColor(Color.parseColor("#000000"));
			edittext.setTextColor(Color.parseColor("#000000"));
			edittext.setHintTextColor(Color.parseColor("#000000")); 
		}
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbindGps();
	}



	
	@Override
	public void onGpsChanged(Location location) {
		if(location != null){
			point = location;
			setGpsViews();
		}
	}
	@Override
	public void onInChina(Location location) {
		
	}
	/**
	 * Any broadcast with the action "GPSaction" redraws the GPS row; the intent's contents are not
	 * read.
	 */
	private void bindGps(){
		receiveBroadCast=new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				setGpsViews();
			}
		};
		IntentFilter filter =new IntentFilter();
		filter.addAction("GPSaction");
		
		getActivity().registerReceiver(receiveBroadCast, filter);
		
		
	}		
	/**
	 * Unregisters the receiver when it exists, then stops GPS and removes this listener, reversing
	 * onCreateView.
	 */
	private void unbindGps(){
		if(receiveBroadCast != null)
			getActivity().unregisterReceiver(receiveBroadCast);
		Gps.getInstance(getActivity()).stopGps();
		Gps.getInstance(getActivity()).unregisterListener(this);
		
	}
	/**
	 * Redraws the coordinates, the satellite dot and the satellite count from the application-wide
	 * GPS state.
	 */
	private void setGpsViews(){
		// The count starts at -1, becomes 0 when the Wi-Fi SSID contains "POGO" or "pogo", and is
		// replaced by the application's count only when isHasGps is set.
		int satelliteNum = -1;
		if(isPogoWifi()){
			satelliteNum = 0;
		}
		
		if(PogoWifiApplication.isHasGps){
			latitude = PogoWifiApplication.latitude;
			longitude = PogoWifiApplication.longitude;
			satelliteNum = PogoWifiApplication.satelliteNum;
			tvLocation.setText( Gps.getDouble(latitude, 6)+","+Gps.getDouble(longitude, 6));
		}else{ 
			tvLocation.setText("- , -");
		}
		// fewer than 9 satellites shows a red dot
		if(satelliteNum < 9){
			rela_gps_count.setBackgroundResource(R.drawable.shape_red_dot);
		}else{
			rela_gps_count.setBackgroundResource(R.drawable.shape_green_dot); 
		}
		// Without isHasGpsDir the count is shown as "x" whatever its value.
		if(PogoWifiApplication.isHasGpsDir){
			tvSatelliteNum.setText(satelliteNum + "");
		}else{
			tvSatelliteNum.setText("x");
		}
	}
	
	
	@Override
	public void onClick(View v) { 
		switch(v.getId()){
		case R.id.btn_save:
			// Save first refreshes point from Gps, then shows the loading dialog; saveData
			// dismisses it on both its error and success paths.
			point = Gps.getInstance(getActivity()).getLocation();
			setLoading(true);    
			saveData();     
			break;  
		case R.id.tv_zone_name:  
			// The zone picker opens only once a zone is selected; with no zones for the type,
			// tapping the name does nothing.
			if(currentZone!=null){
				SelectZonePopup selectZonePopup = new SelectZonePopup(getActivity());
				selectZonePopup.showAsDropDown(tv_zone_name);
				selectZonePopup.setZoneSelectClickListener(this); 
			}
			
			break;
		case R.id.btn_memo:
			memoLayout.setVisibility(View.VISIBLE);
			break;  
		case R.id.tv_zone_type:
			SelectZoneTypePopup zoneTypePopup = new SelectZoneTypePopup(getActivity(), 1);
			// The type popup is anchored under the zone name view, not under tv_zone_type.
			zoneTypePopup.showAsDropDown(tv_zone_name);
			zoneTypePopup.setZoneSelectClickListener(this);
			break;
		case R.id.btn_memo_close :
			// Close discards the typed memo, while Done below keeps it for the next save and only
			// hides the keyboard and panel.
			etMemo.setText("");
			memoLayout.setVisibility(View.GONE);
			break;
		case R.id.btn_memo_done :
			SystemUtil.closeInput(getActivity());
			memoLayout.setVisibility(View.GONE);
			break;
			}
	}
	
	/**
	 * true shows the dialog, creating it on first use; false dismisses it only when it exists.
	 */
	private void setLoading(boolean flag){
		if(flag){
			if(loadingDialog == null)
				loadingDialog = new InverseDialog(getActivity(), false);
			loadingDialog.show();
		}else{
			if(loadingDialog != null)
				loadingDialog.dismiss();
		}
	}

	
	/**
	 * Builds a MySpec from the current inputs, zone, user, course, SSID and position, inserts it,
	 * makes the zone the application-wide selection, and resets the form to zeros.
	 */
	private void saveData(){
		// Both the "None" label and a null currentZone block saving; the loading dialog is
		// dismissed before returning so it does not stay on screen.
		if(tv_zone_name.getText().toString().equals("None")|| currentZone==null){
			//Insert error warning Dialog
			String warningMessage = getActivity().getResources().getString(R.string.zoneType);
			showMessageDialog(warningMessage);
			setLoading(false);
			return;
		}
		String date =UtilTool.getCurrentDate();
		User user = PogoWifiApplication.getInstance().getCurrentUser();
		Course course = PogoWifiApplication.getInstance().getCourse();
		MySpec spec = new MySpec();
		spec.setCourse(course);
		
		
		String serialNumber =UtilTool.getWifiSSID(getActivity()); 
		// TextUtils.isEmpty is true for null as well as "", so a missing SSID is stored as "".
		if(TextUtils.isEmpty(serialNumber)){
			serialNumber ="";
		}
		spec.setSerial(serialNumber);
		spec.setTime(date);
		spec.setCourse(course);
		spec.setUser(user);
		spec.setZone(currentZone); 

		
		spec.setFirmness(ed_firmness.getText().toString() );
		// Speed is stored as feet, a dot, then inches: 10 ft 11 in gives "10.11", empty feet gives
		// "0.7" for 7 in, and empty inches gives "5." for 5 ft.
		spec.setSpeed( (TextUtils.isEmpty(ed_speed_ft.getText().toString())?"0":ed_speed_ft.getText().toString()) +"."+ed_speed_in.getText().toString() );
		String color = ed_color.getText().toString();
		String custom1 =  ed_custom1.getText()!=null? ed_custom1.getText().toString():"";
		String custom2 =  ed_custom2.getText()!=null? ed_custom2.getText().toString():"";
        String smoothness = ed_smoothness.getText().toString();
        String uniformity = ed_uniformity.getText().toString();
        String firmness2 = ed_firmness2.getText().toString();		
		spec.setSmoothness(smoothness); 
		spec.setFirmness2(firmness2);
		spec.setUniformity(uniformity);
		spec.setColor(color);
		spec.setCustom1( custom1 );
		spec.setCustom2( custom2 );
		
		
		// With the application GPS flag set, latitude and longitude already hold the values copied
		// by setGpsViews; otherwise point is used, fetched again if still null, and when that also
		// fails the previous values stay.
		if(!PogoWifiApplication.isHasGps){
			if(point ==null ){
				point = Gps.getInstance(getActivity()).getLocation();
			}
			if(point !=null){
				latitude = point.getLatitude();
				longitude = point.getLongitude();
			} 
		}
		// Commas are replaced with dots, so a locale that writes "12,345678" is stored as
		// "12.345678".
		spec.setLatitude( (Gps.getDouble(latitude, 6)+"").replace(",", ".")) ;
		spec.setLongitude((Gps.getDouble(longitude, 6)+"").replace(",", "."));
		// Tabs, line breaks and double quotes each become a space, so a memo of a newline between
		// two words is stored as a single line.
		memo = etMemo.getText().toString().replaceAll("[\\t\\n\\r]", " "); 
		memo = memo.replaceAll("\"", " "); 
		// "".endsWith(memo) is true only for an empty memo, so an empty memo is not set on the
		// record.
		if(memo!=null && !"".endsWith(memo) ){
			spec.setMemo(memo);
			etMemo.setText("");
			memo = null;
		}
		
		SpecDao specDao = SpecDao.getInstance(getActivity());
		specDao.insertSpec(spec);
		
		memo = null;
		// Storing the zone application-wide lets onResume restore it after the fragment returns.
		PogoWifiApplication.selectZone = currentZone;
		
		Toast.makeText(PogoWifiApplication.getInstance(),getString(R.string.data_save_success), Toast.LENGTH_SHORT).show();
		// Resetting to "0" after the insert prepares the form for the next record.
		resetEdit();
		setLoading(false); 
	}
	/**
	 * 监听子区域成功选择
	 */
	@Override
	public void onSelectZoneCallBack(Zone zone) {
		// changeZoneAndLocation resets the form only when this zone's name differs from the
		// application-wide selection.
		currentZone = zone;
		changeZoneAndLocation();
		
	}
	/*
	 * 监听小区类型的选择
	 */
	@Override
	public void onSelectZoneTypeCallBack(String text, int position) {
		// Saves the new type application-wide, reloads and sorts its zones, and picks the first
		// one or shows "None".
		tv_zone_type.setText(text);
		PogoWifiApplication.getInstance().zoneTypeName = text ;
		
		List<Zone> groupZones = ZoneDao.getInstance(getActivity()).finZoneByTid(ZoneDao.getInstance(getActivity()).queryTidFromName(PogoWifiApplication.getInstance().zoneTypeName));
		if(zones == null){
			zones = new ArrayList<Zone>();
		}else{
			zones.clear();
		}	
		if(groupZones != null && groupZones.size() >0){
			Collections.sort(groupZones, new Comparator<Zone>() {
				@Override
				public int compare(Zone lhs, Zone rhs) {
					return lhs.getZonename().compareTo(rhs.getZonename());
				}
			});
			zones.addAll(groupZones);
		}	
		if(zones.size()>0) {
			currentZone = zones.get(0);
			tv_zone_name.setText(currentZone.getZonename()); 
		}else{
			// With no zones, changeZoneAndLocation does nothing, so the inputs and the
			// application-wide selection keep their previous values.
			currentZone = null;
			tv_zone_name.setText("None");
		}
		changeZoneAndLocation();
		
	}
	/** 切换场地数据和地理位置 */
	private void changeZoneAndLocation(){
		// Zones are compared by name, so picking a zone with the same name as the stored selection
		// counts as no change and keeps the typed values.
		if(currentZone!=null && (PogoWifiApplication.selectZone==null||!currentZone.getZonename().equals(PogoWifiApplication.selectZone.getZonename()))){
			tv_zone_name.setText(currentZone.getZonename());
			resetEdit();
			PogoWifiApplication.selectZone = currentZone;
		}
	}
	/**
	 * The message dialog is created once and reused for every later warning.
	 */
	private void showMessageDialog(CharSequence message) {
		if(messageDialog == null){
			messageDialog = new MessageDialog(getActivity(), true);
		}
		messageDialog.show(message);
	}
	/**
	 * Each input is unfocused, which fires onFocusChange and restores the plain row colors, then
	 * set to "0"; "0" is below every cap, so no watcher moves focus.
	 */
	private void resetEdit(){
		ed_speed_ft.clearFocus();
		ed_speed_ft.setText("0");
		ed_speed_in.clearFocus();
		ed_speed_in.setText("0");
		ed_color.clearFocus();
		ed_color.setText("0");
		ed_custom1.clearFocus();
		ed_custom1.setText("0");
		ed_custom2.clearFocus();
		ed_custom2.setText("0");
		ed_firmness.clearFocus();
		ed_firmness.setText("0");
		ed_firmness2.clearFocus();
		ed_firmness2.setText("0");
		ed_smoothness.clearFocus();
		ed_smoothness.setText("0");
		ed_uniformity.clearFocus();
		ed_uniformity.setText("0");
		
	}
	
	/**
	 * Matches only the exact substrings "POGO" and "pogo", so an SSID written "Pogo" does not
	 * match.
	 */
	private boolean isPogoWifi(){
		String smallWifi = UtilTool.getWifiSSID(getActivity());
		return smallWifi.contains("POGO") || smallWifi.contains("pogo");
	}
}
