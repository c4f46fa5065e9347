package com.altavo;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The shift screen's records are the sessions that the login records in the sessions file. */
@RunWith(RobolectricTestRunner.class)
public class ShiftRecordsTest {

    @After
    public void tearDown() {
        Constants.session0 = null;
        FareEngine.whiteLabelling = null;
    }

    private static Session session(String number, String shift, long start, double fare) {
        Session s = new Session();
        s.sessionnumber = number;
        s.reserve05 = shift;
        s.sessionstart = start;
        s.sessionend = start + 3600000L;
        s.totalfare = fare;
        s.totaltrips = 3;
        s.totaldist = 12.5;
        return s;
    }

    @Test
    public void recordedSessionsShowAsShiftRecordsAndDeletedOnesLeaveTheFile() throws Exception {
        Start.launch();
        ArrayList<Session> all = new ArrayList<Session>();
        all.add(session("12", "S2", 2000000L, 80));
        all.add(session("11", "S1", 1000000L, 45.5));
        Constants.getBreadcrumb().writeSession2File(all);

        SessionStore store = new SessionStore(null, null);
        ArrayList<ShiftRecord> records = store.loadSessions();
        assertEquals(2, records.size());
        ShiftRecord first = records.get(1);
        assertEquals("11", first.sessionId);
        assertEquals("S1", first.shiftId);
        assertEquals(45.5, first.fareTotal, 1e-9);
        assertEquals(3, first.tripCount);
        assertEquals(3600000L, first.endTime - first.startTime);

        first.deleted = true;
        store.saveSessions(records);
        ArrayList<Session> left = Constants.getBreadcrumb().getSessionList();
        assertEquals(1, left.size());
        assertEquals("12", left.get(0).sessionnumber);
    }
}
