package com.altavo.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;

/**
 * Host stand-in: the device's calendar provider (authority com.android.calendar, which this host
 * lacks), registered by the runs (Start.launch). A plain in-memory store of the calendars and
 * events tables with the columns the app reads and writes: content://com.android.calendar/TABLE
 * for all rows, TABLE/ID for one; query parameters (sync adapter, account) are ignored.
 */
public class CalendarProviderStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // SQLiteDatabase.create(null) makes an in-memory database, so the rows last only as long
        // as this provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
                + " name TEXT, calendar_displayName TEXT, ownerAccount TEXT, visible INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, dtstart INTEGER,"
                + " dtend INTEGER, title TEXT, description TEXT, eventTimezone TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        // The table is the first path segment, calendars or events.
        return uri.getPathSegments().get(0);
    }

    /** The selection, narrowed to the row that the uri names (its id is the last argument, see args). */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) return selection;
        // The caller's selection is put in parentheses so its own OR cannot get around the id
        // condition: events/7 with "title = ?" becomes "(title = ?) AND _id = ?".
        return selection == null || selection.isEmpty() ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    /** The selection's arguments, with the id of the row that the uri names last. */
    private static String[] args(Uri uri, String[] args) {
        if (uri.getPathSegments().size() < 2) return args;
        // The id goes last to match the final placeholder, so ["x"] becomes ["x", "7"] for
        // events/7; with no arguments, a new one-element array holds just the id.
        String[] all = args == null ? new String[1] : Arrays.copyOf(args, args.length + 1);
        all[all.length - 1] = String.valueOf(ContentUris.parseId(uri));
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args(uri, args), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        // db.insert gives -1 when the row fails, which becomes null; otherwise the id is appended
        // to the URI with its query removed.
        return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args(uri, args));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
