/*
 * Wraps the wear_messenger_db SQLite file behind open, close and table-level insert, update,
 * delete and raw-query calls used by LocalCommunicator. Callers open before writing and close when
 * done; the query methods call open themselves, so each query leaves a live connection that a
 * later close must release. Every database error is caught, logged and shown as a toast, and
 * MainActivity is started with an ExitApp extra, so methods return null, false or nothing instead
 * of throwing.
 */
package net.brasatia.touchone.touchonemessaging.WearDbHelpers;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.io.File;

import net.brasatia.touchone.touchonemessaging.MainActivity;
import net.brasatia.touchone.touchonemessaging.SupportClasses.WearSmsConstants;

public class WearDbAdapter {
    private final Context mContext;
    /**
     * Set only by open(); close() dereferences it, so close() needs an earlier open().
     */
    private SQLiteDatabase mDb;
    private DatabaseHelper mDBHelper;


    public WearDbAdapter(Context ctx){
        mContext = ctx;
        mDBHelper = new DatabaseHelper(mContext);
    }

    /*Open underlying database to make editing and reading possible
     * When done, close() must be called to close db and release resources.
     */

    public WearDbAdapter open() throws SQLException {
        // Each call reassigns mDb; while the helper's connection is open getWritableDatabase hands
        // back that same cached instance, so nested opens within one unit of work share it.
        mDb = mDBHelper.getWritableDatabase();
        return this;
    }

    /* Close the underlying sqlite database and release resources*/

    public void close(){
        // Closing the helper as well drops its cached connection, so the next open() starts a
        // fresh one.
        mDb.close();
        mDBHelper.close();
    }

    public File getDatabaseFile() {
        return mContext.getDatabasePath("wear_messenger_db");
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context){
            // Same file name and version as WearDbLoader, whose helper creates the tables; the
            // empty callbacks here leave the schema to that loader.
            super(context, "wear_messenger_db", null, WearSmsConstants.DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    public void insertData(String tableName, ContentValues initialValues){
        try{
            mDb.insert(tableName, null, initialValues);
        }catch(SQLiteDatabaseCorruptException sdce){
            System.out.println("Please re-synchronize the data <InsertData 1>!");
            showWarningMsg();
        }catch(SQLiteException se){
            System.out.println("Please re-synchronize the data <InsertData 2>!");
            showWarningMsg();
        }
    }

    /**
     * Returns false when no row matched or an error was caught, true only when at least one row
     * changed.
     */
    public boolean updateData(String tableName, ContentValues newValues, String rowName, String rowValue){
        boolean returnValue = true;
        try{
            // messages are only updated while their status is 2
            if (tableName.equals("Messages")) {
                // Example: a Messages row with status 3 matches nothing here, so update returns 0
                // and the method returns false without touching the row.
                if (mDb.update(tableName, newValues, rowName + "= ? and status = 2", new String[]{rowValue}) <= 0) {
                    returnValue = false;
                }
            } else {
                if (mDb.update(tableName, newValues, rowName + "= ?", new String[]{rowValue}) <= 0) {
                    returnValue = false;
                }
            }
        }catch (SQLiteDatabaseCorruptException sdce){
            System.out.println("Please re-synchronize the data <UpdateData 1>!");
            showWarningMsg();
            returnValue = false;
        } catch (SQLiteException se) {
            System.out.println("Please re-synchronize the data <UpdateData 2>!");
            showWarningMsg();
            returnValue = false;
        }

        return returnValue;
    }

    public void deleteTable(String tableName){
        try{
            // A null where clause removes every row but keeps the table, which LocalCommunicator
            // relies on before reinserting recent calls.
            mDb.delete(tableName, null, null);
        }catch(SQLiteDatabaseCorruptException sdce){
            System.out.println("Please re-synchronize the data <DeleteTable 1>!");
            showWarningMsg();
        }catch(SQLiteException se){
            System.out.println("Please re-synchronize the data <DeleteTable 2>!");
            showWarningMsg();
        }
    }

    public Cursor getAllData(String tableName){
        // Opens the database itself; the caller owns both the returned cursor and the open
        // connection and must close them.
        open();
        Cursor tmpCursor;
        try{
            tmpCursor = mDb.query(tableName, null, null, null, null, null, null);
        }catch(SQLiteDatabaseCorruptException sdce){
            System.out.println("Please re-synchronize the data <GetAllData 1>!");
            showWarningMsg();
            tmpCursor = null;
        }catch(SQLiteException se){
            se.printStackTrace();
            System.out.println("Please re-synchronize the data <GetAllData 2>!");
            showWarningMsg();
            tmpCursor = null;
        }
        return tmpCursor;
    }

    // the returned cursor is already moved to its first row
    public Cursor queryDbWithSql(String sql) throws SQLException {
        open();
        Cursor cursor;

        try{
            cursor = mDb.rawQuery(sql, null);

            if (cursor != null) {
                // Stepping the cursor is what executes the statement, so the delete statements
                // LocalCommunicator passes in take effect here.
                cursor.moveToFirst();
            }
        }
        catch(SQLiteDatabaseCorruptException sdce){
            System.out.println("Please re-synchronize the data <QueryWithSql 1>!");
            showWarningMsg();
            cursor = null;
        }
        catch (SQLiteException se) {
            System.out.println("Please re-synchronize the data <QueryWithSql 2>!");
            showWarningMsg();
            cursor = null;
        }

        return cursor;
    }

    /**
     * Unlike queryDbWithSql the cursor is not stepped, so a write statement passed here runs only
     * once the caller moves the cursor; args fill the ? placeholders in order.
     */
    public Cursor queryDbWithSqlAndArgs(String sql, String[] args) {
        open();
        Cursor cursor = null;

        try{
            cursor = mDb.rawQuery(sql, args);
        } catch (SQLiteDatabaseCorruptException sdce) {
            System.out.println("Please re-synchronize the data <QueryWithSqlAndArgs 1>!");
            showWarningMsg();
        } catch (SQLiteException se) {
            System.out.println("Please re-synchronize the data <QueryWithSqlAndArgs 2>!");
            showWarningMsg();
        }

        return cursor;
     }


    /**
     * The context may be a service, so MainActivity is started in a new task; the ExitApp extra is
     * read by MainActivity.
     */
    private void showWarningMsg(){
        // Runs once per caught error, so a sequence of failing calls shows a toast and starts the
        // activity for each one.
        Toast.makeText(mContext, "Data Incomplete! Please synchronize the data before using!", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(mContext.getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ExitApp", true);
        mContext.startActivity(intent);
    }
}
