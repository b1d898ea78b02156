/*
 * Shared string keys and int codes for the watch app: screen shape codes, database, table and
 * column names, data-layer command and payload keys, page types, and message type and status
 * codes. Several strings are defined twice under different names with the same value, so such
 * pairs must change together. A few non-final statics act as process-wide state and can be
 * reassigned at runtime.
 */
package net.brasatia.touchone.touchonemessaging.SupportClasses;

public class WearSmsConstants
{
    /**
     * Non-final and "ON" by default, so any code can switch this flag for the whole process.
     */
    public static String VIBRATE_NOTIFICATION = "ON";

    /* Constants define for screen value */

    public static int SCREEN_SHAPE = -1;
    /**
     * These codes are what ScreenShapeDetector.retrieveScreenShape returns and updateScreenShape
     * stores in SCREEN_SHAPE, where -1 means no shape has been worked out yet; round is the
     * lookup's fallback.
     */
    public static final int SCREEN_SHAPE_SQUARE = 0;
    public static final int SCREEN_SHAPE_ROUND = 1;
    public static final int SCREEN_SHAPE_MOTO360 = 2;

    public static final int KEYBOARD_MAIN = 1114113;
    public static final int KEYBOARD_NUMBER = 1114114;
    /**
     * Same value as IKeyCode.KEYCODE_NULL, but not final here, so it can be reassigned.
     */
    public static int KEYCODE_NULL = 0;

    // Messaging DB constants
    public static final String DATABASE_NAME = "wear_messenger_db";
    public static final int DATABASE_VERSION = 1;
    /**
     * Each DATABASE_TABLE_* string, here and below, equals the matching TABLE_* one, and
     * DATABASE_NAME equals DATABASE, so both names reach the same table or database.
     */
    public static final String DATABASE_TABLE_MESSAGES = "Messages";
    public static final String DATABASE_TABLE_CONVERSATIONS = "Conversations";
    public static final String DATABASE_TABLE_RECENT_CALLS = "RecentCalls";


    // Messaging DB constants
    public static final String DATABASE = "wear_messenger_db";
    public static final String TABLE_MESSAGES = "Messages";
    public static final String TABLE_CONVERSATIONS = "Conversations";
    public static final String TABLE_RECENTCALLS = "RecentCalls";

    public static final String COLUMN_CONVERSATION_GUID = "conversation_guid";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_MESSAGE_TYPE = "message_type";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_GUID = "guid";
    public static final String COLUMN_PHONE_NUMBER = "phone_number";
    public static final String COLUMN_STATUS = "status";

    public static final String COLUMN_DISPLAY_NAME = "display_name";
    public static final String COLUMN_CONTACT_ID = "contact_id";
    public static final String COLUMN_UNREAD_COUNT = "unread_count";
    public static final String COLUMN_LAST_MESSAGE = "last_message";
    /**
     * The constant's name says last name, but its value names an index column, "last_name_index".
     */
    public static final String COLUMN_LAST_NAME = "last_name_index";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_TRANSCODE_NAME = "transcode_name";
    public static final String COLUMN_STARRED ="starred";
    public static final String COLUMN_NORMALIZED_NUMBER = "normalized_number";

    public static final String DATABASE_TABLE_USERS = "Users";
    public static final String DATABASE_TABLE_CONTACTS = "Contacts";
    // Contact DB constants
    public static final String TABLE_USER = "Users";
    public static final String TABLE_CONTACTS = "Contacts";
    public static final String TABLE_PHOTO = "Photo";

    /**
     * These equal COLUMN_PHONE_NUMBER and COLUMN_NORMALIZED_NUMBER, so either name refers to the
     * same column.
     */
    public static final String PHONE_NUMBER = "phone_number";
    public static final String NORMALIZED_NUMBER = "normalized_number";

    public static final String COLUMN_PHOTO_DATA = "photo_data";
    public static final String COLUMN_PHOTO_ID = "photo_id";

    //Contact DataFormat
    public static final String DATABASE_TABLE_PHOTO="Photo";




