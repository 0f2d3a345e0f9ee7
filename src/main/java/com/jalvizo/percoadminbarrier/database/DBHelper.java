/*
 * Stores known devices in one SQLite table with a unique address per row, and hands rows back as
 * lists of four strings in the order address, name, password, description. addDevice creates a row
 * with only address and name. updateDevice later fills a single column, and deleteDevice removes
 * the row. Every read and write goes through getWritableDatabase. Any change of DATABASE_VERSION,
 * up or down, drops the table, so all stored devices are lost.
 */
package com.jalvizo.percoadminbarrier.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising or lowering this value makes the helper run onUpgrade or onDowngrade, and both of
     * those drop every stored row.
     */
    public static final int DATABASE_VERSION = 3;
    public static final String DATABASE_NAME = "FeedReader.db";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        // The reading methods fetch columns by position from SELECT *. So id must stay at 0 and
        // address, name, password and description at 1 to 4. The UNIQUE constraint keeps at most
        // one row per address.
        db.execSQL(
                "CREATE TABLE DeviceList " +
                        "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "address TEXT UNIQUE, " +
                        "name TEXT, " +
                        "password TEXT, " +
                        "description TEXT)"
        );
    }

    // Schema changes discard the stored devices and recreate the table
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS DeviceList");
        this.onCreate(db);
    }

    /**
     * Without this override, SQLiteOpenHelper throws when it opens a database with a newer
     * version. Here that case is rebuilt the same way as an upgrade.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.onUpgrade(db, oldVersion, newVersion);
    }


    /**
     * Builds one inner list per row, or an empty outer list when the table has no rows. It returns
     * null if reading fails. Each inner list leaves out the id column, so index 0 is the address.
     */
    public List<List<String>> getDeviceList(){
        List<List<String>> deviceList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM DeviceList", null);
        if(cursor != null){
            try {
                if (cursor.moveToFirst()) {
                    do {
                        List<String> deviceData = new ArrayList<>();
                        String address = cursor.getString(1);
                        String name = cursor.getString(2);
                        String password = cursor.getString(3);
                        String description = cursor.getString(4);
                        deviceData.add(address);
                        deviceData.add(name);
                        deviceData.add(password);
                        deviceData.add(description);
                        deviceList.add(deviceData);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                db.close();
                return deviceList;
            } catch (Exception err){
                err.getStackTrace();
                cursor.close();
                db.close();
                return null;
            }
        } else return null;
    }

    public void deleteDevice(String address){
        SQLiteDatabase db = this.getWritableDatabase();
        // An address that matches no row deletes nothing and raises no error.
        db.delete("DeviceList", "address = ?", new String[]{String.valueOf(address)});
    }

    public void updateDevice(String address, String column, String value){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Must be one of the DeviceList columns.
        cv.put(column, value);
        // Only the row with this address changes. For example, updateDevice(addr, "password",
        // "1234") sets that row's password and leaves its name untouched.
        db.update("DeviceList", cv, "address = ?", new String[]{address});
    }

    /**
     * Because address is unique, the first row is the only match. The result is its autoincrement
     * id, or -1 when no device has this address.
     */
    public int getDeviceIdByAddress(String address){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM DeviceList WHERE address = ?", new String[]{String.valueOf(address)});
        if(cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            int index =  cursor.getInt(0);
            cursor.close();
            db.close();
            return index;
        } else {
            if (cursor != null) cursor.close();
            return -1;
        }
    }

    /**
     * When nothing matches, this returns an empty list rather than null. Callers can check
     * isEmpty() to tell whether the device exists.
     */
    public List<String> getDeviceInfoByAddress(String address){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM DeviceList WHERE address = ?", new String[]{String.valueOf(address)});
        List<String> data = new ArrayList<>();
        if(cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            String strAddr =  cursor.getString(1);
            String strName =  cursor.getString(2);
            String strPass =  cursor.getString(3);
            String strDesc =  cursor.getString(4);
            data.add(strAddr);
            data.add(strName);
            data.add(strPass);
            data.add(strDesc);
            cursor.close();
            db.close();
            return data;
        } else {
            if (cursor != null) cursor.close();
            return data;
        }
    }

    /**
     * If the address already exists, the row is left as is and its name is not overwritten. A new
     * row gets null password and description until updateDevice sets them.
     */
    public void addDevice(String address, String name){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM DeviceList WHERE address = ?", new String[]{String.valueOf(address)});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.close();
                db.close();
            } else {
                if (cursor != null) cursor.close();
                ContentValues cv = new ContentValues();
                cv.put("address", address);
                cv.put("name", name);
                try {
                    db.insert("DeviceList", null, cv);
                    db.close();
                } catch (SQLiteCantOpenDatabaseException err) {
                    System.out.println("SQL OPEN ERROR!!! - " + err);
                    // This calls the helper's own close(), which shuts the database the helper
                    // holds open, not only the local handle.
                    close();
                } catch (Exception err2) {
                    err2.getStackTrace();
                    db.close();
                }
            }
        } catch (SQLiteCantOpenDatabaseException err){
            System.out.println("SQL OPEN ERROR!!! - " + err);
        } catch (SQLException err){
            System.out.println("SQL ERROR!!! - " + err);
        }
    }
}
