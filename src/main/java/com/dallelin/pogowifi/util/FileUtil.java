/*
 * Holds fixed paths in the app's SD-card folder and writes a caught exception's stack trace to one
 * of them.
 */
package com.dallelin.pogowifi.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Files mailed when an upload fails: the error's stack trace and the raw Data and MySpec tables.
 */
public class FileUtil {

	/**
	 * Computed once, when the class loads, from what UtilTool.getSDPath returns at that moment;
	 * later storage changes do not move these paths.
	 */
	private static final String DIR = UtilTool.getSDPath() + UtilTool.POGO_PATH;

	public static String errorFilePath = DIR + "error.txt";
	public static String dataOriginFilePath = DIR + "data_origin.csv";
	public static String specOriginFilePath = DIR + "spec_origin.csv";

	/**
	 * Writes the exception's stack trace to errorFilePath. Failures are only printed.
	 */
	public static void saveErrorFile(Exception ex) {
		try {
			new File(errorFilePath).getParentFile().mkdirs();
			// Opening without append replaces any earlier trace, so the file holds only the latest
			// error; autoflush is on.
			PrintStream out = new PrintStream(new FileOutputStream(errorFilePath), true, "UTF-8");
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
