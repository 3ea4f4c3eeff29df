/*
 * Sends mail in two ways. The sendEmail family builds one mail intent with file attachments and
 * opens the user's mail app through startActivityForResult, showing a toast when no app handles
 * it. sendErrorAndUploadData builds a MIME message with a text part and the files that exist and
 * sends it by SMTP, and syncUserinfoToMailchimp posts a JSON member record over HTTP. Both network
 * methods report failure by returning false instead of throwing, and they must run off the main
 * thread, where Android forbids network access.
 */
package com.dallelin.pogowifi.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.Toast;

import com.dallelin.pogowifi.AppCahe;
import com.dallelin.pogowifi.PogoWifiApplication;

import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Mail: e-mail intents with files attached (the user's own mail app), and mail sent by SMTP to the
 * data address: the copies of each upload and the files of a failed upload.
 */
public class EmailUtil {

	/** The SMTP server and addresses of the mailed upload copies. */
	public static String SMTP_HOST = "smtp.sensorapp.example";
	/**
	 * These fields are static and not final, so they can be changed at run time, and a change
	 * affects every later send.
	 */
	public static int SMTP_PORT = 25;
	public static String MAIL_FROM = "app@sensorapp.example";
	public static String MAIL_TO = "data@sensorapp.example";

	public static void sendEmail(Activity activity, String to, String subject, String text, String filePath) {
		// Request code -1 starts the mail app without any result coming back to the activity.
		start(activity, mailIntent(to, subject, text, new String[]{filePath}), -1);
	}

	public static void sendEmail(Activity activity, String to, String subject, String text, String filePath,
			int requestCode) {
		start(activity, mailIntent(to, subject, text, new String[]{filePath}), requestCode);
	}

	public static void sendMoreEmail(Activity activity, String to, String subject, String text, String[] filePaths,
			int requestCode) {
		start(activity, mailIntent(to, subject, text, filePaths), requestCode);
	}

	public static void sendImageMail(Activity activity, String to, String subject, String text,
			ArrayList<String> filePaths, int requestCode) {
		start(activity, mailIntent(to, subject, text, filePaths.toArray(new String[filePaths.size()])), requestCode);
	}

	private static Intent mailIntent(String to, String subject, String text, String[] filePaths) {
		// Exactly one path gives ACTION_SEND with a single stream; no paths or several give
		// ACTION_SEND_MULTIPLE with a list, which is empty when there are none.
		Intent intent = new Intent(filePaths.length != 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
		// The message/rfc822 type narrows the chooser to apps that handle mail.
		intent.setType("message/rfc822");
		// EXTRA_EMAIL takes an array of addresses, hence the one-element array.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (filePaths.length != 1) {
			ArrayList<Uri> uris = new ArrayList<Uri>();
			for (String path : filePaths) {
				uris.add(Uri.fromFile(new File(path)));
			}
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		} else {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePaths[0])));
		}
		return intent;
	}

	private static void start(Activity activity, Intent intent, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "No app can send email", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Mails the files (the copies of an upload) to MAIL_TO by SMTP. Runs on the calling thread.
	 */
	public static boolean sendSMTPEmail(Context context, String[] filePaths) {
		return sendErrorAndUploadData(context, PogoWifiApplication.Email_title, filePaths);
	}

	/**
	 * Mails the files with the subject to MAIL_TO by SMTP; missing files are left out. Runs on the
	 * calling thread and returns whether the mail went out.
	 */
	public static boolean sendErrorAndUploadData(Context context, String subject, String[] filePaths) {
		Properties props = new Properties();
		props.put("mail.smtp.host", SMTP_HOST);
		props.put("mail.smtp.port", String.valueOf(SMTP_PORT));
		try {
			MimeMessage message = new MimeMessage(Session.getInstance(props));
			message.setFrom(new InternetAddress(MAIL_FROM));
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(MAIL_TO));
			message.setSubject(subject);
			MimeMultipart multipart = new MimeMultipart();
			MimeBodyPart textPart = new MimeBodyPart();
			// The body gives the signed-in user's e-mail from AppCahe.getLoginInfo; any exception
			// here or while sending is caught below and gives false.
			textPart.setText("User: " + AppCahe.getLoginInfo(context).getUser_email());
			multipart.addBodyPart(textPart);
			for (int i = 0; filePaths != null && i < filePaths.length; i++) {
				// Null or missing paths are skipped, so the mail still goes out with only the text
				// part.
				if (filePaths[i] != null && new File(filePaths[i]).exists()) {
					MimeBodyPart filePart = new MimeBodyPart();
					filePart.attachFile(filePaths[i]);
					multipart.addBodyPart(filePart);
				}
			}
			message.setContent(multipart);
			// Transport.send connects, sends and closes in one blocking call.
			Transport.send(message);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Subscribes the user to the mailing list (Constants.MailChimpListId). The list service's
	 * address is the system property pogo.mailchimp.url, by default the API's own, whose data
	 * centre is the key's part after the last "-". Runs on the calling thread.
	 */
	public static boolean syncUserinfoToMailchimp(String username, String email) {
		String key = Constants.MailChimpApiKey;
		// Takes the text after the last -; for a key with no -, lastIndexOf gives -1 and
		// substring(0) is then the whole key.
		String dc = key.substring(key.lastIndexOf('-') + 1);
		try {
			// Setting the pogo.mailchimp.url property replaces only the host part; the list path
			// is always appended to it.
			URL url = new URL(System.getProperty("pogo.mailchimp.url", "https://" + dc + ".api.mailchimp.com") + "/3.0/lists/" + Constants.MailChimpListId + "/members");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Authorization",
					"Basic " + Base64.encodeToString(("user:" + key).getBytes("UTF-8"), Base64.NO_WRAP));
			JSONObject body = new JSONObject();
			body.put("email_address", email);
			body.put("status", "subscribed");
			body.put("merge_fields", new JSONObject().put("FNAME", username));
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// getResponseCode waits for the reply; only 200 counts as success, so any other
			// status, including other 2xx codes, returns false.
			int code = conn.getResponseCode();
			conn.disconnect();
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
