/*
 * Stores, deletes and reads calendar entries in the Entries4Calendar table through a RoomDatabase.
 * The insertion adapter and the delete statement are built once in the constructor and reused on
 * every call, while each read builds a fresh RoomSQLiteQuery. The delete and the filtered load use
 * the same WHERE clause, so for equal arguments the delete removes exactly the rows the load would
 * return. Each read maps every cursor row into a new Entries4Calendar through its setters, and the
 * two writes run inside their own transactions.
 */
package com.altavo;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class Entries4CalendarDao_Impl implements Entries4CalendarDao {
  /**
   * Database that every statement, query and transaction in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * Compiles the INSERT from createQuery and reuses it for each insert call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfEntries4Calendar;

  /**
   * Reused delete statement: each call must acquire it and then release it when done so the next
   * call can use it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCalendarEntries;

  public Entries4CalendarDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Holds the entry-to-row mapping for inserts: column list, parameter binding and the conflict
    // rule.
    this.__insertionAdapterOfEntries4Calendar = new EntityInsertionAdapter<Entries4Calendar>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row with a conflicting key overwrite the existing row.
        return "INSERT OR REPLACE INTO `Entries4Calendar`(`uid`,`area_ref`,`caldayEpoch`,`caldayEpochEnd`,`calstart`,`calend`,`description`,`detail`,`type`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Entries4Calendar value) {
        // Bind positions follow the column order in createQuery (1 uid through 9 type), so
        // reordering one without the other puts values in the wrong columns.
        stmt.bindLong(1, value.getUid());
        stmt.bindLong(2, value.getArea_ref());
        // Each nullable string field is bound as SQL NULL when null and never passed to
        // bindString.
        if (value.getCalDayEpoch() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCalDayEpoch());
        }
        if (value.getCalDayEpochEnd() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCalDayEpochEnd());
        }
        stmt.bindLong(5, value.getCalStart());
        stmt.bindLong(6, value.getCalEnd());
        if (value.getCalDesc() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCalDesc());
        }
        if (value.getCalDetail() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCalDetail());
        }
        if (value.getCalType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCalType());
        }
      }
    };
    // SQLite matches table names regardless of case, so entries4calendar here is the same table as
    // `Entries4Calendar` in the insert.
    this.__preparedStmtOfDeleteAllCalendarEntries = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The arguments come in the interface's order (day, group, id): ?1 is the day, tested
        // against the start and the end day, ?2 the group and ?3 the id.
        final String _query = "DELETE FROM entries4calendar WHERE (caldayEpoch = (?1) OR caldayEpochEnd = (?1)) AND area_ref = (?2) AND uid = (?3)";
        return _query;
      }
    };
  }

  @Override
  public void insertSingleEntry(final Entries4Calendar entry) {
    // The transaction makes the insert commit as a unit.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEntries4Calendar.insert(entry);
      // Marking success before endTransaction is what commits the insert; if insert throws, this
      // is skipped and endTransaction rolls it back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAllCalendarEntries(final String firebaseUid, final int area_ref,
      final int dayEpoch) {
    // Takes the shared compiled statement; the finally block below returns it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCalendarEntries.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The value passed as firebaseUid fills ?1, which is compared with caldayEpoch and
      // caldayEpochEnd. If it is null, both comparisons with NULL are never true, so nothing is
      // deleted and 0 is returned.
      if (firebaseUid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, firebaseUid);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, area_ref);
      _argIndex = 3;
      // dayEpoch fills ?3, which is compared with uid.
      _stmt.bindLong(_argIndex, dayEpoch);
      // Returns the number of rows removed, for example 2 when two rows match all three conditions
      // and 0 when none do.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, even when binding or the delete throws, so later
      // calls can acquire the statement again.
      __preparedStmtOfDeleteAllCalendarEntries.release(_stmt);
    }
  }

  @Override
  public List<Entries4Calendar> getAll() {
    final String _sql = "SELECT * FROM entries4calendar";
    // The 0 says the SQL has no parameters to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column index is looked up once before the loop; getColumnIndexOrThrow throws if the
      // table lacks the column.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfArea_ref = _cursor.getColumnIndexOrThrow("area_ref");
      final int _cursorIndexOfCalDayEpoch = _cursor.getColumnIndexOrThrow("caldayEpoch");
      final int _cursorIndexOfCalDayEpochEnd = _cursor.getColumnIndexOrThrow("caldayEpochEnd");
      final int _cursorIndexOfCalStart = _cursor.getColumnIndexOrThrow("calstart");
      final int _cursorIndexOfCalEnd = _cursor.getColumnIndexOrThrow("calend");
      final int _cursorIndexOfCalDesc = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfCalDetail = _cursor.getColumnIndexOrThrow("detail");
      final int _cursorIndexOfCalType = _cursor.getColumnIndexOrThrow("type");
      // Presized to the row count, so an empty table gives an empty list rather than null.
      final List<Entries4Calendar> _result = new ArrayList<Entries4Calendar>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Entries4Calendar _item;
        _item = new Entries4Calendar();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final int _tmpArea_ref;
        _tmpArea_ref = _cursor.getInt(_cursorIndexOfArea_ref);
        _item.setArea_ref(_tmpArea_ref);
        final String _tmpCalDayEpoch;
        // Text columns holding NULL come back as null strings on the entry.
        _tmpCalDayEpoch = _cursor.getString(_cursorIndexOfCalDayEpoch);
        _item.setCalDayEpoch(_tmpCalDayEpoch);
        final String _tmpCalDayEpochEnd;
        _tmpCalDayEpochEnd = _cursor.getString(_cursorIndexOfCalDayEpochEnd);
        _item.setCalDayEpochEnd(_tmpCalDayEpochEnd);
        final long _tmpCalStart;
        _tmpCalStart = _cursor.getLong(_cursorIndexOfCalStart);
        _item.setCalStart(_tmpCalStart);
        final long _tmpCalEnd;
        _tmpCalEnd = _cursor.getLong(_cursorIndexOfCalEnd);
        _item.setCalEnd(_tmpCalEnd);
        final String _tmpCalDesc;
        _tmpCalDesc = _cursor.getString(_cursorIndexOfCalDesc);
        _item.setCalDesc(_tmpCalDesc);
        final String _tmpCalDetail;
        _tmpCalDetail = _cursor.getString(_cursorIndexOfCalDetail);
        _item.setCalDetail(_tmpCalDetail);
        final String _tmpCalType;
        _tmpCalType = _cursor.getString(_cursorIndexOfCalType);
        _item.setCalType(_tmpCalType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping a row throws, so the cursor is closed and the query object is
      // returned each time.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Entries4Calendar> loadAllCalendarEntries(final String firebaseUid,
      final int area_ref, final int dayEpoch) {
    // The arguments come in the interface's order (day, group, id). Selects the entries of that
    // group and id whose start day or end day equals the day: with day 5, a row spanning 3 to 5
    // matches and a row spanning 6 to 8 does not.
    final String _sql = "SELECT * FROM entries4calendar WHERE (caldayEpoch = (?1) OR caldayEpochEnd = (?1)) AND area_ref = (?2) AND uid = (?3)";
    // The 3 must equal the number of parameters in the SQL (?1 is used twice).
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // The first argument is the day.
    if (firebaseUid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, firebaseUid);
    }
    // area_ref fills ?2, compared with the area_ref column.
    _argIndex = 2;
    _statement.bindLong(_argIndex, area_ref);
    _argIndex = 3;
    // dayEpoch fills ?3, which is compared with uid, matching the binding order in
    // deleteAllCalendarEntries.
    _statement.bindLong(_argIndex, dayEpoch);
    // Reads outside any transaction. A null first argument matches no row and gives an empty list.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfArea_ref = _cursor.getColumnIndexOrThrow("area_ref");
      final int _cursorIndexOfCalDayEpoch = _cursor.getColumnIndexOrThrow("caldayEpoch");
      final int _cursorIndexOfCalDayEpochEnd = _cursor.getColumnIndexOrThrow("caldayEpochEnd");
      final int _cursorIndexOfCalStart = _cursor.getColumnIndexOrThrow("calstart");
      final int _cursorIndexOfCalEnd = _cursor.getColumnIndexOrThrow("calend");
      final int _cursorIndexOfCalDesc = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfCalDetail = _cursor.getColumnIndexOrThrow("detail");
      final int _cursorIndexOfCalType = _cursor.getColumnIndexOrThrow("type");
      // Row mapping repeats getAll column by column, so a change to the entity's columns must be
      // made in both methods.
      final List<Entries4Calendar> _result = new ArrayList<Entries4Calendar>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Entries4Calendar _item;
        _item = new Entries4Calendar();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final int _tmpArea_ref;
        _tmpArea_ref = _cursor.getInt(_cursorIndexOfArea_ref);
        _item.setArea_ref(_tmpArea_ref);
        final String _tmpCalDayEpoch;
        _tmpCalDayEpoch = _cursor.getString(_cursorIndexOfCalDayEpoch);
        _item.setCalDayEpoch(_tmpCalDayEpoch);
        final String _tmpCalDayEpochEnd;
        _tmpCalDayEpochEnd = _cursor.getString(_cursorIndexOfCalDayEpochEnd);
        _item.setCalDayEpochEnd(_tmpCalDayEpochEnd);
        final long _tmpCalStart;
        _tmpCalStart = _cursor.getLong(_cursorIndexOfCalStart);
        _item.setCalStart(_tmpCalStart);
        final long _tmpCalEnd;
        _tmpCalEnd = _cursor.getLong(_cursorIndexOfCalEnd);
        _item.setCalEnd(_tmpCalEnd);
        final String _tmpCalDesc;
        _tmpCalDesc = _cursor.getString(_cursorIndexOfCalDesc);
        _item.setCalDesc(_tmpCalDesc);
        final String _tmpCalDetail;
        _tmpCalDetail = _cursor.getString(_cursorIndexOfCalDetail);
        _item.setCalDetail(_tmpCalDetail);
        final String _tmpCalType;
        _tmpCalType = _cursor.getString(_cursorIndexOfCalType);
        _item.setCalType(_tmpCalType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the statement frees both, including when a column
      // lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
