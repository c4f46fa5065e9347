/*
 * Room entity for one calendar entry: start and end times as longs, the start and end days as
 * indexed strings, an area reference, and description, detail and type text. Room rebuilds rows
 * through the no-argument constructor and the setters, so that constructor runs for every row a
 * query returns as well as for each new entry. The constructor also records in private shared
 * preferences when the first instance was built, so Constants.context must be set before any
 * instance is created.
 */
package com.altavo;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

@Entity(tableName = "Entries4Calendar")
public class Entries4Calendar {

    /**
     * With autoGenerate, a uid left at 0 makes Room assign a new key on insert, while a nonzero
     * uid keeps its value.
     */
    @PrimaryKey(autoGenerate = true)
    private int uid;        //DB auto generates this field

    /**
     * The day is stored as text, so the DAO's day lookups match only when callers pass exactly the
     * same string that was stored here.
     */
    @ColumnInfo(name = "cal_day_epoch", index=true)//Day of the entry start, as time since epoch
    private String calDayEpoch;


    @ColumnInfo(name = "cal_start")
    private long calStart;

    @ColumnInfo(name = "cal_day_epoch_end", index=true)//Same as cal_day_epoch but for the day of the entry end
    private String calDayEpochEnd;

    @ColumnInfo(name = "cal_end")
    private long calEnd;

    @ColumnInfo(name = "area_ref")
    private int area_ref;        //THE AREA REFERENCE ASSOCIATED WITH THAT DATA ENTRY

    @ColumnInfo(name = "cal_desc")
    private String calDesc;

    @ColumnInfo(name = "cal_detail")
    private String calDetail;

    @ColumnInfo(name = "cal_type")
    private String calType;


    public Entries4Calendar() {
        SharedPreferences sharedpreferences = Constants.context.getSharedPreferences("CALENDARPREFERENCES", Context.MODE_PRIVATE);

        // Reading 0, the getLong default, means the key was never written; once a time is stored,
        // later constructions leave it unchanged.
        long tveFDT = sharedpreferences.getLong("VERYFIRSTCALENDARDENTRY",0);
        if(tveFDT==0){
            //not set yet - store the current time as the very first calendar entry time
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putLong("VERYFIRSTCALENDARDENTRY", new Date().getTime());
            // commit writes on the calling thread before returning.
            editor.commit();
        }
    }

    public int getArea_ref() {
        return area_ref;
    }

    public int getUid() {
        return uid;
    }

    public String getCalDesc() {
        return calDesc;
    }

    public String getCalDetail() {
        return calDetail;
    }

    public long getCalEnd() {
        return calEnd;
    }

    public long getCalStart() {
        return calStart;
    }

    public String getCalType() {
        return calType;
    }

    public String getCalDayEpoch() {
        return calDayEpoch;
    }

    public String getCalDayEpochEnd() {
        return calDayEpochEnd;
    }

    public void setArea_ref(int area_ref) {
        this.area_ref = area_ref;
    }

    public void setCalEnd(long calEnd) {
        this.calEnd = calEnd;
    }

    public void setCalDesc(String calDesc) {
        this.calDesc = calDesc;
    }

    public void setCalDetail(String calDetail) {
        this.calDetail = calDetail;
    }

    public void setCalStart(long calStart) {
        this.calStart = calStart;
    }

    public void setCalType(String calType) {
        this.calType = calType;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setCalDayEpoch(String calDayEpoch) {
        this.calDayEpoch = calDayEpoch;
    }

    public void setCalDayEpochEnd(String calDayEpochEnd) {
        this.calDayEpochEnd = calDayEpochEnd;
    }
}
