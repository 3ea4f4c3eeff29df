/*
 * Holds one soil measurement row and maps it to and from the `Sample` SQL table, with bulk read,
 * bulk delete and CSV export. Each database call goes through Action.runAction with
 * ActionType.executeSQL, the SQL text and its positional parameters. The status string tracks the
 * lifecycle: init() sets "init", save() sets "saved", and save() inserts only when a caller has
 * first set "ready". Measurement values are kept as strings exactly as stored; sampleTime is an
 * int of seconds, matching the "Seconds from 1970" CSV header.
 */
package com.dallelin.pogowifi.device;

import android.util.Log;

import java.io.FileOutputStream;
import java.util.Vector;

public class Sample {
	private final String TAG =  getClass().getSimpleName();
	
	public int sampleId = 0;
	public String addr = "";
	public String sn = "";
	public String soil = "";
	public String posName = "";
	public String posLat = "";
	public String posLon = "";
	public int sampleTime;
	public String moisture;
	public String conductivityTC;
	public String tempC;
	public String tempF;
	public String conductivity;
	public String realDielectric;	
	public String imagDielectric;
	public String realDielectricTC;
	public String imagDielectricTC;
	
	/**
	 * No method here sets "ready", so a caller must set it before save() will insert anything.
	 */
	public String status;	// init, ready, saved
	
	public Sample() {
		init();
	}
	
	public void save() {
		// A positive sampleId marks a row that is already stored, so a second save() does nothing.
		if (status == "ready" && sampleId <= 0) {
		    Action a = Action.runAction(
				ActionType.executeSQL, 
				"INSERT INTO `Sample` (`addr`, `sn`, `soil`, `posName`, `posLat`, `posLon`, `sampleTime`, `moisture`, `conductivityTC`, `tempC`, `tempF`, `conductivity`, `realDielectric`, `imagDielectric`, `realDielectricTC`, `imagDielectricTC`) VALUES (?, ?, ?, ?, ?, ?,  ?, ?, ?, ?, ?,  ?, ?, ?,  ?, ?)", 
				addr, sn, soil, posName, posLat, posLon, sampleTime, moisture, conductivityTC, tempC, tempF, conductivity, realDielectric, imagDielectric, realDielectricTC, imagDielectricTC
			);
		    // The first output of the insert action is parsed as the new sampleId; a non-numeric
		    // value makes Integer.valueOf throw NumberFormatException, and then status is not set
		    // to "saved".
		    sampleId = Integer.valueOf(a.outputs.get(0).toString());
		    status = "saved";
		}
	}
	
	public void delete() {
		// A sample with sampleId 0 has no row, so nothing is sent, and the in-memory fields stay
		// as they are.
		if (sampleId > 0) {
			Action.runAction(ActionType.executeSQL, "DELETE FROM `Sample` WHERE `sampleId`=?", sampleId);
		}
	}

	/**
	 * Resets only the id, time, measurement strings and status; addr, sn, soil, posName, posLat
	 * and posLon keep their values, so a reused object keeps its device and position.
	 */
	public void init() {
		Log.d(TAG, "init");
		sampleId = 0;
		sampleTime = 0;

		moisture = "";
		conductivityTC = "";
		tempC = "";
		tempF = "";
		
		conductivity = "";
		realDielectric = "";
		imagDielectric = "";
		realDielectricTC = "";
		imagDielectricTC = "";

		status = "init";
	}
	
	/**
	 * Produces one CRLF-terminated line: the formatted date, then the raw seconds, then the
	 * columns in the same order as csvTitle(); only the date, soil, position name, latitude and
	 * longitude are wrapped in quotes.
	 */
	public String csvString() {
		return String.format(
			"\"%s\",%s,%s,%s,\"%s\",\"%s\",\"%s\",\"%s\",%s,%s,%s,%s,%s,%s,%s,%s,%s\r\n",  
			EcoUtils.formatDate(sampleTime), sampleTime, addr, sn, soil, posName, posLat, posLon, 
			moisture, conductivityTC, tempC, tempF,
			conductivity, realDielectric, imagDielectric, realDielectricTC, imagDielectricTC
		);
	}
	
	/**
	 * Uses the same format string and column order as csvString(), so a column added to one must
	 * be added to the other or the header and rows fall out of step.
	 */
	public static String csvTitle() {
		return String.format(
			"\"%s\",%s,%s,%s,\"%s\",\"%s\",\"%s\",\"%s\",%s,%s,%s,%s,%s,%s,%s,%s,%s\r\n", 
			"Sample Time", "Seconds from 1970", "addr", "sn", "soil", "Position Name", "latitude", "longitude", 
			"moisture", "conductivityTC",  "Temperature C", "Temperature F", 
			"conductivity", "realDielectric", "imagDielectric", "realDielectricTC", "imagDielectricTC"
		);
	}
	
	/**
	 * Writes the header and then each sample in list order, replacing any existing file; an empty
	 * list gives a header-only file. Any exception is printed and swallowed, so the caller gets no
	 * sign of failure.
	 */
	public static void saveSamplesCsv(Vector<Sample>list, String fileName) {
		try {
			FileOutputStream fout = new FileOutputStream(fileName);
			byte[] bytes = csvTitle().getBytes();
			fout.write(bytes);
			for (int i=0; i<list.size(); i++) {
				Sample e = list.get(i);
				bytes = e.csvString().getBytes();
				fout.write(bytes);
			}
			fout.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The statement has no WHERE clause, so every row in `Sample` is removed.
	 */
	public static void deleteSamples() {
		Action.runAction(ActionType.executeSQL, "DELETE FROM `Sample` ");
	}
	
	/**
	 * Returns all rows newest first by sampleTime. In the loop, the column indexes given to
	 * DB.getData follow the SELECT order, from 0 for sampleId through 16 for imagDielectricTC.
	 * Each new Sample runs init(), so loaded samples keep status "init" even though they are
	 * stored.
	 */
	public static Vector<Sample> getSamples() {
		Action a = Action.runAction(
			ActionType.executeSQL, 
			"SELECT `sampleId`, `addr`, `sn`, `soil`, `posName`, `posLat`, `posLon`, `sampleTime`, `moisture`, `conductivityTC`, `tempC`, `tempF`, `conductivity`, `realDielectric`, `imagDielectric`, `realDielectricTC`, `imagDielectricTC` FROM `Sample` ORDER BY `sampleTime` DESC"
		);
		int listSize = DB.getSize(a);
		Vector<Sample> list = new Vector<Sample>();
		for (int i=0; i<listSize; i++) {
			Sample e = new Sample();
			e.sampleId = Integer.valueOf(DB.getData(a, i, 0));
			e.addr = DB.getData(a, i, 1);
			e.sn = DB.getData(a, i, 2);
			e.soil = DB.getData(a, i, 3);
			e.posName = DB.getData(a, i, 4);
			e.posLat = DB.getData(a, i, 5);
			e.posLon = DB.getData(a, i, 6);
			e.sampleTime = Integer.valueOf(DB.getData(a, i, 7));
			e.moisture = DB.getData(a, i, 8);
			e.conductivityTC = DB.getData(a, i, 9);
			e.tempC = DB.getData(a, i, 10);
			e.tempF = DB.getData(a, i, 11);
			e.conductivity = DB.getData(a, i, 12);
			e.realDielectric = DB.getData(a, i, 13);
			e.imagDielectric = DB.getData(a, i, 14);
			e.realDielectricTC = DB.getData(a, i, 15);
			e.imagDielectricTC = DB.getData(a, i, 16);
			list.add(e);
		}
		return list;
	}

}
