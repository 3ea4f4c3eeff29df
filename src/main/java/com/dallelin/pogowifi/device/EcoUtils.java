/*
 * Holds helpers for MD5 hashing, hex encoding, the six-digit device verification code, date
 * formatting, and Android toasts and send intents. makeVerifyCode and Device.add both build on
 * toMd5, which encodes its digest with toHexString.
 */
package com.dallelin.pogowifi.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

/**
 * @file EcoUtils.java
 * @brief 工具类
 */
public class EcoUtils {

	private static final String TAG = "EcoUtils";

	/**
	 * @param 要转化的字符串
	 * @return MD5值 字符串，大写
	 * @see MD5加密函数，32 bits
	 */
	public static String toMd5(String content) {
		return toMd5(content.getBytes());
	}

	/**
	 * @param 要转化的字节
	 * @return MD5值 字符串，大写
	 */
	private static String toMd5(byte[] bytes) {
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(bytes);
			byte[] messageDigest = algorithm.digest();
			String str = toHexString(messageDigest, "");
			return str;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// Returns null when no MD5 provider exists.
			return null;
		}
	}

	/**
	 * @param 要转化的字节
	 * @return 16进制字符串，大写
	 */
	public static String toHexString(byte[] bytes, String separator) {
		StringBuilder hexString = new StringBuilder();
		for (byte b : bytes) {
			// Pads bytes below 0x10 so each byte gives two digits, e.g. 0x0A gives 0A; the
			// separator follows every byte, including the last.
			if ((0xFF & b) < 0x10) {
				hexString.append("0");
			}
			hexString.append(Integer.toHexString(0xFF & b)).append(separator);
		}
		return hexString.toString().toUpperCase();
	}

	/**
	 * SN+MD5+3次方加密
	 */
	public static String makeVerifyCode(String serialNum) {
		// Hashing twice gives 32 uppercase hex characters, whose char codes are cubed and summed;
		// the sum is at most 32 × 70³ = 10,976,000, which fits in an int.
		String code = EcoUtils.toMd5(EcoUtils.toMd5(serialNum));
		int s = 0;
		for (int i = 0; i < code.length(); ++i) {
			s += code.charAt(i) * code.charAt(i) * code.charAt(i);
		}
		Log.i(TAG, "makeVerifyCode");
		// Keeps the last six digits, zero-padded, e.g. s = 10,976,000 gives 976000 and s = 12,345
		// gives 012345.
		return String.format("%06d", s % (1000 * 1000));
	}

	/**
	 * @param time
	 *            秒
	 * @return 转化后的时间: 年-月-日 时:分:秒
	 */
	@SuppressWarnings("deprecation")
	public static String formatDate(long time) {
		// Input is in seconds; the Date getters use the default time zone and are offset by 1900
		// for the year and 1 for the month, and the result ends with a space.
		time *= 1000;
		Date d = new Date(time);
		return String.format("%04d-%02d-%02d %02d:%02d:%02d ", d.getYear() + 1900,
				d.getMonth() + 1, d.getDate(),
				d.getHours(), d.getMinutes(), d.getSeconds());
	}

	/**
	 * 弹出一个吐司
	 * @param str
	 */
	public static void toast(Context context, String str) {
		Toast.makeText(context, str, Toast.LENGTH_LONG).show();
	}

	/**
	 * @param fileName
	 *            将一个文件发送到邮箱
	 */
	public static void sendFile(Context context, String fileName) {
		long time = System.currentTimeMillis() / 1000;
		Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_SUBJECT, "POGO Data from Stevens Water Monitoring System.");
		i.putExtra(Intent.EXTRA_TEXT, "Data send at " + formatDate((int) time));
		i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileName));
		i.setType("text/csv");
		Intent.createChooser(i, "Choose Send Client");
		try {
			context.startActivity(i);
		} catch (Exception e) {
			Toast.makeText(context, "No app can send email", Toast.LENGTH_LONG).show();
		}

	}
}
