/*
 * Room queries for Entries4Calendar rows: read all rows, read or delete one entry by day, area and
 * uid, and insert one entry.
 */
package com.altavo;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface Entries4CalendarDao {

    @Query("SELECT * FROM Entries4Calendar")
    List<Entries4Calendar> getAll();

    /**
     * A row matches if the day equals its start day or its end day; uid is the primary key, so at
     * most one row returns.
     */
    @Query("SELECT * FROM Entries4Calendar WHERE (cal_day_epoch =:dboqEpoch OR cal_day_epoch_end =:dboqEpoch) AND area_ref=:grpType AND uid=:idType")
    List<Entries4Calendar> loadAllCalendarEntries(String dboqEpoch, int grpType, int idType);

    @Query("DELETE FROM Entries4Calendar WHERE (cal_day_epoch =:dboqEpoch OR cal_day_epoch_end =:dboqEpoch) AND area_ref=:grpType AND uid=:idType")
    int deleteAllCalendarEntries(String dboqEpoch, int grpType, int idType);

    /**
     * REPLACE overwrites the row with the same uid.
     */
    @Insert (onConflict = OnConflictStrategy.REPLACE)
    void insertSingleEntry(Entries4Calendar newCalEntry);

}
