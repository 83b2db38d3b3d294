/*
 * Installs a prebuilt SQLite file from the app assets into the database path and then reads the
 * slang table through a separately opened handle. Callers need to run createDatabase, then
 * openDatabase, before getCount or getData. onCreate and onUpgrade are empty, so the helper never
 * builds a schema itself; all tables come from the copied file.
 */
package com.telrivo.oppatank.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SqlLiteHelper extends SQLiteOpenHelper {
    private SQLiteDatabase DB;
    private static final String DB_NAME = "slang.db";
    private Context context;
    private final String TAG = "myre";

    public SqlLiteHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {}
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    public void createDatabase()
    {
        boolean mDatabaseExist = false;
        SQLiteDatabase checkDB = null;
        try
        {
            String dest = context.getDatabasePath(DB_NAME).getPath();
            // Used as an existence probe: if opening fails, the code below treats the database as
            // missing and copies it from assets.
            checkDB = SQLiteDatabase.openDatabase(dest, null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        catch(Exception e)
        {
            Log.d(TAG, "DB EMPTY");
            e.printStackTrace();
        }

        if(checkDB != null) mDatabaseExist = true;
        if (mDatabaseExist) Log.d(TAG, "DB NO EMPTY");
        else {
            Log.d(TAG, "DB CREATE");
            // Making the helper open the database first creates the databases directory and an
            // empty file, so the FileOutputStream path below can be written.
            this.getReadableDatabase();
            try {
                InputStream myInput = context.getAssets().open(DB_NAME);
                // db file path
                String outFileName = context.getDatabasePath(DB_NAME).getPath();
                // Open an empty db
                OutputStream myOutput = new FileOutputStream(outFileName);

                // copy the bundled db from assets
                byte[] buffer = new byte[1024];
                int length;
                while((length = myInput.read(buffer))>0) myOutput.write(buffer,0,length);
                myOutput.flush();
                myOutput.close();
                myInput.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Remove the empty or partial file so the next call copies the asset again.
                super.close();
                context.deleteDatabase(DB_NAME);
            }
        }
    }

    public void openDatabase(){
        String dest = context.getDatabasePath(DB_NAME).getPath();
        // Opens the file with no localized collators. getCount and getData use DB, so calling them
        // before this method fails with a NullPointerException.
        DB = SQLiteDatabase.openDatabase(dest, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    @Override
    public synchronized void close() {
        try  {
            // Closes both the direct handle opened here and any handle the helper itself holds.
            if(DB != null) DB.close();
            super.close();
        } catch (Exception e) { e.printStackTrace(); }
    }

    public int getCount(){
        // Counts the rows by fetching every _no value into a cursor.
        Cursor c = DB.rawQuery("select _no from slang",null);
        int nCount = c.getCount();
        c.close();
        return nCount;
    }

    public Cursor getData() {
        Cursor c = DB.rawQuery("select word from slang", null);
        // Calling getCount makes the query run before the cursor is returned; the caller owns the
        // cursor and must close it.
        c.getCount();
        return c;
    }
}