    /* Data communication constants */
    // Data Layer
    public static final String SMS_DATABASE_TRANSFER_PATH = "/message_db_path";

    /**
     * Keys under which a message carries its command name and its data payload.
     */
    public static final String COMMAND = "Command";
    public static final String DATA_BODY = "Data";

    // key of page opening type
    public static final String BROADCAST_TO_SEARCH_TYPE = "SRType";
    /**
     * Extra keys telling an opened page how it was opened and which page sent it.
     */
    public static final String BROADCAST_SOURCE_PAGE = "SRPageType";
    public static final String BROADCAST_TO_CONTACT_NUMBER_CHOOSE_TYPE = "CNCType";

    /**
     * DATA_TYPE and DATA_PHONE_NUMBER share their values with COLUMN_TYPE and COLUMN_PHONE_NUMBER,
     * so the strings alone do not tell payload keys from columns.
     */
    public static final String DATA_TYPE = "type";
    public static final String DATA_PHONE_NUMBER = "phone_number";
    public static final String DATA_MESSAGE_ID = "msg_guid";
    public static final String DATA_MESSAGE_BODY = "msg_body";
    // this constants are used to specify whether sending message is succeed or not
    public static final String DATA_RESULT_STATUS = "status";

    //Generic settings DataFormat
    public static final String SETTING_KEY = "SETTING_KEY";
    /**
     * A setting travels as a SETTING_KEY and SETTING_VALUE pair; SETTING_TITLE_NOTIF_VIB below is
     * one key in that format.
     */
    public static final String SETTING_VALUE = "SETTING_VALUE";

    // this is used as toast message spread to the uiactivity
    public static final String TOAST_MESSAGE_FOR_UI_ACTIVITY = "TOAST_MESSAGE";

    // Data types
    //Generic settings data format
    public static final String SETTING_DATA_TYPE = "SETTINGS";
    // keys and values for setting data format
    public static final String SETTING_TITLE_NOTIF_VIB = "NOTIFICATION_VIBRATE";

    public static final String RECEIVE_PERMISSION_ERROR = "PermissionError";



    public static final String RECEIVE_NEW_MESSAGE = "ReceiveNewMsg";


    public static final String RECEIVE_RECENT_CALL = "RecentCallDatas";
    public static final String RECEIVE_SENDING_RESULT = "SentMsgResponse";
    public static final String SEND_MESSAGE = "SendMsg";


    public static final String COMMAND_UPDATE_CHAT_LIST = "UpdateChatList";
    public static final String COMMAND_UPDATE_CONVERSATION_PAGE = "UpdateConversationList";
    public static final String COMMAND_UPDATE_CONTACT_PAGE = "UpdateContactList";

    public static final String COMMAND_CLOSE_MAIN_COVER = "CloseMainCoverPage";

    public static final String COMMAND_CHECK_IS_CONTACT_NUMBER_SELECTED = "CheckIsContactNumberSelected";
    public static final String COMMAND_CLOSE_CHAT_LIST = "CloseChatListActivity";

    public static final String EXIT_APP = "ExitApp";

    public static final String SYNCHRONIZE_FEEDBACK = "synchronize_feedback";
    public static final String SYNCHRONIZE_RESULT = "synchronize_result";

    // page types
    public static final String PAGE_MAIN_CONTACT = "MainContact";
    public static final String PAGE_SEARCH = "SearchLT";
    public static final String PAGE_NEW_CHAT = "NewChat";


    // message types
    public static final int MSG_TYPE_RECEIVED = 0;
    public static final int MSG_TYPE_SENT = 1;

    // message status
    public static final int STATUS_FAILED = 0;
    /**
     * Status codes start at 0 for failure, so an int left at zero reads as STATUS_FAILED, not
     * STATUS_DEFAULT.
     */
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_SENDING = 2;

    // Date Format
    public static final String COMPLETE_FORMAT_TIME = "Complete Format Time";
    public static final String SHORT_FORMAT_TIME = "Short Format Time";

    /**
     * Non-final and true at start, so it holds for the process until some code sets it false.
     */
    public static boolean FIRST_RUN = true;
}
