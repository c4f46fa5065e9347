/*
 * Room database with one table of calendar entries, reached through Entries4CalendarDao and opened
 * once per process by getAppDatabase.
 */
package com.altavo;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/** The app's Room database: the calendar entries of shifts, pauses and trips. */
@Database(entities = {Entries4Calendar.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    public abstract Entries4CalendarDao Entries4CalendarDao();

    public static synchronized AppDatabase getAppDatabase(Context context) {
        // Synchronized lazy creation keeps one instance, built on the application context so it
        // holds no activity.
        if (instance == null)
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "altavo-calendar").build();
        return instance;
    }
}
