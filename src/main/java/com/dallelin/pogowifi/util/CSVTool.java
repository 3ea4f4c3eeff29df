/*
 * Builds CSV and plain text and writes them as UTF-8 files. writeToCSV quotes every cell and
 * passes the text to writeToTxt, which puts the file in the csv folder under UtilTool.POGO_PATH on
 * the SD card and returns its path. exportToCSV writes a cursor to any path, and deleteFile
 * empties the csv folder.
 */
package com.dallelin.pogowifi.util;

import android.database.Cursor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * Writes the files that the app mails or uploads. writeToCSV and writeToTxt put them in one
 * folder on the SD card, which deleteFile empties again.
 */
public class CSVTool {

	/** The folder of the written files; null when there is no SD card. */
	private static String getDir() {
		String sd = UtilTool.getSDPath();
		if (sd == null) {
			return null;
		}
		String dir = sd + UtilTool.POGO_PATH + "csv/";
		// The folder is used only when UtilTool.isDirExist accepts it; otherwise callers get null,
		// just as when there is no card.
		return UtilTool.isDirExist(dir) ? dir : null;
	}

	/**
	 * Writes the rows, each cell in double quotes. Returns the file's path, or null when there is
	 * no SD card or the write fails.
	 */
	public static String writeToCSV(List<String[]> contents, String fileName) {
		StringBuilder sb = new StringBuilder();
		for (String[] row : contents) {
			for (int i = 0; i < row.length; i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(quote(row[i]));
			}
			// Rows end in CRLF; cells a, b"c and null give "a","b""c","" on one line.
			sb.append("\r\n");
		}
		return writeToTxt(sb.toString(), fileName);
	}

	/**
	 * Writes the text as UTF-8. Returns the file's path, or null when there is no SD card or the
	 * write fails.
	 */
	public static String writeToTxt(String content, String fileName) {
		String dir = getDir();
		if (dir == null) {
			return null;
		}
		String path = dir + fileName;
		try {
			// Null content writes an empty file, and an existing file of the same name is
			// overwritten.
			write(content == null ? "" : content, new File(path));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return path;
	}

	/**
	 * Writes every row of the cursor, with the column names as the first row.
	 */
	public static void exportToCSV(Cursor cursor, String filePath) throws IOException {
		StringBuilder sb = new StringBuilder();
		String[] names = cursor.getColumnNames();
		for (int i = 0; i < names.length; i++) {
			sb.append(i > 0 ? "," : "").append(quote(names[i]));
		}
		sb.append("\r\n");
		// Reading starts at the cursor's current position, so rows it has already passed are
		// skipped; the cursor is left open for the caller to close.
		while (cursor.moveToNext()) {
			for (int i = 0; i < names.length; i++) {
				sb.append(i > 0 ? "," : "").append(quote(cursor.getString(i)));
			}
			sb.append("\r\n");
		}
		write(sb.toString(), new File(filePath));
	}

	/** Deletes the files written by writeToCSV and writeToTxt. */
	public static void deleteFile() {
		String dir = getDir();
		File[] files = dir == null ? null : new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				// Every file in the folder is deleted, whoever wrote it, and any failure to delete
				// is ignored.
				file.delete();
			}
		}
	}

	private static String quote(String cell) {
		return "\"" + (cell == null ? "" : cell.replace("\"", "\"\"")) + "\"";
	}

	private static void write(String content, File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			writer.write(content);
		} finally {
			writer.close();
		}
	}
}
