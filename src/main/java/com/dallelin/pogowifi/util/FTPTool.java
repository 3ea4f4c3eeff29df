/*
 * Uploads one local file to a fixed FTP server, building a new FTPClient for every call and
 * handing it the caller's CopyStreamListener so byte counts reach the caller during the store. The
 * connection settings are public static fields read at call time, so a change applies to the next
 * upload. The shared instance holds the stream being sent in a field, which the finally block
 * closes and clears through clostFileInputStream; connect and transfer errors still propagate as
 * IOException after that cleanup.
 */
package com.dallelin.pogowifi.util;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.io.CopyStreamListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads a file to the FTP server, reporting progress to a CopyStreamListener.
 */
public class FTPTool {

	public static String FTP_HOST = "ftp.sensorapp.example";
	public static int FTP_PORT = 21;
	public static String FTP_USER = "anonymous";
	public static String FTP_PASSWORD = "";

	private static FTPTool instance;

	private InputStream inputStream;

	/**
	 * Creates the instance on first use; synchronized so two first callers cannot each build one.
	 */
	public static synchronized FTPTool getInstance() {
		if (instance == null) {
			instance = new FTPTool();
		}
		return instance;
	}

	/**
	 * Stores localDir + fileName as fileName in remoteDir (when given). Returns "1" when the
	 * server took the file, "0" otherwise.
	 */
	public String ftpUpload(String remoteDir, String localDir, String fileName, int bufferSize,
			CopyStreamListener listener) throws IOException {
		FTPClient client = new FTPClient();
		client.setCopyStreamListener(listener);
		client.setBufferSize(bufferSize);
		try {
			client.connect(FTP_HOST, FTP_PORT);
			if (!client.login(FTP_USER, FTP_PASSWORD)) {
				return "0";
			}
			// In passive mode the client opens the data connection, and binary type sends the
			// file's bytes unaltered.
			client.enterLocalPassiveMode();
			client.setFileType(FTP.BINARY_FILE_TYPE);
			if (!StringUtil.isEmpty(remoteDir)) {
				client.changeWorkingDirectory(remoteDir);
			}
			inputStream = new FileInputStream(localDir + fileName);
			boolean stored = client.storeFile(fileName, inputStream);
			client.logout();
			return stored ? "1" : "0";
		} finally {
			// Runs on every exit, including the early "0" after a refused login and any
			// IOException, so the file is closed and the socket released.
			clostFileInputStream();
			if (client.isConnected()) {
				client.disconnect();
			}
		}
	}

	/** Stops a transfer and closes the connection. */
	public void abort(FTPClient client) {
		try {
			client.abort();
			client.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Closes the file being sent, which ends its transfer. */
	public void clostFileInputStream() {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			inputStream = null;
		}
	}
}
