/*
 * Runs on the watch and handles traffic from the paired phone through the Wearable API. Messages
 * on one path carry a JSON object whose "type" field picks the action: store an incoming SMS and
 * alert the user, update a sent message's status, refresh recent-call data, show an error toast,
 * or save the vibration setting. Results reach the screens through the shared static models below,
 * plus broadcasts that tell the open activity to redraw; static flags on each activity decide
 * which screen is updated. A channel on a database path replaces the local database file with one
 * streamed from the phone, and gIsSynchronizingData is true from channel open until the input
 * closes or the transfer fails.
 */
package net.brasatia.touchone.touchonemessaging;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.brasatia.touchone.touchonemessaging.SupportClasses.NotificationIdGenerator;
import net.brasatia.touchone.touchonemessaging.SupportClasses.WearSmsConstants;
import net.brasatia.touchone.touchonemessaging.WearDbHelpers.LocalCommunicator;
import net.brasatia.touchone.touchonemessaging.WearDbHelpers.WearDbAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receive and do actions for the message from the mobile
 */

public class SmsListenerService extends WearableListenerService {
    //Đối tượng phục vụ viêc Popup Notification
    public static final ArrayList<ChatListData> gNotificationLists = new ArrayList<>();
    /**
     * Model of the chat screen; an incoming message is appended here only when its conversation
     * guid matches this one while the chat screen is open.
     */
    public static final ChatListData gChatListData = new ChatListData();
    public static final ConversationData gConversationData = new ConversationData();
    public static final ContactPageData gContactPageData = new ContactPageData();
    /**
     * Set in onChannelOpened, cleared in onInputClosed or when the file transfer fails.
     */
    public static boolean gIsSynchronizingData = false;
    private Vibrator mVibrator;
    private SharedPreferences preferences;
    private WearDbAdapter mWearDbAdapter;
    /**
     * Built in onCreate but connected only in onChannelOpened, where it is needed for receiveFile
     * and channel.close.
     */
    public GoogleApiClient tempGoogleApiClient;
    /**
     * Toasts are posted through this handler so they are shown on the handler's thread instead of
     * the listener callback thread.
     */
    private Handler mHandler = new Handler();


