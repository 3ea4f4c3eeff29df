/*
 * Requests a GPS reading from the device over UDP, on its own port and socket, separate from
 * EcoSocket. SEND_GPS hands the command to sendAsync, which starts an AsyncTask only when none is
 * running. The task calls send on the shared singleton, or fakeSend when Constants.isUseFalseData
 * is set, and onPostExecute passes the Result to lisener on the main thread.
 */
package com.dallelin.pogowifi.device;

import android.os.AsyncTask;
import android.util.Log;

import com.dallelin.pogowifi.util.Constants;
import com.dallelin.pogowifi.util.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class EcoSocketGPS {
	private static final String TAG = EcoSocketGPS.class.getSimpleName();

	private static final String DEVICE_IP = "192.168.1.1";
	private static final int DEVICE_GPS_PORT = 55554;

	public static final String TAG_SEND_GPS = "109";

	public static void SEND_GPS() {
		EcoSocketGPS.sendAsync("///GPS\r\n", TAG_SEND_GPS);
	}

	private EcoSocketGPS() {

	}

	private static EcoSocketGPS singleton = null;

	public static EcoSocketGPS getInstance() {
		if (singleton == null) {
			synchronized (EcoSocketGPS.class) {
				if (singleton == null) {
					singleton = new EcoSocketGPS();
				}
			}
		}
		return singleton;
	}

	private DatagramSocket socket = null;

	/**
	 * Opens the shared socket lazily with a five-second receive timeout; a false result here
	 * becomes code 5 in send.
	 */
	private boolean openSocket() {
		boolean result = true;
		if (socket == null) {
			synchronized (EcoSocketGPS.class) {
				if (socket == null) {
					try {
						socket = new DatagramSocket();
						socket.setSoTimeout(5000); // 5 Seconds Timeout
						Logger.e(TAG, "GPS_openSocket open!");
					} catch (SocketException e) {
						e.printStackTrace();
						result = false;
					}
				}
			}
		}
		return result;
	}

	public void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		socket = null;
		Logger.e(TAG, "GPS_closedSocket closed!");
	}

	/**
	 * Runs on the worker thread and always waits for a reply. Codes: 0 success with the reply
	 * text, 1 host not resolved, 2 send failed, 4 timeout or read failure, 5 socket not opened.
	 */
	public Result send(String str, String tag) {
		
		InetAddress deviceIP = null;
		try {
			deviceIP = InetAddress.getByName(System.getProperty("pogo.device.ip", DEVICE_IP));
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return new Result(1, "Connection failed!");
		}
		int str_len = 0;
		if (str != null)
			str_len = str.length();
		DatagramPacket dPacket = null;
		// A packet is built only for TAG_SEND_GPS, the one tag this class sends.
		if (tag.equals(TAG_SEND_GPS)) {
			dPacket = new DatagramPacket(str.getBytes(), str_len, deviceIP, DEVICE_GPS_PORT);
		}
		Result result;
		if (openSocket()) {
			// The class lock keeps each send and its matching receive together on the shared
			// socket.
			synchronized (EcoSocketGPS.class) {
				try {
					socket.send(dPacket);
				} catch (IOException e) {
					// Dropping the socket after a send failure makes the next call open a new one.
					closeSocket();
					e.printStackTrace();
					return new Result(2, "Fail to send command!");
				}
				try {
					byte buf[] = new byte[1024];
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					socket.receive(p); // Blocking
					String feedback = new String(p.getData(), 0, p.getLength());
					result = new Result(0, feedback);
				} catch (IOException e) {
					e.printStackTrace();
					result = new Result(4, "Fail to receive data.");
				}
			}
		} else {
			result = new Result(5, "Fail to open socket.");
		}
		return result;

	}

	public static void sendAsync(String msg, String tag) {
		// Requests that arrive while a task is running are dropped rather than queued.
		if (getInstance().isRunning == false) {
			new EcoAsyncTask().execute(msg, tag);
		}
	}

	private static class EcoAsyncTask extends AsyncTask<String, Object, Result> {
		private final static String TAG = "EcoAsyncTask";
		private String tag = null;

		@Override
		protected Result doInBackground(String... params) {
			// The flag stays set for the whole exchange; onPostExecute clears it before calling
			// the listener.
			getInstance().isRunning = true;
			String msg = params[0];
			this.tag = params[1];
			Result result;
			if (!Constants.isUseFalseData) {
				result = getInstance().send(msg, tag);
			} else {
				try {
					Thread.sleep(2000L); // 2 second sleep to simulate the device
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				result = getInstance().fakeSend(msg, tag); // Send false data in order to test
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
		}

		@Override
		protected void onPostExecute(Result result) {
			Logger.d(TAG, "onPostExecute:" + result);
			getInstance().isRunning = false;
			// Code 0 goes to onEcoSocketDidReceiveData and any other code to onEcoSocketError;
			// with no listener, the result is only logged.
			if (result.code == 0) {
				Log.e("tag", result.data);
				if (getInstance().lisener != null) {
					Log.e("tag", "listener is not null");
					getInstance().lisener.onEcoSocketDidReceiveData(result.data, this.tag);
				} else {
					Log.e("tag", "listener is null");
				}
			} else {
				if (getInstance().lisener != null) {
					getInstance().lisener.onEcoSocketError(result.code, result.data, this.tag);
				}
			}
		}

	}

	/**
	 * Returns a fixed sample reply for TAG_SEND_GPS and code -1 for any other tag, so tests run
	 * without a device.
	 */
	public Result fakeSend(String msg, String tag) {
		Result result;
		if (tag.equals(TAG_SEND_GPS)) {
			result = new Result(0, "$GPGGA,000704.00,4717.1126,N,12232.15406,W,2,12,1.71,15.5,M,-21.0,M,,0138*56");
		} else {
			result = new Result(-1, "");
		}
		return result;
	}

	public class Result {
		public int code;
		public String data;

		public Result(int code, String data) {
			this.code = code;
			this.data = data;
		}
	}

	public OnReceiveDataListener lisener = null;

	public interface OnReceiveDataListener {
		public void onEcoSocketError(int errcode, String msg, String tag);

		public void onEcoSocketDidReceiveData(String data, String tag);
	}

	private boolean isRunning = false;
}
