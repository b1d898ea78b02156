/*
 * Prepares the app's database files: wear_messenger_db is opened through a helper that builds six
 * tables when missing and rebuilds them when a probe query fails, then bundled asset databases are
 * copied into place for each of the two files that does not exist. The helper is opened and closed
 * before the existence checks, so the wear_messenger_db asset copy runs only if that file is
 * absent afterwards.
 */
package net.brasatia.touchone.touchonemessaging.WearDbHelpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.brasatia.touchone.touchonemessaging.SupportClasses.WearSmsConstants;

public class WearDbLoader {

    public static void loadDb(AssetManager assetManager, Context ctx) {
        // Same file name and version as WearDbAdapter's helper, so the tables created here are the
        // ones the adapter reads and writes.
        SQLiteOpenHelper wearDbHelper = new SQLiteOpenHelper(ctx, "wear_messenger_db", null, WearSmsConstants.DATABASE_VERSION) {

            @Override
            public void onCreate(SQLiteDatabase db) {
                // Column names must match those used by LocalCommunicator and WearDbAdapter; no
                // keys or indexes are declared, so duplicate guids are not rejected.
                String Users = "CREATE TABLE Users (contact_id INTEGER, display_name VARCHAR(100), starred INTEGER, " +
                        "transcode_name VARCHAR(50), last_name_index INTEGER, photo_id INTEGER)";
                String Photo = "CREATE TABLE Photo (photo_id INTEGER, photo_data BLOB)";
                String Contacts = "CREATE TABLE Contacts (contact_id INTEGER, id INTEGER, phone_number VARCHAR(50), normalized_number VARCHAR(50))";
                String RecentCalls = "CREATE TABLE RecentCalls (phone_number VARCHAR(50), normalized_number VARCHAR(50), display_name VARCHAR(50), time INTEGER)";
                String Conversations = "CREATE TABLE Conversations (guid VARCHAR(50), phone_number VARCHAR(50), normalized_number VARCHAR(50), unread_count INTEGER, message_type INTEGER, time INTEGER, last_message VARCHAR(50))";
                String Messages = "CREATE TABLE Messages (guid VARCHAR(50), conversation_guid VARCHAR(50), content VARCHAR(50), type INTEGER, time INTEGER, status INTEGER)";
                db.execSQL(Users);
                db.execSQL(Photo);
                db.execSQL(Contacts);
                db.execSQL(RecentCalls);
                db.execSQL(Conversations);
                db.execSQL(Messages);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            }

            @Override
            public void onOpen(SQLiteDatabase db){
                // Probe touching RecentCalls' display_name and time columns; if the table or
                // either column is missing it throws, and all six tables are dropped and recreated
                // empty, losing stored rows.
                String checkSql = "select distinct display_name from RecentCalls order by time desc";
                try {
                    db.rawQuery(checkSql, null).close();
                } catch (SQLiteException se) {
                    // table doesnt exists or some column names are changed => re-create tables!
                    db.execSQL("DROP TABLE IF EXISTS Users");
                    db.execSQL("DROP TABLE IF EXISTS Photo");
                    db.execSQL("DROP TABLE IF EXISTS Contacts");
                    db.execSQL("DROP TABLE IF EXISTS RecentCalls");
                    db.execSQL("DROP TABLE IF EXISTS Conversations");
                    db.execSQL("DROP TABLE IF EXISTS Messages");
                    onCreate(db);
                }
            }
        };

        // Opening runs onCreate on a new file and onOpen on every open, so the schema check
        // happens before the existence tests below.
        SQLiteDatabase tmpDb = wearDbHelper.getWritableDatabase();
        tmpDb.close();
        wearDbHelper.close();
        String wearPath = ctx.getDatabasePath("wear_messenger_db").getPath();
        File file = new File(wearPath);
        if (file.exists() == false) {
            File pf = file.getParentFile();
            if (pf != null) {
                pf.mkdirs();
            }

            try {
                copyDB(assetManager.open("wear_messenger_db.db"), new FileOutputStream(wearPath));
            } catch (IOException ie) {
                // a partial copy is removed, so the next launch copies again
                file.delete();
            }
        }
        // No helper opens nimbus_db here, so it is copied from assets whenever its file is
        // missing.
        String nimbusPath = ctx.getDatabasePath("nimbus_db").getPath();
        file = new File(nimbusPath);
        if (file.exists() == false) {
            File pf = file.getParentFile();
            if (pf != null) {
                pf.mkdirs();
            }

            try {
                copyDB(assetManager.open("nimbus_db.db"), new FileOutputStream(nimbusPath));
            } catch (IOException ie) {
                file.delete();
            }
        }
    }

    private static void copyDB(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Copies in 1024-byte chunks until read returns -1 at end of stream; the finally block
        // closes both streams even when a read or write throws.
        byte[] tempBuffer = new byte[1024];
        int length;
        try {
            while ((length = inputStream.read(tempBuffer)) > 0) {
                outputStream.write(tempBuffer, 0, length);
            }
        } finally {
            inputStream.close();
            outputStream.close();
        }
    }

}
