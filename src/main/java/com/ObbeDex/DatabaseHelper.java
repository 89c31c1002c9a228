/*
 * Opens the SQLite database kept at a fixed path on external storage and creates its single pids
 * table. Each row of that table holds a date text, a PID number and a real PID value under an
 * autoincrement id.
 */
package com.ObbeDex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // The database file sits at an absolute path in the ObbeDex folder on external
        // storage. The schema version is 1.
        super(context, Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/ObbeDex/ObbeDex.db",null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table pids ( _id INTEGER PRIMARY KEY AUTOINCREMENT, _date TEXT, _pid INTEGER, _pidValue REAL);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades drop the table and every row in it, then rebuild it with the same statement as
        // onCreate, so the two SQL strings must change together.
        db.execSQL("DROP TABLE IF EXISTS pids");
        String sql = "create table pids ( _id INTEGER PRIMARY KEY AUTOINCREMENT, _date TEXT, _pid INTEGER, _pidValue REAL);";
        db.execSQL(sql);
    }
}
