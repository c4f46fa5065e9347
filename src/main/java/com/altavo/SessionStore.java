/*
 * Exposes the session file, breadcrumb log and receipt printing of Breadcrumb under other names.
 * It converts Session objects to ShiftRecord on load and back on save. loadSessions wraps each
 * Session in a ShiftRecord that keeps it, and saveSessions writes those same Session objects back.
 * Only the deleted flag is copied into them, so changes to other ShiftRecord fields are not saved.
 */
package com.altavo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The sessions file, the log and the receipt printer under the names the shift screen and
 * FetchGPS use: a {@link Breadcrumb} whose sessions are handed out as {@link ShiftRecord}s.
 */
public class SessionStore extends Breadcrumb {

    /** Totals of each shift shown, by shift id. */
    static HashMap<String, ShiftRecord> shiftTotals = new HashMap<String, ShiftRecord>();

    public SessionStore(Context co, SharedPreferences.Editor edt) {
        super(co, edt);
    }

    /** The sessions of the sessions file. */
    ArrayList<ShiftRecord> loadSessions() {
        ArrayList<ShiftRecord> list = new ArrayList<ShiftRecord>();
        for (Session s : getSessionList()) list.add(new ShiftRecord(s));
        return list;
    }

    /** Writes the sessions back; the file drops the ones flagged as deleted (expired). */
    void saveSessions(ArrayList<ShiftRecord> records) {
        ArrayList<Session> all = new ArrayList<Session>();
        for (ShiftRecord r : records) {
            // Records without a Session, such as totals built with the no-argument constructor,
            // are left out of the write.
            if (r.session == null) continue;
            r.session.expired = r.deleted;
            all.add(r.session);
        }
        writeSession2File(all);
    }

    /**
     * The static and instance forms write to the same breadcrumb log.
     */
    static void log(String message) {
        leaveBreadcrumb(message);
    }

    void record(String message) {
        leaveBreadcrumb(message);
    }

    void print(Bitmap bitmap) {
        printNaepflinContinue(bitmap);
    }

    int printerWidth() {
        return getReceiptWidth();
    }
}
