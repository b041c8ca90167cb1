/*
 * Turns Firebase data messages into system notifications, incoming-call screens, local database
 * rows and events for the React layer. onMessageReceived parses the message into the obj field,
 * updates the launcher badge from the payload's extra JSON, then switches on the numeric "type"
 * string inside the nested "data" object. Most types show a notification only when
 * getNotiSysConfig allows it and then broadcast refresh events through OHReactHelper to
 * OHReactToNativeModule._reactContext. Call types go through displayVideoCallNotification, which
 * asks a socket.io server before showing anything and uses the static roomCancelArray, the wake
 * lock fields and CallNotificationService. The helpers that touch SQLite each reopen DoctorOH.db
 * into the shared db field and close it again.
 */
package com.valvavio.DoctorOHApp.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.UiThreadUtil;
import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valvavio.DoctorOHApp.MainActivity;
import com.valvavio.DoctorOHApp.R;
import com.valvavio.DoctorOHApp.incomingcall.CallNotificationService;
import com.valvavio.DoctorOHApp.incomingcall.IncomingcallActivity;
import com.valvavio.DoctorOHApp.react.OHReactHelper;
import com.valvavio.DoctorOHApp.react.OHReactToNativeModule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class OHFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "OHFirebaseMessagingService";
    /**
     * Static, so it is shared by every instance and by any class that can see it.
     * showScreenActivity skips launching the call screen when the room ID is in this list, and
     * clears the list whenever it does launch. This class only reads and clears the list.
     */
    public static List<String> roomCancelArray = new ArrayList<String>();

    public static boolean appOpened = false;
    /**
     * Holds the payload of the message currently being handled and is replaced on every message.
     * Methods that need the payload are passed it as a parameter, so later code works from that
     * argument rather than from this field.
     */
    private JSONObject obj = new JSONObject();
    /**
     * Reassigned by every helper that opens DoctorOH.db. Because of that, the catch in
     * onMessageReceived closes whichever handle was opened last.
     */
    SQLiteDatabase db;
    /**
     * Set only inside the acknowledgement callback of displayVideoCallNotification.
     * acquireWakeLock then uses the lock stored here.
     */
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;

    /**
     * Runs before any message is delivered to this instance. On API 26 and later that guarantees
     * the "DROH" and "VOIP_CHANNEL" channels exist before a notification is posted to them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        createChannel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only data messages are handled. A message whose data map is empty does nothing. A payload
     * that lacks "data" or "data.type" throws into the outer catch, which only logs it.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("JSON Noti remoteMessage", remoteMessage.toString());

        if (remoteMessage.getData() != null && !remoteMessage.getData().isEmpty()) {
            // Map.toString gives text like {data={...}, ...}. org.json's lenient parser accepts
            // '=' between a key and its value. A "data" value that is itself JSON object text
            // therefore becomes a nested JSONObject, which is what the casts below expect.
            String jsonData = remoteMessage.getData().toString();
            try {
                // obj is a field, so if this parse fails it is emptied: the lookups below then
                // throw into the outer catch instead of reusing the previous message's payload.
                obj = new JSONObject(jsonData);

            } catch (JSONException e) {
                obj = new JSONObject();
                e.printStackTrace();
            }
            try {
                // The badge has its own try, so a missing or non-numeric badge only logs and
                // dispatch still runs. For example, extra {"badge":"5"} gives parseInt("5") = 5,
                // and the launcher badge shows 5.
                try {
                    String extra = ((JSONObject) obj.get("data")).get("extra").toString();
                    JSONObject extraJson = new JSONObject(extra);
                    int badge = Integer.parseInt(extraJson.get("badge").toString());
                    setBadge(getApplicationContext(), badge);
                } catch (Exception e) {
                    Log.d("Badge Exception", e.getMessage());
                }

                //Process Notification
                String jsontype = ((JSONObject) obj.get("data")).get("type").toString();
                // Types not listed reach default and do nothing beyond the log line. Type "2" is
                // the only case that can show an incoming-call screen, and it is not gated by the
                // NotiSys setting. Type "15" only broadcasts and never posts a notification.
                switch (jsontype) {
                    case "2":
                        displayVideoCallNotification(this, obj, 2);
                        break;
                    // Cancelling a call works in this order. The stored call payload is cleared
                    // and a local broadcast reaches in-process receivers. The React layer is
                    // refreshed and told of the cancel. Finally the call foreground service is
                    // stopped and the system dialogs are closed.
                    case "3":
                        OHReactHelper.setCurrentCallPayload(this, "");
                        Intent intent = new Intent("cancel_incoming_call");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        sendBroadcastUpdateNoti();
                        sendBroadcastIncomingCancel(obj);
                        stopIncomingCall();
                        break;
                    // Chat messages refresh only the chat badges and chat heads, not the general
                    // notification list.
                    case "4":
                        if (getNotiSysConfig()) {
                            showNotification(this, obj, 1);
                        }
                        sendBroadcastUpdateChat();
                        break;
                    case "15":
                        sendBroadcastLogout();
                        break;
                    // Uses the foreground call-style notification instead of the ordinary one, but
                    // still refreshes the notification list.
                    case "34":
                        if (getNotiSysConfig()) {
                            showNotificationVideoCall(this, obj, 2);
                        }
                        sendBroadcastUpdateNoti();
                        break;
                    case "38":
                        if (getNotiSysConfig()) {
                            showNotification(this, obj, 1);
                        }
                        sendBroadcastUpdateNoti();
                        // Hands the extra payload to React so it can create an appointment
                        // reminder.
                        setNotiLocalApptHospital(obj);
                        break;
                    case "301":
                        if (getNotiSysConfig()) {
                            showNotification(this, obj, 1);
                        }
                        sendBroadcastUpdateNoti();
                        setUpdateHealthTrackingBadge();
                        break;

                    //Normal Notification
                    case "300":
                    case "201":
                    case "200":
                    case "41":
                    case "40":
                    case "39":
                    case "37":
                    case "36":
                    case "35":
                    case "33":
                    case "32":
                    case "31":
                    case "30":
                    case "27":
                    case "26":
                    case "25":
                    case "24":
                    case "23":
                    case "22":
                    case "21":
                    case "20":
                    case "17":
                    case "14":
                    case "16":
                    case "13":
                    case "11":
                    case "10":
                    case "8":
                    case "7":
                    case "6":
                    case "5":
                    case "1":
                        if (getNotiSysConfig()) {
                            showNotification(this, obj, 1);
                        }
                        sendBroadcastUpdateNoti();
                        break;
                    case "29":
                        if (getNotiSysConfig()) {
                            showNotification(this, obj, 1);
                        }
                        sendBroadcastUpdateNoti();
                        // Passes the whole "data" object, as JSON text, to React as an
                        // onClickNotification event, as if the user had tapped it.
                        sendBroadcastRating(((JSONObject) obj.get("data")).toString());
                        break;
                    case "400":
                        if (getNotiSysConfig()) {
                            showNotification(this, obj, 1);
                        }
                        sendBroadcastUpdateNoti();
                        // Forwards the extra payload to React under the processTakeBlood event.
                        processTakeBlood(obj);
                        break;
                    case "1001":
                    case "1002":
                    case "1003":
                    case "1004":
                    case "1005":
                    case "1006":
                    case "1007":
                    case "700":
                    case "701":
                    case "702":
                    case "703":
                    case "704":
                    case "705":
                        if (getNotiSysConfig()) {
                            showNotification(this, obj, 1);
                        }
                        sendBroadcastUpdateNoti();
                        break;
                    case "100":
                    case "101":
                    case "102":
                    case "103":
                    case "104":
                    case "110":
                        if (getNotiSysConfig()) {
                            showNotification(this, obj, 1);
                        }
                        sendBroadcastUpdateNoti();
                        break;
                    case "600":
                    case "601":
                    case "602":
                    case "603":
                        if (getNotiSysConfig()) {
                            showNotification(this, obj, 1);
                        }
                        sendBroadcastUpdateNoti();
                        // Wallet types also make React reload wallet data after the general
                        // refresh.
                        sendBroadcastUpdateWallet();
                        break;

                    default: break;
                }

                Log.d("JSON Noti", obj.toString());

            } catch (Throwable t) {
                if (db != null) {
                    db.close();
                }
                Log.e("JSON Noti", "Could not parse malformed JSON: \"" + jsonData + "\"");
            }
        }

    }

    /**
     * Appends one row to the Notification table. The id comes from System.nanoTime and the time
     * from System.currentTimeMillis, both as text, and isreaded and isseen start at "0". Any
     * missing field in "data" throws before the database is opened, and the catch closes the
     * handle if it was opened.
     */
    public void setDbNotification(JSONObject obj) {
        try {
            String _id = Long.toString(System.nanoTime());
            String _title = ((JSONObject) obj.get("data")).get("title").toString();
            String _body = ((JSONObject) obj.get("data")).get("body").toString();
            String _type = ((JSONObject) obj.get("data")).get("type").toString();
            String _extra = ((JSONObject) obj.get("data")).get("extra").toString();
            String _time = String.valueOf(System.currentTimeMillis());
            _extra = _extra.replaceAll("\\'", "'");
            // Double quotes inside the stored extra become single quotes. For example {"a":"b"} is
            // stored as {'a':'b'}.
            _extra = _extra.replaceAll("\"", "'");
            db = openOrCreateDatabase("DoctorOH.db", MODE_PRIVATE, null);
            // Create Table IF NOT EXISTS
            String sql_table = "CREATE TABLE IF NOT EXISTS Notification" + "(" + "id VARCHAR, " + "title VARCHAR, " + "body VARCHAR, " + "type VARCHAR, " + "extra VARCHAR, " + "time VARCHAR, " + "isreaded VARCHAR, " + "isseen VARCHAR" + ");";
            db.execSQL(sql_table);

            //Query COLUMNS in table
            Cursor query = db.rawQuery("SELECT * FROM Notification",
                    null);
            // getColumnIndex returns -1 when the column is absent. A Notification table that
            // exists without isseen gets the column added with default 0, so the eight-value
            // insert below matches its column count.
            int isseenIndex = query.getColumnIndex("isseen");
            //Add isseen column if missing
            if (isseenIndex == -1) {
                String sql = "ALTER TABLE Notification ADD COLUMN isseen VARCHAR DEFAULT 0";
                db.execSQL(sql);
            }

            // Insert data to table in local db
            db.execSQL("INSERT INTO Notification VALUES(?,?,?,?,?,?,?,?);",
                    new Object[]{_id, _title, _body, _type, _extra, _time, "0", "0"});
            db.close();
        } catch (Exception ex) {
            if (db != null) {
                db.close();
            }
            ex.printStackTrace();
        }
    }

    /**
     * Any failure, such as a missing "extra", is only printed, so the caller's switch case always
     * finishes.
     */
    public void setNotiLocalApptHospital(JSONObject obj) {

        try {
            final String extra = ((JSONObject) obj.get("data")).get("extra").toString();
            OHReactHelper.broadcastData(OHReactToNativeModule._reactContext,"createReminder", extra);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void processTakeBlood(JSONObject obj) {

        try {
            final String extra = ((JSONObject) obj.get("data")).get("extra").toString();
            OHReactHelper.broadcastData(OHReactToNativeModule._reactContext,"processTakeBlood", extra);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The timeout is 60 * 1000 = 60000 ms, so the lock releases itself after one minute even if
     * nothing releases it. A null lock or a failing acquire is only logged.
     */
    private void acquireWakeLock() {
        try {
            mWakeLock.acquire(60 * 1000L);
        } catch (Exception ex) {
            Log.e("mWakeLockError", ex.getMessage());
        }
    }

    //Update badge for Health tracking
    public void setUpdateHealthTrackingBadge() {
        OHReactHelper.broadcastData(OHReactToNativeModule._reactContext,"updateHealthTrackingBadge","");
    }

    /**
     * Saves one chat message to the Messages table. Every key read from extra is required:
     * userTo's four fields, userFrom's fields, roomId, id, createdAt and image. A missing key
     * throws, and nothing is stored.
     */
    public void setDbChat(JSONObject obj) {
        try {
            String extra = ((JSONObject) obj.get("data")).get("extra").toString();
            String msg = ((JSONObject) obj.get("data")).get("body").toString();
            String typeMesPic = "";
            if (((JSONObject) obj.get("data")).get("type") != null) {
                typeMesPic = ((JSONObject) obj.get("data")).get("type").toString();
            }
            extra = ((JSONObject) obj.get("data")).get("extra").toString();
            JSONObject extraJson = new JSONObject(extra);

            JSONObject userTo = (JSONObject) extraJson.get("userTo");
            JSONObject userFrom = (JSONObject) extraJson.get("userFrom");

            String roomId = extraJson.get("roomId").toString();
            String mesID = extraJson.get("id").toString();
            String createDate = extraJson.get("createdAt").toString();
            // The recipient fields are required even though they are not stored
            userTo.get("username").toString();
            userTo.get("first_name").toString();
            userTo.get("last_name").toString();
            userTo.get("avatar").toString();
            String fromID = userFrom.get("username").toString();
            String fromFirstName = userFrom.get("first_name").toString();
            String fromLastName = userFrom.get("last_name").toString();
            String fromFullName = fromFirstName + " " + fromLastName;
            String fromAvatar = userFrom.get("avatar").toString();
            String images = extraJson.get("image").toString();
            // type stays "" when extra has no "type" key, because get throws and the empty catch
            // swallows it.
            String type = "";
            try {
                if (extraJson.get("type") != null) {
                    type = extraJson.get("type").toString();
                } else {
                    type = "'";
                }
            } catch (Exception ex) {

            }
            // The pattern treats Z as a literal, so the time zone comes from the GMT calendar set
            // on the formatter. A createdAt value in this pattern is read as UTC and stored as
            // epoch milliseconds text.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Etc/GMT"));
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            fmt.setCalendar(calendar);

            calendar.setTime(fmt.parse(createDate));
            Date dateResult = calendar.getTime();

            db = openOrCreateDatabase("DoctorOH.db", MODE_PRIVATE, null);
            // Create Table IF NOT EXISTS
            String sql_table = "CREATE TABLE IF NOT EXISTS Messages (roomid text, id text, text text, createat text, userid text, username text, useravatar text, userfromid text, userfromname text, userfromavatar text, image text, isreaded text, type text)";
            db.execSQL(sql_table);

            // Long.parseLong turns a non-numeric roomId into an exception, so no row is stored,
            // and it normalises leading zeros: "007" is stored as "7". The sender's id, full name
            // and avatar fill both the user columns and the userfrom columns.
            db.execSQL("INSERT INTO Messages VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?);",
                    new Object[]{String.valueOf(Long.parseLong(roomId)), mesID, msg, String.valueOf(dateResult.getTime()), fromID, fromFullName, fromAvatar, fromID, fromFullName, fromAvatar, images, "0", type});
            db.close();
        } catch (Exception e) {
            if (db != null) {
                db.close();
            }
            e.printStackTrace();
        }
    }

    /**
     * Reads the NotiInfo switch from the Params table. No row means true. With several rows the
     * last one wins. A value that parses as true (case-insensitive, so "TRUE" counts) or an empty
     * string gives true, and "false" gives false. Any exception, for example no Params table, also
     * gives true.
     */
    public Boolean getNotiInfoConfig() {
        Boolean notiInfoConfig = false;
        try {
            db = openOrCreateDatabase("DoctorOH.db",MODE_PRIVATE,null);
            Cursor _params = db.rawQuery("SELECT value FROM Params WHERE key = 'NotiInfo'", null);
            _params.moveToFirst();
            if (_params.getCount() == 0) {
                notiInfoConfig = true;
            } else {
                while (!_params.isAfterLast()) {
                    notiInfoConfig = Boolean.parseBoolean(_params.getString(_params.getColumnIndex("value"))) || _params.getString(_params.getColumnIndex("value")).equals("");
                    _params.moveToNext();
                }
            }
            _params.close();
            db.close();

        } catch (Exception ex) {
            notiInfoConfig = true;
            ex.printStackTrace();
        }
        return notiInfoConfig;
    }

    /**
     * Works the same way as getNotiInfoConfig but reads the NotiSys key, and this one decides
     * whether onMessageReceived posts a notification. A NULL value fails parseBoolean and then
     * throws in the equals check, so the catch also returns true.
     */
    public Boolean getNotiSysConfig() {
        Boolean notiSysConfig = false;
        try {
            db = openOrCreateDatabase("DoctorOH.db",MODE_PRIVATE,null);
            Cursor _params = db.rawQuery("SELECT value FROM Params WHERE key = 'NotiSys'", null);
            _params.moveToFirst();
            if (_params.getCount() == 0) {
                notiSysConfig = true;
            } else {
                while (!_params.isAfterLast()) {
                    notiSysConfig = Boolean.parseBoolean(_params.getString(_params.getColumnIndex("value"))) || _params.getString(_params.getColumnIndex("value")).equals("");
                    _params.moveToNext();
                }
            }
            _params.close();
            db.close();

        } catch (Exception ex) {
            notiSysConfig = true;
            ex.printStackTrace();
        }
        return notiSysConfig;
    }

    //Start the incoming call screen in React
    public static void sendBroadcastIncoming(JSONObject obj) {
        try {
            OHReactHelper.startReact(OHReactToNativeModule._reactContext, "startActivity", "OHIncomingCall",
                    ((JSONObject) obj.get("data")).toString(), null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Send Broadcast cancel call
    public static void sendBroadcastIncomingCancel(JSONObject obj) {
        try {
            OHReactHelper.broadcastData(OHReactToNativeModule._reactContext,"updateNotiCancel", "updateNotiCancel");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Send Broadcast Update noti
    public static void sendBroadcastUpdateNoti() {
        try {
            OHReactHelper.broadcastData(OHReactToNativeModule._reactContext,"updateNotiHome","getdata");
            OHReactHelper.broadcastData(OHReactToNativeModule._reactContext,"updateNoti","getdata");
            OHReactHelper.broadcastData(OHReactToNativeModule._reactContext,"updateBalance","{}");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Send Broadcast Update wallet noti
    public static void sendBroadcastUpdateWallet() {
        try {
            OHReactHelper.broadcastData(OHReactToNativeModule._reactContext,"reloadWalletData","{ fromNoti: true }");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //broadcastRating
    public static void sendBroadcastRating(final String dataObj) {
        try {
            OHReactHelper.broadcastData(OHReactToNativeModule._reactContext,"onClickNotification",dataObj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Send Broadcast cancel payment
    public static void sendBroadcastCancelPayment() {
        try {
            OHReactHelper.broadcastData(OHReactToNativeModule._reactContext,"cancelPayment", "cancelPayment");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Send Broadcast update Chat
    public static void sendBroadcastUpdateChat() {
        try {
            OHReactHelper.broadcastData(OHReactToNativeModule._reactContext, "updateBadeMess", "getdata");
            OHReactHelper.broadcastData(OHReactToNativeModule._reactContext, "updateBadeMessMain", "getdata");
            OHReactHelper.broadcastData(OHReactToNativeModule._reactContext, "updateBadeMessChatHeads", "getdata");
            OHReactHelper.broadcastData(OHReactToNativeModule._reactContext, "showChatHeads","{\"showContent\": false}");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Launches the native incoming-call screen unless the payload's roomID is in roomCancelArray.
     * When it launches, it first clears that list and starts vibration. FLAG_ACTIVITY_NEW_TASK
     * lets the activity be started from a service context, and the full payload travels as
     * OH_INCOMING_CALL_EXTRA.
     */
    public void showScreenActivity(Context context,JSONObject obj) {
        JSONObject extraJson = null;
        try {
            extraJson = new JSONObject(((JSONObject) obj.get("data")).get("extra").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String roomId = extraJson.optString("roomID");
        if (roomCancelArray.indexOf(roomId) == -1) {
            roomCancelArray.clear();
            OHReactHelper.startVibrateContext(getApplicationContext());
            Intent receiverIntent = new Intent(context, IncomingcallActivity.class);
            receiverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            receiverIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            receiverIntent.putExtra("action", "");
            receiverIntent.putExtra(IncomingcallActivity.OH_INCOMING_CALL_EXTRA, obj.toString());
            context.startActivity(receiverIntent);

        }
    }

    //Send Broadcast logout
    public static void sendBroadcastLogout() {
        try {
            OHReactHelper.broadcastData(OHReactToNativeModule._reactContext,"updateLogout", "getdata");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing below API 26. Calling it again is harmless because creating an existing channel
     * ID only updates its name and description. For the same reason, changes to the sound settings
     * here do not reach devices where "DROH" already exists.
     */
    public void createChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationChannel notificationChannel = new NotificationChannel("DROH", "Calls", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Call Notifications");
            notificationChannel.setSound(soundUri, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setLegacyStreamType(AudioManager.STREAM_RING).setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).build());

            NotificationManager manager = Objects.requireNonNull(getApplicationContext().getSystemService(NotificationManager.class));
            manager.createNotificationChannel(notificationChannel);
            // The channel of showNotificationVideoCall's foreground notification
            manager.createNotificationChannel(new NotificationChannel("VOIP_CHANNEL", "Calls", NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /**
     * Builds an incoming-call notification on "DROH" with Receive and Cancel actions and makes
     * this service foreground with id 1. The two PendingIntents use different request codes and
     * actions, so FLAG_UPDATE_CURRENT does not merge them. Failures are only printed.
     */
    public void showNotificationVideoCall2(Context context, JSONObject obj, int notificationID) {
        try {
            Intent notificationIntent = new Intent(context, IncomingcallActivity.class);
            notificationIntent.putExtra("ConstantApp.CALL_RESPONSE_ACTION_KEY", "ConstantApp.CALL_RECEIVE_ACTION");
            notificationIntent.putExtra("ConstantApp.FCM_DATA_KEY", obj.toString());
            notificationIntent.setAction("RECEIVE_CALL");

            Intent cancelIntent = new Intent(context, IncomingcallActivity.class);
            cancelIntent.putExtra("ConstantApp.CALL_RESPONSE_ACTION_KEY", "ConstantApp.CALL_CANCEL_ACTION");
            cancelIntent.putExtra("ConstantApp.FCM_DATA_KEY", obj.toString());
            cancelIntent.setAction("CANCEL_CALL");

            PendingIntent startIntent = PendingIntent.getBroadcast(context, 1200, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent dismissIntent = PendingIntent.getBroadcast(context, 1201, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            createChannel();

            NotificationCompat.Builder notificationBuilder = null;
            if (obj != null) {

                notificationBuilder = new NotificationCompat.Builder(context, "DROH").setContentText("DQV").setContentTitle("Incoming Voice Call").setSmallIcon(R.drawable.ic_oh).setPriority(NotificationCompat.PRIORITY_HIGH).setCategory(NotificationCompat.CATEGORY_CALL).addAction(R.drawable.ic_oh, "Receive Call", startIntent).addAction(R.drawable.ic_oh, "Cancel call", dismissIntent).setAutoCancel(true).setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.dont_call_me_again)).setFullScreenIntent(startIntent, true);

            }

            Notification incomingCallNotification = null;

            if (notificationBuilder != null) {
                incomingCallNotification = notificationBuilder.build();
            }
            startForeground(1, incomingCallNotification);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Before showing a call, it emits "request-displayed" with the room ID over socket.io and
     * waits for the acknowledgement, which arrives on the socket's thread. Only when the first
     * value is "true" does it continue: a foreground app gets the call screen directly, otherwise
     * the screen is woken and a UI-thread step follows. If no acknowledgement arrives, nothing is
     * shown.
     */
    private void displayVideoCallNotification(Context context, JSONObject obj, int notificationID) {
        try {
            JSONObject extraJson = new JSONObject(((JSONObject) obj.get("data")).get("extra").toString());
            String roomId = extraJson.optString("roomID");
            final String server = "http://media.example:3001";
            Socket socket = IO.socket(server);
            socket.connect();
            JSONObject data = new JSONObject();
            data.put("room", roomId);
            socket.emit("request-displayed", data, new Ack() {
                @Override
                public void call(Object... res) {
                    socket.disconnect();
                    if ("true".equals(res[0].toString())) {
                        if (OHReactHelper.isAppOnForeground(context)) {
                            showScreenActivity(context,obj);
                        } else {
                            IncomingcallActivity.flagDestroy = false;
                            sendBroadcastUpdateNoti();
                            mPowerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
                            // SCREEN_DIM_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on
                            // for the incoming call, for a minute at most, as the field is
                            // replaced on each call.
                            mWakeLock = mPowerManager.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "services:call");
                            acquireWakeLock();
                            // new Handler() binds to the current thread's Looper, which the main
                            // thread has, so the delayed launch below must run inside this
                            // UI-thread Runnable.
                            UiThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // From API 28 the call is handed to CallNotificationService as
                                    // a foreground service carrying the payload. Older versions
                                    // open the call screen directly after a 100 ms delay.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        Intent serviceIntent = new Intent(getApplicationContext(), CallNotificationService.class);
                                        serviceIntent.putExtra(IncomingcallActivity.OH_INCOMING_CALL_EXTRA, obj.toString());
                                        ContextCompat.startForegroundService(getApplicationContext(), serviceIntent);
                                    } else {
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                showScreenActivity(context,obj);
                                            }
                                        }, 100);

                                    }

                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops the call foreground service. ACTION_CLOSE_SYSTEM_DIALOGS then collapses the
     * notification shade and other system dialogs.
     */
    private void stopIncomingCall() {
        getApplicationContext().stopService(new Intent(getApplicationContext(), CallNotificationService.class));
        Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        getApplicationContext().sendBroadcast(closeDialog);
    }

    /**
     * Makes this service foreground with notification id 124 on VOIP_CHANNEL. Its full-screen
     * intent opens IncomingcallActivity, and vibration then starts. The obj and notificationID
     * arguments are not read, so the title and text are fixed.
     */
    public void showNotificationVideoCall(Context context, final JSONObject obj, int notificationID) {

        Intent intent = new Intent(context, IncomingcallActivity.class);
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context, "VOIP_CHANNEL").setSmallIcon(R.drawable.ic_oh).setContentTitle("Incoming call").setContentText("(919) 555-1234").setPriority(NotificationCompat.PRIORITY_HIGH).setCategory(NotificationCompat.CATEGORY_CALL).setFullScreenIntent(pendingIntent, true).build();
        startForeground(124, notification);

        OHReactHelper.startVibrateContext(context);
        Log.i("incomingCall", "incomingCallNotification");

    }

    /**
     * A title or body that is missing or not a string is caught, and the affected text stays
     * empty. Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
     * extras, so tapping an older notification opens MainActivity with the latest ohData. Posting
     * with the same notificationID replaces the shown notification; callers here pass 1.
     */
    public static void showNotification(Context context, JSONObject obj, int notificationID) {
        CharSequence contentTitle = "";
        CharSequence contentTxt = "";

        try {
            contentTitle = (CharSequence) ((JSONObject) obj.get("data")).get("title");
            contentTxt = (CharSequence) ((JSONObject) obj.get("data")).get("body");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // create intent for opening a new Activity
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ohData", obj.toString());
        intent.putExtra("notificationID", String.valueOf(notificationID));

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // A notificationID of 1 gives channel "channel_1" named "name_1", with high
            // importance. On API 26 and later the notification stays after a tap because
            // auto-cancel is false.
            String channelId = "channel_" + notificationID;
            String channelName = "name_" + notificationID;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            // Configure the notification channel.
            channel.setDescription(channelName);
            manager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(context, channelId).setSmallIcon(R.drawable.ic_oh_noti).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_oh)).setContentTitle(contentTitle).setContentText(contentTxt).setCategory(Notification.CATEGORY_MESSAGE).setAutoCancel(false).setContentIntent(pendingIntent).build();
            manager.notify(notificationID, notification);
        } else {
            // Below API 26 no channel is created. Sound, vibration and priority are set on the
            // notification itself.
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notification = new NotificationCompat.Builder(context).setContentTitle(contentTitle).setContentText(contentTxt).setSmallIcon(R.drawable.ic_oh_noti).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_oh)).setColor(Color.parseColor("#1FC8A9")).setAutoCancel(true).setSound(soundUri).setContentIntent(pendingIntent).setPriority(NotificationCompat.PRIORITY_MAX).setDefaults(Notification.DEFAULT_VIBRATE);

            manager.notify(notificationID, notification.build());
        }

    }

    /**
     * Sets the launcher icon badge through ShortcutBadger; onMessageReceived passes the payload's
     * badge number.
     */
    public static void setBadge(Context context, int count) {
        ShortcutBadger.applyCount(context, count);
    }
}
