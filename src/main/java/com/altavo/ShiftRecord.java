/*
 * Holds one session's figures in plain package-visible fields for the shift screen. The Session
 * constructor copies ids, times, counts, fares, distances and durations and works out the two
 * totals. All other fields stay zero, or empty text, unless code sets them, as it does for a
 * shift's totals.
 */
package com.altavo;

/**
 * One session (or the totals of a shift) as the shift screen shows it: the record of the shift
 * history under the field names of Shift. A record read from the sessions file is made from its
 * {@link Session}, which it keeps, so that it can be written back.
 */
public class ShiftRecord {

    /**
     * Null for records made with the no-argument constructor, and SessionStore.saveSessions skips
     * those.
     */
    Session session;

    String sessionId = "";
    String shiftId = "";
    String shiftName = "";
    long startTime;
    long endTime;
    boolean deleted;

    int tripCount;
    int cancelledCount;
    int idleCount;
    int bookingCount;
    int streetCount;
    int onlineCount;

    double fareTotal;
    double tipTotal;
    double extrasTotal;
    double tollTotal;
    double discountTotal;
    double cashTotal;
    double cardTotal;
    double voucherTotal;
    double accountTotal;
    double appTotal;
    double taxTotal;
    double netTotal;
    double commissionTotal;
    double expenseTotal;
    double fuelTotal;
    double oilTotal;
    double parkingTotal;
    double otherExpenses;
    double payoutTotal;
    double receivedTotal;
    double waitingAmount;

    double totalDistance;
    double idleDistance;
    double tripDistance;
    long totalDuration;
    long idleDuration;
    long tripDuration;
    long waitingTime;

    String idleType = "";
    /** Start and end times of the pauses, ';' separated (Session.pauses). */
    String idleSegmentTimes = "";
    /** The pause types, one per start/end pair (Session.pausesTypes). */
    String idleSegmentNames = "";
    String standbyTime = "0";

    public ShiftRecord() {
    }

    /** The record of a session of the sessions file. */
    public ShiftRecord(Session s) {
        session = s;
        sessionId = s.sessionnumber;
        shiftId = s.reserve05;
        startTime = s.sessionstart;
        endTime = s.sessionend;
        // Mirrors expired so that saveSessions can write the flag back.
        deleted = s.expired;
        // The int casts drop any fractional part of the session's counts.
        tripCount = (int) s.totaltrips;
        cancelledCount = (int) s.totaltripscancelled;
        idleCount = (int) s.totaltripsidle;
        fareTotal = s.totalfare;
        tipTotal = s.totaltip;
        tripDistance = s.totaldist;
        idleDistance = s.totaldistidle;
        // Adds trip, idle and cancelled distance, e.g. 12.5 + 3.0 + 0.5 = 16.0, while tripDistance
        // keeps the trip part alone.
        totalDistance = s.totaldist + s.totaldistidle + s.totaldistcancelled;
        tripDuration = s.totaltime;
        idleDuration = s.totaltimeidle;
        // Adds the times the same way as the distances; tripDuration holds only the trip time.
        totalDuration = s.totaltime + s.totaltimeidle + s.totaltimecancelled;
        idleType = s.idletype;
        idleSegmentTimes = s.pauses;
        idleSegmentNames = s.pausesTypes;
    }
}
