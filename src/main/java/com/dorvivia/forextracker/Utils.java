package com.dorvivia.forextracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: alert dialogs, time text, random keys and push notifications.
 */
public class Utils {

    /**
     * Setting that names the push-notification send endpoint (FCM legacy HTTP). The default is
     * the replacement server on this machine (stubs/com/google/firebase/messaging/FcmSendServer).
     */
    public static final String FCM_SEND_URL = "fcm.send.url";
    private static final String DEFAULT_FCM_SEND_URL = "http://localhost:8089/fcm/send";
    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void notifailure(String title, String message, Context context, boolean closeActivity) {
        alert(SweetAlertDialog.ERROR_TYPE, title, message, context, closeActivity);
    }

    public static void notiwarning(String title, String message, Context context, boolean closeActivity) {
        alert(SweetAlertDialog.WARNING_TYPE, title, message, context, closeActivity);
    }

    /**
     * With closeActivity true, confirming the dialog also finishes the calling activity.
     */
    private static void alert(int type, String title, String message, final Context context, final boolean closeActivity) {
        new SweetAlertDialog(context, type)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        if (closeActivity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .show();
    }

    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    public static String getCurrentTimeInString() {
        return convertMilisecondTimeToDate(getCurrentTimeInLong());
    }

    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
        }
        return sb.toString();
    }

    /**
     * Date and time in the device's time zone, e.g. "17 Dec 2026, 02:15 PM".
     */
    public static String convertMilisecondTimeToDate(long millis) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(new Date(millis));
    }

    /**
     * Date only in the device's time zone, e.g. "17 Dec 2026".
     */
    public static String convertMilisecondTimeToDate1(long millis) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(millis));
    }

    /**
     * POSTs {"to": token, "notification": {"title", "body"}} off the main thread. The assignment
     * is already saved when this is called, so a failure is only logged.
     */
    public static void sendNotification(Context context, final String title, final String body, final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject notification = new JSONObject();
                    notification.put("title", title);
                    notification.put("body", body);
                    JSONObject message = new JSONObject();
                    message.put("to", token);
                    message.put("notification", notification);

                    HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(FCM_SEND_URL, DEFAULT_FCM_SEND_URL)).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = connection.getOutputStream();
                    out.write(message.toString().getBytes("UTF-8"));
                    out.close();
                    Log.d("Utils", "Notification sent: HTTP " + connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e("Utils", "Notification not sent", e);
                }
            }
        }).start();
    }
}
