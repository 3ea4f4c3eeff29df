/*
 * Sends text commands to the device over UDP and passes its reply to a registered listener. Each
 * SEND_ or SET_ helper hands a command and a tag to sendAsync, which starts an AsyncTask only when
 * none is running. The task calls send on the shared singleton, or fakeSend when
 * Constants.isUseFalseData is set, and onPostExecute reports the Result to lisener on the main
 * thread. One lazily opened DatagramSocket serves all calls, and the address prefix learned from
 * an AD reply is reused by SET_ST.
 */
package com.dallelin.pogowifi.device;

import android.os.AsyncTask;

import com.dallelin.pogowifi.util.Constants;
import com.dallelin.pogowifi.util.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class EcoSocket {
	private static final String TAG = EcoSocket.class.getSimpleName();

	private static final String DEVICE_IP = "192.168.1.1";
	private static final int DEVICE_PORT = 55555;

	public static final String TAG_SEND_AD = "101";
	public static final String TAG_SEND_SN = "102";
	public static final String TAG_SEND_FV = "103";
	public static final String TAG_SEND_ST = "104";
	public static final String TAG_SET_ST = "105";
	public static final String TAG_SEND_TR = "106";
	public static final String TAG_SEND_T0 = "107";
	public static final String TAG_SEND_T1 = "108";

	public static void SEND_AD() {
		EcoSocket.sendAsync("///AD=?\r\n", TAG_SEND_AD);
	}

	public static void SEND_SN() {
		EcoSocket.sendAsync("///SN=?\r\n", TAG_SEND_SN);
	}

	public static void SEND_FV() {
		EcoSocket.sendAsync("///FV=?\r\n", TAG_SEND_FV);
	}

	public static void SEND_ST() {
		EcoSocket.sendAsync("///ST=?\r\n", TAG_SEND_ST);
	}

	public static void SET_ST(String mode) {
		// Uses the three-character prefix stored from the last AD reply, or "///" before any AD
		// reply; e.g. prefix 000 and mode 4 give 000ST=4 plus a line break.
		EcoSocket.sendAsync(String.format("%sST=%s\r\n", EcoSocket.getInstance().addr, mode), TAG_SET_ST);
	}

	public static void SEND_TR() {
		EcoSocket.sendAsync("///TR\r\n", TAG_SEND_TR);
	}

	public static void SEND_T0() {
		EcoSocket.sendAsync("///T0\r\n", TAG_SEND_T0);
	}

	public static void SEND_T1() {
		EcoSocket.sendAsync("///T1\r\n", TAG_SEND_T1);
	}

	private EcoSocket() {

	}

	private static EcoSocket singleton = null;

	public static EcoSocket getInstance() {
		if (singleton == null) {
			synchronized (EcoSocket.class) {
				if (singleton == null) {
					singleton = new EcoSocket();
				}
			}
		}
		return singleton;
	}

	private DatagramSocket socket = null;
	private String addr = "///";

	/**
	 * Creates the shared socket on first use with a five-second receive timeout; it returns false
	 * only when the socket cannot be created, and send then reports code 5.
	 */
	private boolean openSocket() {
		boolean result = true;
		if (socket == null) {
			synchronized (EcoSocket.class) {
				if (socket == null) {
					try {
						socket = new DatagramSocket();
						socket.setSoTimeout(5000); // 5 Seconds Timeout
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
		// Clearing the field lets the next openSocket create a fresh socket.
		socket = null;
		Logger.d(TAG, "closeSocket closed!");
	}

	/**
	 * Blocks its thread, so it runs on the AsyncTask worker. Codes: 0 success, 1 host not
	 * resolved, 2 send failed, 3 TR wait interrupted, 4 no reply within the timeout or read
	 * failed, 5 socket not opened.
	 */
	public Result send(String str, String tag) {
		// --------Connect----------- //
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
		DatagramPacket dPacket = new DatagramPacket(str.getBytes(), str_len, deviceIP, DEVICE_PORT);
		Result result;
		if (openSocket()) {
			// Holding the class lock over the send and the receive keeps one caller's reply from
			// being read by another caller on the shared socket.
			synchronized (EcoSocket.class) {
				// --------Send Command--------------- //
				try {
					socket.send(dPacket);
				} catch (IOException e) {
					// Closing after a failed send makes the next call start with a new socket.
					closeSocket();
					e.printStackTrace();
					return new Result(2, "Fail to send command!");
				}
				// --------Receive Feedback------------ //
				if (tag.equals(TAG_SEND_TR)) {
					try {
						Thread.sleep(2000L); // No feedback expected; wait 2 seconds
						result = new Result(0, "");

					} catch (InterruptedException e) {
						e.printStackTrace();
						result = new Result(3, "Fail to send command!");
					}
				} else {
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
			}
		} else {
			result = new Result(5, "Fail to open socket.");
		}
		return result;

	}

	public static void sendAsync(String msg, String tag) {
		// A request made while a task is still in flight is dropped, not queued.
		if (getInstance().isRunning == false) {
			new EcoAsyncTask().execute(msg, tag);
		}
	}

	private static class EcoAsyncTask extends AsyncTask<String, Object, Result> {
		private final static String TAG = "EcoAsyncTask";
		private String tag = null;

		@Override
		protected Result doInBackground(String... params) {
			// Set here and cleared in onPostExecute, so the flag covers the whole exchange.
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
				result = getInstance().fakeSend(msg, tag); // Send false data in
															// order to test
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
			if (result.code == 0) {
				if (this.tag.equals(TAG_SEND_AD)) {
					// The first three characters of an AD reply become the address prefix; the
					// fake reply 000 plus a line break gives 000.
					getInstance().addr = result.data.substring(0, 3);
				}
				if (getInstance().lisener != null) {
					getInstance().lisener.onEcoSocketDidReceiveData(result.data, this.tag);
				}
			} else {
				if (getInstance().lisener != null) {
					getInstance().lisener.onEcoSocketError(result.code, result.data, this.tag);
				}
			}
		}

	}

	/**
	 * Returns canned replies by tag so the code can be tested without a device. For SET_ST, index
	 * 6 of the command is the mode after a three-character prefix and ST=, so 000ST=4 yields 0004.
	 * Each T0 call increments the shared index, so successive replies differ.
	 */
	public Result fakeSend(String msg, String tag) {
		Result result;
		if (tag.equals(TAG_SEND_AD)) {
			result = new Result(0, "000\r\n");
		} else if (tag.equals(TAG_SEND_SN)) {
			result = new Result(0, "00000196089\r\n");
		} else if (tag.equals(TAG_SEND_ST)) {
			result = new Result(0, "0004\r\n");
		} else if (tag.equals(TAG_SET_ST)) {
			result = new Result(0, "000" + msg.substring(6, 7) + "\r\n");
		} else if (tag.equals(TAG_SEND_T0)) {

			index += 1;
			result = new Result(0, "000+0.020,+0.021,+" + index + ".0,+60.8,+0.001,-0.270,+0.272,-0.270,+0.310\r\n");

		} else {
			if (tag.equals(TAG_SEND_TR)) {
				result = new Result(0, "");
			} else {
				result = new Result(-1, "");
			}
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
	
	private static int index = 6;
}
