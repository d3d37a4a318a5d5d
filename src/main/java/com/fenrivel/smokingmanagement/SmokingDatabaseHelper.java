/*
 * Opens the app's SQLite database through a process-wide helper and creates the schema when the
 * database file is first made: the smoking history table plus two violation tables.
 */
package com.fenrivel.smokingmanagement;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SmokingDatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Created from the application context of the first call and kept for the life of the process;
     * later calls ignore their argument.
     */
    private static SmokingDatabaseHelper instance;

    SmokingDatabaseHelper(Context context)
    {
        // Version 1 with the default cursor factory; onUpgrade runs only when this number is
        // raised above the stored version.
        super(context, "smoking_management", null, 1);
    }

    public static SmokingDatabaseHelper getInstance(Context context)
    {
        if(instance == null)
        {
            // Using the application context keeps the helper from holding the first caller, such
            // as an activity, for the life of the process.
            instance = new SmokingDatabaseHelper(context.getApplicationContext());
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // The readers convert smoking_time and cycle_time from milliseconds, and they match date
        // and time as text.
        db.execSQL("create table smoking_history (" +
                   "_id                 integer     primary key, " +
                   "date                text        not null, " +
                   "time                text        not null, " +
                   "smoking_time        integer     not null, " +
                   "cycle_time          integer     not null," +
                   "violation_reason    Integer     default 0 )");

        // Makes date plus time unique, so SQLite rejects a second record for the same day and
        // time.
        db.execSQL("create unique index smoking_history_idx on smoking_history (date, time)");

        db.execSQL("create table violation_code (" +
                "_id                 integer     primary key, " +
                "reason              text        not null " +
                ") ");

        db.execSQL("create table violation_reason (" +
                   "_id                 integer     primary key, " +
                   "reason_code         Integer     not null, " +
                   "reason              text        not null " +
                   ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }
}