    @Override
    public void onCreate() {
        super.onCreate();
        mWearDbAdapter = new WearDbAdapter(this);
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        tempGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addApi(Wearable.API)
                .build();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tempGoogleApiClient.disconnect();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        // Messages on any other path are ignored.
        if (messageEvent.getPath().equals("/communication_wearable_mobile")) {
            String jsonString;
            try {
                // Payload is decoded as UTF-8, falling back to the platform default charset only
                // if UTF-8 is reported unsupported.
                jsonString = new String(messageEvent.getData(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                jsonString = new String(messageEvent.getData());
            }
            try {
                final JSONObject jsonObject = new JSONObject(jsonString);
                // A missing "type" or any other missing field throws JSONException, which is
                // caught at the end and drops the whole message.
                String type = jsonObject.getString("type");
                if (type.equalsIgnoreCase("ReceiveNewMsg")) {
                    String phoneNumber = jsonObject.getString("phone_number");
                    String msgBody = jsonObject.getString("msg_body");
                    String normalizedNumber = normalizePhoneNumber(phoneNumber);
                    // The conversation is looked up by both the raw and the normalized number, so
                    // "+1 650-555-0100" and "6505550100" can map to the same conversation.
                    String conversationGuid = LocalCommunicator.retrieveConversationGuid(mWearDbAdapter,
                            phoneNumber,
                            normalizedNumber);
                    // A fresh random guid is created for each received message; the same guid is
                    // used for the database row and the chat list item.
                    String msgGuid = UUID.randomUUID().toString();
                    long nowTime = new Date().getTime();
                    LocalCommunicator.updateMsg(mWearDbAdapter, phoneNumber, msgGuid, conversationGuid,
                            msgBody, WearSmsConstants.MSG_TYPE_RECEIVED, nowTime, WearSmsConstants.STATUS_DEFAULT, 1);

                    // A system notification is shown only when none of the app's screens is on
                    // display; otherwise the user only gets a shorter vibration (150 ms instead of
                    // 350 ms).
                    if (!MainActivity.gIsInMainPage && !ChatListActivity.gIsInChatListActivity &&
                            !NewChatActivity.gIsInNewChatActivity && !SearchActivity.gIsInSearchActivity
                            && !ContactNumberSelect.gIsInContactNumberSelect) {
                        preferences = PreferenceManager.getDefaultSharedPreferences(this);
                        // Vibration happens only when the stored value is exactly "ON"; the
                        // SETTINGS branch below is what writes this key.
                        String vibrate = preferences.getString("NOTIFICATION_VIBRATE",WearSmsConstants.VIBRATE_NOTIFICATION);
                        if (vibrate.equals("ON")){
                            mVibrator.vibrate(350);
                        }
                        createNotification(normalizedNumber, msgBody, phoneNumber, conversationGuid);
                    } else {
                        preferences = PreferenceManager.getDefaultSharedPreferences(this);
                        String vibrate = preferences.getString("NOTIFICATION_VIBRATE",WearSmsConstants.VIBRATE_NOTIFICATION);
                        if (vibrate.equals("ON")){
                            mVibrator.vibrate(150);
                        }
                    }

                    // When the open chat is this message's conversation, the item is added in
                    // memory and the unread count is reset, because the user is already looking at
                    // it.
                    if (ChatListActivity.gIsInChatListActivity &&
                            conversationGuid.equalsIgnoreCase(gChatListData.getConversationGuid())) {

                        ChatListItem newMsgItem = new ChatListItem();
                        newMsgItem.setData(nowTime, msgBody, WearSmsConstants.MSG_TYPE_RECEIVED, msgGuid, WearSmsConstants.STATUS_DEFAULT);
                        gChatListData.appendItem(newMsgItem);
                        //Clear sạch số lượng unread của những tin nhắn đã xem đi.
                        LocalCommunicator.resetUnreadCountToZero(mWearDbAdapter, conversationGuid);

                        requestUpdateChatList();

                    } else if (MainActivity.gIsInMainPage) {
                        // The main page reloads the whole conversation list from the database so
                        // the new message and its unread count appear.
                        gConversationData.loadConversations(mWearDbAdapter);
                        requestUpdateConversationList();
                    }
                }
                else if (type.equalsIgnoreCase("SentMsgResponse")) {
                    String messageGuid = jsonObject.getString("msg_guid");
                    int resultStatus = jsonObject.getInt("status");
                    // The returned conversation guid is used as the signal that the message was
                    // found; when it is null nothing else is done.
                    String conversationGuid = LocalCommunicator.updateMsgStatus(mWearDbAdapter, messageGuid, resultStatus);
                    if (conversationGuid != null) {
                        // The pending status timer for this message is stopped before any screen
                        // is refreshed.
                        ChatListActivity.stopMsgStatusListenerTimer(messageGuid);
                        if (ChatListActivity.gIsInChatListActivity) {//Chỉ cập nhật nếu như đang ở trong chat này, không cần update ở background.
                            // Only the in-memory item is patched; the database row was already
                            // updated above.
                            gChatListData.updateChatListItemStatus(messageGuid, resultStatus);

                            requestUpdateChatList();
                        }else if (MainActivity.gIsInMainPage){
                            gConversationData.updateConversationItemStatus(conversationGuid,resultStatus);
                            requestUpdateConversationList();
                        }
                    }
                }
                else if (type.equals("RecentCallDatas")){
                    String data = jsonObject.getString("Data");
                    LocalCommunicator.updateRecentCallData(mWearDbAdapter,data);
                    gContactPageData.loadContactPageData(mWearDbAdapter);
                    requestUpdateContactList();
                }
                else if (type.equals("PermissionError")){
                    final String data = jsonObject.getString("msg_body");
                    // The error text from the phone is shown as a short toast.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(),data,Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                }
                //Cập nhật và apply cài đặt khi có gói tin gửi về
                else if(type.equals("SETTINGS")){
                    preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    String key = jsonObject.getString("SETTING_KEY");
                    String value = jsonObject.getString("SETTING_VALUE");
                    // Only the vibration key is accepted; any other SETTING_KEY is silently
                    // ignored.
                    if(key.equals("NOTIFICATION_VIBRATE")) {
                        preferences.edit().putString("NOTIFICATION_VIBRATE",value).apply();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chuẩn hóa số điện thọai, loại bỏ các kí tự rác
     */
    public static String normalizePhoneNumber(String number) {
        // For international numbers the "+" and the country code digits are stripped: "+1
        // 650-555-0100" parses to country code 1, substring(2) leaves " 650-555-0100", and the
        // digit filter gives "6505550100".
        if (number.startsWith("+")) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            String countryCodeString = "";

            try {
                Phonenumber.PhoneNumber numberProto = phoneUtil.parse(number, "");
                int countryCode = numberProto.getCountryCode();
                countryCodeString = Integer.toString(countryCode);
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }
            // If parsing failed, countryCodeString stays empty and substring(1) removes only the
            // "+".
            number = number.substring(countryCodeString.length() + 1);
        }
        String normalizedNumber = number.replaceAll("[^0-9]", "");
        // If no digits remain, the unfiltered string is returned instead of an empty one, so "abc"
        // comes back as "abc".
        if (!normalizedNumber.equals("")) {
            number = normalizedNumber;
        }
        return number;
    }

    @Override
    public void onChannelOpened(final Channel channel) {
        // The client must be connected for receiveFile and channel.close below.
        if (!tempGoogleApiClient.isConnected())
            tempGoogleApiClient.connect();
        if (channel.getPath().startsWith("/message_db_path")) {
            gIsSynchronizingData = true;
            // While the database is being replaced, any open screen is covered by
            // MainUiCoverActivity showing the synchronizing message; NEW_TASK is required because
            // the activity is started from a service context.
            if (MainActivity.gIsInMainPage || ChatListActivity.gIsInChatListActivity || NewChatActivity.gIsInNewChatActivity
                    || SearchActivity.gIsInSearchActivity || ContactNumberSelect.gIsInContactNumberSelect) {
                Intent intent = new Intent(getApplicationContext(), MainUiCoverActivity.class);
                intent.putExtra("TOAST_MESSAGE", getString(R.string.synchronizing));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            // The old database file is deleted and an empty one created, so the received bytes
            // start from a fresh file.
            File dbFile = getApplicationContext().getDatabasePath("wear_messenger_db");
            if (dbFile.exists()) {
                dbFile.delete();
            }
            try {
                dbFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The third argument false means the stream overwrites the file rather than appending
            // to it.
            channel.receiveFile(tempGoogleApiClient, Uri.fromFile(dbFile), false).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            // On failure the phone is told, the partial file is removed, the flag
                            // is cleared, the channel and client are closed, and a centered toast
                            // asks for a re-sync.
                            if (!status.isSuccess()) {
                                Communicator.sendDatabaseSyncFeedback(getApplicationContext(), "failed. Please launch the SMS app on the watch and synchronize again.");
                                if (dbFile.exists()) {
                                    dbFile.delete();
                                }
                                gIsSynchronizingData = false;
                                channel.close(tempGoogleApiClient);
                                tempGoogleApiClient.disconnect();
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast toast = Toast.makeText(getApplicationContext(),"Sync DataBase Fail, Please Re-Sync",Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER,0,0);
                                        toast.show();
                                    }
                                });

                            } else {
                                // On success the flag is left set; it is cleared when
                                // onInputClosed runs.
                                Communicator.sendDatabaseSyncFeedback(getApplicationContext(), "successful.");
                                WearSmsConstants.FIRST_RUN = false;
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onInputClosed(Channel channel, int closeReason, int appSpecificErrorCode) { //Revise logic checking wether
        // The flag is cleared regardless of closeReason or appSpecificErrorCode.
        gIsSynchronizingData = false;            //Database File is successfully sent or not. Currently just pass Ok for all case.
        // The open chat's conversation guid is looked up again in the new database before the
        // cover page is closed by broadcast, so the chat screen points at the replaced data.
        if (MainUiCoverActivity.gIsInCoverPage) {
            if(gChatListData.getPhoneNumber()!=null){
                String newConversationGuid = LocalCommunicator.retrieveConversationGuid(mWearDbAdapter, gChatListData.getPhoneNumber(), normalizePhoneNumber(gChatListData.getPhoneNumber()));
                gChatListData.setConversationGuid(newConversationGuid);
            }
            Intent intent = new Intent(getResources().getString(R.string.main_ui_cover_close_broadcast));
            intent.putExtra("Command", "CloseMainCoverPage");
            sendBroadcast(intent);
        }
        channel.close(tempGoogleApiClient);
    }

    @Override
    public void onPeerConnected(Node node) {
        super.onPeerConnected(node);
    }

    @Override
    public void onPeerDisconnected(Node node) {
        super.onPeerDisconnected(node);
    }

    /**
     * Phương thức để thống kê xem ứng dụng có đang chạy ngầm hay không
     */
    private static boolean checkIsInBackground(Context context) {
        // Returns true only when the app's own process is listed with an importance other than
        // FOREGROUND; a null process list or no matching process gives false.
        boolean isInBackground = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.processName.equals(context.getPackageName())) {
                    if (processInfo.importance !=
                            android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isInBackground = true;
                    }
                    break;
                }
            }
        }
        return isInBackground;
    }

    /**
     * Tạo notification trên thanh status bar
     *
     * @param normalizedNumber Số điện thoại người nhận đã qua xử lý chuẩn hóa
     * @param msgBody          Nội dung tin nhắn
     * @param conversationGuid Định danh conversation của tin nhắn
     */
    private void createNotification(final String normalizedNumber, final String msgBody, final String phoneNumber,
                                    final String conversationGuid) {
        if (ChatListActivity.gIsInChatListActivity) {
            Intent intent = new Intent(getResources().getString(R.string.chatlist_activity_broadcast));
            intent.putExtra("Command", "CloseChatListActivity");
            sendBroadcast(intent);
        }
        // Each call takes a new id, used both as the notification id and as the PendingIntent
        // request code.
        int notificationId = NotificationIdGenerator.getID();
        String displayName = LocalCommunicator.retrieveDisplayNameByNumber(mWearDbAdapter, normalizedNumber);
        boolean hasUnreadNotifications = false;
        // Notifications are grouped per conversation: the first entry with the same guid gets the
        // new id added, otherwise a new entry is created below.
        for (int i = 0; i < gNotificationLists.size(); i++) {
            if (conversationGuid.equalsIgnoreCase(gNotificationLists.get(i).getConversationGuid())) {
                gNotificationLists.get(i).addNotificationId(notificationId);
                hasUnreadNotifications = true;
                break;
            }
        }
        if (!hasUnreadNotifications) {

            final ChatListData chatListData = new ChatListData();
            chatListData.setPhoneNumber(phoneNumber);
            chatListData.setConversationGuid(conversationGuid);
            chatListData.setDisplayName(displayName);
            chatListData.addNotificationId(notificationId);
            gNotificationLists.add(chatListData);
        }
        Intent intent = new Intent(this, ChatListActivity.class);
        intent.putExtra("conversation_guid_of_notification", conversationGuid);
        intent.putExtra("intent_source", "notification");
        // Using notificationId as the request code keeps each PendingIntent distinct, so each
        // notification opens ChatListActivity with its own extras; FLAG_ONE_SHOT lets it fire only
        // once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId,
                intent, PendingIntent.FLAG_ONE_SHOT);
        // All message notifications share one group key so they are stacked together.
        String GROUP_KEY = "group_key_msgs";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.new_message)
                .setContentTitle(displayName != null ? displayName : phoneNumber)
                .setContentText(msgBody)
                .setGroup(GROUP_KEY)
                .addAction(R.drawable.ic_full_re, "REPLY", pendingIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .setVibrate(new long[0]);

        Notification notification = notificationBuilder.build();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        notificationManagerCompat.notify(notificationId, notification);
    }

    /**
     * The chat screen receives this broadcast by its action string and acts on the "Command"
     * extra.
     */
    private void requestUpdateChatList() {
        Intent intent = new Intent(getResources().getString(R.string.chatlist_activity_broadcast));
        intent.putExtra("Command", "UpdateChatList");
        sendBroadcast(intent);
    }

    /**
     * Sent on the main activity's action, which also receives UpdateContactList below; the
     * "Command" extra tells them apart.
     */
    private void requestUpdateConversationList() {
        Intent intent = new Intent(getResources().getString(R.string.main_activity_broadcast));
        intent.putExtra("Command", "UpdateConversationList");
        sendBroadcast(intent);
    }

    /**
     * Sent after recent-call data is stored and gContactPageData is reloaded, so the main activity
     * can redraw the contact page.
     */
    private void requestUpdateContactList(){
        Intent intent = new Intent(getResources().getString(R.string.main_activity_broadcast));
        intent.putExtra("Command","UpdateContactList");
        sendBroadcast(intent);
    }
}
