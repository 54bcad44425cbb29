/*
 * Stores and reads reminder rows in the `reminder` table for the ReminderDao interface, working
 * through a RoomDatabase passed in at construction. Each write (insert, delete, full update and
 * three narrow column updates) runs inside its own transaction on that database. The writes use
 * adapters and reusable statements that the constructor builds once. Reads either run a query
 * right away and return a list, or wrap the query in a LiveData that reruns it whenever the
 * invalidation tracker reports a change to `reminder`. Each read maps rows to ReminderEntry
 * objects by looking up eleven columns by name. The constructor's argument order has to stay in
 * step with the bind positions used by the writes.
 */
package metu.mobi.aareminder.pro.database;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The adapter fields use raw types, so unchecked conversions are silenced for the whole class.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class ReminderDao_Impl implements ReminderDao {
  // This single database handles every query, statement and transaction in the class, and the
  // adapters and shared statements below are bound to it.
  private final RoomDatabase __db;

  // Holds the INSERT for a whole entry, reused by every insertReminder call.
  private final EntityInsertionAdapter __insertionAdapterOfReminderEntry;

  // Holds the DELETE that matches on id only, reused by every deleteReminder call.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfReminderEntry;

  // Holds the full-row UPDATE, reused by every updateReminder call.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfReminderEntry;

  // Each shared statement wraps one fixed UPDATE. The update methods borrow it with acquire and
  // hand it back with release after use.
  private final SharedSQLiteStatement __preparedStmtOfUpdateReminder_AlarmStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateReminder_DateTime;

  private final SharedSQLiteStatement __preparedStmtOfUpdateReminder_DateTime_AlarmStatus;

  // The constructor only builds the adapters and statement holders and touches no rows. The SQL
  // text reaches their base classes through each createQuery override.
  public ReminderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds one ReminderEntry into the eleven INSERT placeholders.
    this.__insertionAdapterOfReminderEntry = new EntityInsertionAdapter<ReminderEntry>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so a new entry built with id 0 leaves the
        // id for SQLite to choose, while an entry with id 7 is written with 7. OR ABORT makes a
        // constraint violation abort the statement and surface as an exception from the insert.
        return "INSERT OR ABORT INTO `reminder`(`id`,`title`,`body`,`priority`,`repeat_interval`,`alarm_status`,`reminderDateAndTime`,`photo_path`,`recorded_sound_path`,`category`,`reminder_icon_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReminderEntry value) {
        // Positions 1 to 11 follow the column list in createQuery exactly. Reordering one without
        // the other would write values into the wrong columns.
        stmt.bindLong(1, value.getId());
        // Nullable text columns need an explicit bindNull, because bindString on an Android
        // statement rejects a null value.
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getBody() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBody());
        }
        // These getters return primitives, so they bind directly with no null branch.
        stmt.bindLong(4, value.getPriority());
        stmt.bindLong(5, value.getRepeat_interval());
        stmt.bindLong(6, value.getAlarm_status());
        // The reminder time is stored as a 64-bit integer and read back with getLong, so no
        // precision is lost.
        stmt.bindLong(7, value.getReminderDateAndTime());
        if (value.getPhoto_path() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPhoto_path());
        }
        if (value.getRecorded_sound_path() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRecorded_sound_path());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCategory());
        }
        stmt.bindLong(11, value.getReminder_icon_id());
      }
    };
    // Binds only the id, so deleting needs nothing but a matching id from the passed entry.
    this.__deletionAdapterOfReminderEntry = new EntityDeletionOrUpdateAdapter<ReminderEntry>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on id alone. If no row has the entry's id, the statement changes
        // nothing and raises no error.
        return "DELETE FROM `reminder` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReminderEntry value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Binds every column plus the WHERE id, rewriting the whole row from the entry.
    this.__updateAdapterOfReminderEntry = new EntityDeletionOrUpdateAdapter<ReminderEntry>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that if the new values clash with a uniqueness constraint on another
        // row, that row is removed so this update can proceed.
        return "UPDATE OR REPLACE `reminder` SET `id` = ?,`title` = ?,`body` = ?,`priority` = ?,`repeat_interval` = ?,`alarm_status` = ?,`reminderDateAndTime` = ?,`photo_path` = ?,`recorded_sound_path` = ?,`category` = ?,`reminder_icon_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReminderEntry value) {
        // Position 1 sets id to the entry's own id, the same value used in the WHERE clause at
        // position 12. The row's id therefore never changes through this path.
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getBody() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBody());
        }
        stmt.bindLong(4, value.getPriority());
        stmt.bindLong(5, value.getRepeat_interval());
        stmt.bindLong(6, value.getAlarm_status());
        stmt.bindLong(7, value.getReminderDateAndTime());
        if (value.getPhoto_path() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPhoto_path());
        }
        if (value.getRecorded_sound_path() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRecorded_sound_path());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCategory());
        }
        stmt.bindLong(11, value.getReminder_icon_id());
        // This is the WHERE id, which picks the row to overwrite; positions 1 to 11 must keep the
        // same order as the SET list.
        stmt.bindLong(12, value.getId());
      }
    };
    // Used by updateReminder_AlarmStatus. The first placeholder is the new status and the second
    // is the row id.
    this.__preparedStmtOfUpdateReminder_AlarmStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE reminder SET alarm_status = ?  WHERE id = ?";
        return _query;
      }
    };
    // Used by updateReminder_DateTime. The first placeholder is the new time and the second is the
    // row id.
    this.__preparedStmtOfUpdateReminder_DateTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE reminder SET reminderDateAndTime = ?  WHERE id = ?";
        return _query;
      }
    };
    // Used by updateReminder_DateTime_AlarmStatus. Placeholders are time, then status, then id, so
    // both columns change in one statement.
    this.__preparedStmtOfUpdateReminder_DateTime_AlarmStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE reminder SET reminderDateAndTime = ?, alarm_status = ?  WHERE id = ?";
        return _query;
      }
    };
  }

  // Removes the row whose id matches the entry, inside a transaction.
  @Override
  public void deleteReminder(ReminderEntry reminder) {
    // The transaction commits only if setTransactionSuccessful runs before endTransaction. If
    // handle throws, the finally ends the transaction without that flag and the delete is rolled
    // back.
    __db.beginTransaction();
    try {
      __deletionAdapterOfReminderEntry.handle(reminder);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts the entry and returns the row id SQLite reports for it, including a freshly chosen id
  // when the entry's id was 0.
  @Override
  public long insertReminder(ReminderEntry reminder) {
    __db.beginTransaction();
    try {
      // The return value is computed here, but the caller only receives it after the finally
      // block's endTransaction has committed the insert.
      long _result = __insertionAdapterOfReminderEntry.insertAndReturnId(reminder);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns a LiveData of all reminders sorted by time, earliest first, which refreshes on any
  // change to the table.
  @Override
  public LiveData<List<ReminderEntry>> loadAllReminders_date_ASC() {
    final String _sql = "SELECT * FROM reminder ORDER BY reminderDateAndTime ASC";
    // The pooled query object is kept for the whole life of the LiveData, because compute may run
    // many times. It goes back to the pool only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<ReminderEntry>>() {
      // Held in a field because the tracker keeps only a weak reference to it. Without this strong
      // reference the observer could be collected and refreshes would stop.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<ReminderEntry> compute() {
        // compute runs again on every invalidation, so this guard registers the observer only once
        // per LiveData.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("reminder") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Marks the cached list stale, which makes the LiveData run compute again and post a
              // fresh list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The query runs afresh on each compute, so the list always reflects the table at that
        // moment.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are found by name, so the order of columns in `reminder` does not matter.
          // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("body");
          final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
          final int _cursorIndexOfRepeatInterval = _cursor.getColumnIndexOrThrow("repeat_interval");
          final int _cursorIndexOfAlarmStatus = _cursor.getColumnIndexOrThrow("alarm_status");
          final int _cursorIndexOfReminderDateAndTime = _cursor.getColumnIndexOrThrow("reminderDateAndTime");
          final int _cursorIndexOfPhotoPath = _cursor.getColumnIndexOrThrow("photo_path");
          final int _cursorIndexOfRecordedSoundPath = _cursor.getColumnIndexOrThrow("recorded_sound_path");
          final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
          final int _cursorIndexOfReminderIconId = _cursor.getColumnIndexOrThrow("reminder_icon_id");
          // The list is pre-sized to the cursor's row count. An empty table gives an empty list,
          // never null.
          final List<ReminderEntry> _result = new ArrayList<ReminderEntry>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ReminderEntry _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpBody;
            _tmpBody = _cursor.getString(_cursorIndexOfBody);
            final int _tmpPriority;
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpRepeat_interval;
            _tmpRepeat_interval = _cursor.getInt(_cursorIndexOfRepeatInterval);
            final int _tmpAlarm_status;
            _tmpAlarm_status = _cursor.getInt(_cursorIndexOfAlarmStatus);
            final long _tmpReminderDateAndTime;
            _tmpReminderDateAndTime = _cursor.getLong(_cursorIndexOfReminderDateAndTime);
            final String _tmpPhoto_path;
            _tmpPhoto_path = _cursor.getString(_cursorIndexOfPhotoPath);
            final String _tmpRecorded_sound_path;
            _tmpRecorded_sound_path = _cursor.getString(_cursorIndexOfRecordedSoundPath);
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final int _tmpReminder_icon_id;
            _tmpReminder_icon_id = _cursor.getInt(_cursorIndexOfReminderIconId);
            // Argument order matches the column order used by the insert binds. Swapping two
            // fields of the same type here would compile but mix up the values.
            _item = new ReminderEntry(_tmpId,_tmpTitle,_tmpBody,_tmpPriority,_tmpRepeat_interval,_tmpAlarm_status,_tmpReminderDateAndTime,_tmpPhoto_path,_tmpRecorded_sound_path,_tmpCategory,_tmpReminder_icon_id);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even if mapping a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query once this LiveData is garbage-collected, not after each run.
        _statement.release();
      }
    }.getLiveData();
  }

  // Returns a LiveData of all reminders sorted by time, latest first, which refreshes on any
  // change to the table.
  @Override
  public LiveData<List<ReminderEntry>> loadAllReminders_date_DESC() {
    // The only difference from the ascending variant is the sort direction. Rows with equal times
    // come back in no defined order relative to each other.
    final String _sql = "SELECT * FROM reminder ORDER BY reminderDateAndTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<ReminderEntry>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<ReminderEntry> compute() {
        // Registers the observer only on the first compute. Later invalidations reuse it.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("reminder") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Each invalidation reruns this query and maps every row again.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("body");
          final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
          final int _cursorIndexOfRepeatInterval = _cursor.getColumnIndexOrThrow("repeat_interval");
          final int _cursorIndexOfAlarmStatus = _cursor.getColumnIndexOrThrow("alarm_status");
          final int _cursorIndexOfReminderDateAndTime = _cursor.getColumnIndexOrThrow("reminderDateAndTime");
          final int _cursorIndexOfPhotoPath = _cursor.getColumnIndexOrThrow("photo_path");
          final int _cursorIndexOfRecordedSoundPath = _cursor.getColumnIndexOrThrow("recorded_sound_path");
          final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
          final int _cursorIndexOfReminderIconId = _cursor.getColumnIndexOrThrow("reminder_icon_id");
          final List<ReminderEntry> _result = new ArrayList<ReminderEntry>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ReminderEntry _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpBody;
            _tmpBody = _cursor.getString(_cursorIndexOfBody);
            final int _tmpPriority;
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpRepeat_interval;
            _tmpRepeat_interval = _cursor.getInt(_cursorIndexOfRepeatInterval);
            final int _tmpAlarm_status;
            _tmpAlarm_status = _cursor.getInt(_cursorIndexOfAlarmStatus);
            final long _tmpReminderDateAndTime;
            _tmpReminderDateAndTime = _cursor.getLong(_cursorIndexOfReminderDateAndTime);
            final String _tmpPhoto_path;
            _tmpPhoto_path = _cursor.getString(_cursorIndexOfPhotoPath);
            final String _tmpRecorded_sound_path;
            _tmpRecorded_sound_path = _cursor.getString(_cursorIndexOfRecordedSoundPath);
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final int _tmpReminder_icon_id;
            _tmpReminder_icon_id = _cursor.getInt(_cursorIndexOfReminderIconId);
            _item = new ReminderEntry(_tmpId,_tmpTitle,_tmpBody,_tmpPriority,_tmpRepeat_interval,_tmpAlarm_status,_tmpReminderDateAndTime,_tmpPhoto_path,_tmpRecorded_sound_path,_tmpCategory,_tmpReminder_icon_id);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when mapping fails.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query goes back only when this LiveData is garbage-collected.
        _statement.release();
      }
    }.getLiveData();
  }

  // Returns a LiveData of all reminders sorted by the priority column, smallest number first.
  @Override
  public LiveData<List<ReminderEntry>> loadAllReminders_priority_ASC() {
    // Sorting is numeric on the stored integer. For example, priorities 3, 1, 2 come back as 1, 2,
    // 3, and ties fall in no defined order.
    final String _sql = "SELECT * FROM reminder ORDER BY priority ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<ReminderEntry>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<ReminderEntry> compute() {
        // Registers the observer only once per LiveData instance.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("reminder") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("body");
          final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
          final int _cursorIndexOfRepeatInterval = _cursor.getColumnIndexOrThrow("repeat_interval");
          final int _cursorIndexOfAlarmStatus = _cursor.getColumnIndexOrThrow("alarm_status");
          final int _cursorIndexOfReminderDateAndTime = _cursor.getColumnIndexOrThrow("reminderDateAndTime");
          final int _cursorIndexOfPhotoPath = _cursor.getColumnIndexOrThrow("photo_path");
          final int _cursorIndexOfRecordedSoundPath = _cursor.getColumnIndexOrThrow("recorded_sound_path");
          final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
          final int _cursorIndexOfReminderIconId = _cursor.getColumnIndexOrThrow("reminder_icon_id");
          final List<ReminderEntry> _result = new ArrayList<ReminderEntry>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ReminderEntry _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpBody;
            _tmpBody = _cursor.getString(_cursorIndexOfBody);
            final int _tmpPriority;
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpRepeat_interval;
            _tmpRepeat_interval = _cursor.getInt(_cursorIndexOfRepeatInterval);
            final int _tmpAlarm_status;
            _tmpAlarm_status = _cursor.getInt(_cursorIndexOfAlarmStatus);
            final long _tmpReminderDateAndTime;
            _tmpReminderDateAndTime = _cursor.getLong(_cursorIndexOfReminderDateAndTime);
            final String _tmpPhoto_path;
            _tmpPhoto_path = _cursor.getString(_cursorIndexOfPhotoPath);
            final String _tmpRecorded_sound_path;
            _tmpRecorded_sound_path = _cursor.getString(_cursorIndexOfRecordedSoundPath);
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final int _tmpReminder_icon_id;
            _tmpReminder_icon_id = _cursor.getInt(_cursorIndexOfReminderIconId);
            _item = new ReminderEntry(_tmpId,_tmpTitle,_tmpBody,_tmpPriority,_tmpRepeat_interval,_tmpAlarm_status,_tmpReminderDateAndTime,_tmpPhoto_path,_tmpRecorded_sound_path,_tmpCategory,_tmpReminder_icon_id);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when mapping fails.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  // Returns a LiveData of all reminders sorted by priority, largest number first.
  @Override
  public LiveData<List<ReminderEntry>> loadAllReminders_priority_DESC() {
    // This mirrors the ascending priority query with the order reversed. For example, 3, 1, 2
    // comes back as 3, 2, 1.
    final String _sql = "SELECT * FROM reminder ORDER BY priority DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<ReminderEntry>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<ReminderEntry> compute() {
        // Registers the observer only once per LiveData instance.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("reminder") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("body");
          final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
          final int _cursorIndexOfRepeatInterval = _cursor.getColumnIndexOrThrow("repeat_interval");
          final int _cursorIndexOfAlarmStatus = _cursor.getColumnIndexOrThrow("alarm_status");
          final int _cursorIndexOfReminderDateAndTime = _cursor.getColumnIndexOrThrow("reminderDateAndTime");
          final int _cursorIndexOfPhotoPath = _cursor.getColumnIndexOrThrow("photo_path");
          final int _cursorIndexOfRecordedSoundPath = _cursor.getColumnIndexOrThrow("recorded_sound_path");
          final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
          final int _cursorIndexOfReminderIconId = _cursor.getColumnIndexOrThrow("reminder_icon_id");
          final List<ReminderEntry> _result = new ArrayList<ReminderEntry>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ReminderEntry _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpBody;
            _tmpBody = _cursor.getString(_cursorIndexOfBody);
            final int _tmpPriority;
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpRepeat_interval;
            _tmpRepeat_interval = _cursor.getInt(_cursorIndexOfRepeatInterval);
            final int _tmpAlarm_status;
            _tmpAlarm_status = _cursor.getInt(_cursorIndexOfAlarmStatus);
            final long _tmpReminderDateAndTime;
            _tmpReminderDateAndTime = _cursor.getLong(_cursorIndexOfReminderDateAndTime);
            final String _tmpPhoto_path;
            _tmpPhoto_path = _cursor.getString(_cursorIndexOfPhotoPath);
            final String _tmpRecorded_sound_path;
            _tmpRecorded_sound_path = _cursor.getString(_cursorIndexOfRecordedSoundPath);
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final int _tmpReminder_icon_id;
            _tmpReminder_icon_id = _cursor.getInt(_cursorIndexOfReminderIconId);
            _item = new ReminderEntry(_tmpId,_tmpTitle,_tmpBody,_tmpPriority,_tmpRepeat_interval,_tmpAlarm_status,_tmpReminderDateAndTime,_tmpPhoto_path,_tmpRecorded_sound_path,_tmpCategory,_tmpReminder_icon_id);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query goes back only when this LiveData is garbage-collected.
        _statement.release();
      }
    }.getLiveData();
  }

  // Returns a LiveData holding the single reminder with this id, or null when there is none. It
  // refreshes on any change to the table, not only to this row.
  @Override
  public LiveData<ReminderEntry> loadReminderById(int id) {
    final String _sql = "SELECT * FROM reminder WHERE id = ?";
    // The one placeholder is bound here, once. The id stays fixed for the life of this LiveData,
    // so a different id needs a new call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return new ComputableLiveData<ReminderEntry>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected ReminderEntry compute() {
        // Registers the observer only on the first compute.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("reminder") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("body");
          final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
          final int _cursorIndexOfRepeatInterval = _cursor.getColumnIndexOrThrow("repeat_interval");
          final int _cursorIndexOfAlarmStatus = _cursor.getColumnIndexOrThrow("alarm_status");
          final int _cursorIndexOfReminderDateAndTime = _cursor.getColumnIndexOrThrow("reminderDateAndTime");
          final int _cursorIndexOfPhotoPath = _cursor.getColumnIndexOrThrow("photo_path");
          final int _cursorIndexOfRecordedSoundPath = _cursor.getColumnIndexOrThrow("recorded_sound_path");
          final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
          final int _cursorIndexOfReminderIconId = _cursor.getColumnIndexOrThrow("reminder_icon_id");
          final ReminderEntry _result;
          // Only the first row is read. If the row is missing or has been deleted, the LiveData
          // posts null, so observers must handle a null value.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpBody;
            _tmpBody = _cursor.getString(_cursorIndexOfBody);
            final int _tmpPriority;
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpRepeat_interval;
            _tmpRepeat_interval = _cursor.getInt(_cursorIndexOfRepeatInterval);
            final int _tmpAlarm_status;
            _tmpAlarm_status = _cursor.getInt(_cursorIndexOfAlarmStatus);
            final long _tmpReminderDateAndTime;
            _tmpReminderDateAndTime = _cursor.getLong(_cursorIndexOfReminderDateAndTime);
            final String _tmpPhoto_path;
            _tmpPhoto_path = _cursor.getString(_cursorIndexOfPhotoPath);
            final String _tmpRecorded_sound_path;
            _tmpRecorded_sound_path = _cursor.getString(_cursorIndexOfRecordedSoundPath);
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final int _tmpReminder_icon_id;
            _tmpReminder_icon_id = _cursor.getInt(_cursorIndexOfReminderIconId);
            _result = new ReminderEntry(_tmpId,_tmpTitle,_tmpBody,_tmpPriority,_tmpRepeat_interval,_tmpAlarm_status,_tmpReminderDateAndTime,_tmpPhoto_path,_tmpRecorded_sound_path,_tmpCategory,_tmpReminder_icon_id);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor on both the found and not-found paths.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  // Reads every reminder at once on the calling thread, with no LiveData and no transaction. The
  // result order is not defined because the query has no ORDER BY.
  @Override
  public List<ReminderEntry> loadReminders() {
    final String _sql = "SELECT * FROM reminder";
    // This statement serves exactly one query, so it is released in the finally block below
    // instead of being kept.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Looks up columns by name, the same mapping the LiveData reads use.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("body");
      final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
      final int _cursorIndexOfRepeatInterval = _cursor.getColumnIndexOrThrow("repeat_interval");
      final int _cursorIndexOfAlarmStatus = _cursor.getColumnIndexOrThrow("alarm_status");
      final int _cursorIndexOfReminderDateAndTime = _cursor.getColumnIndexOrThrow("reminderDateAndTime");
      final int _cursorIndexOfPhotoPath = _cursor.getColumnIndexOrThrow("photo_path");
      final int _cursorIndexOfRecordedSoundPath = _cursor.getColumnIndexOrThrow("recorded_sound_path");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfReminderIconId = _cursor.getColumnIndexOrThrow("reminder_icon_id");
      // An empty table gives an empty list.
      final List<ReminderEntry> _result = new ArrayList<ReminderEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReminderEntry _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpBody;
        _tmpBody = _cursor.getString(_cursorIndexOfBody);
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        final int _tmpRepeat_interval;
        _tmpRepeat_interval = _cursor.getInt(_cursorIndexOfRepeatInterval);
        final int _tmpAlarm_status;
        _tmpAlarm_status = _cursor.getInt(_cursorIndexOfAlarmStatus);
        final long _tmpReminderDateAndTime;
        _tmpReminderDateAndTime = _cursor.getLong(_cursorIndexOfReminderDateAndTime);
        final String _tmpPhoto_path;
        _tmpPhoto_path = _cursor.getString(_cursorIndexOfPhotoPath);
        final String _tmpRecorded_sound_path;
        _tmpRecorded_sound_path = _cursor.getString(_cursorIndexOfRecordedSoundPath);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        final int _tmpReminder_icon_id;
        _tmpReminder_icon_id = _cursor.getInt(_cursorIndexOfReminderIconId);
        // The constructor takes the same argument order as every other read in this class.
        _item = new ReminderEntry(_tmpId,_tmpTitle,_tmpBody,_tmpPriority,_tmpRepeat_interval,_tmpAlarm_status,_tmpReminderDateAndTime,_tmpPhoto_path,_tmpRecorded_sound_path,_tmpCategory,_tmpReminder_icon_id);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled statement is released. Both happen even if mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Overwrites every column of the row whose id matches the entry. If no row matches, nothing
  // changes and no error is raised.
  @Override
  public void updateReminder(ReminderEntry reminder) {
    __db.beginTransaction();
    try {
      // handle binds the entry into the full-row UPDATE and runs it. A throw here skips
      // setTransactionSuccessful, so the finally rolls back.
      __updateAdapterOfReminderEntry.handle(reminder);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Changes only alarm_status for one row and leaves the other columns untouched.
  @Override
  public void updateReminder_AlarmStatus(int id, int alarm_status) {
    // The statement is borrowed before the transaction starts. The finally returns it after
    // endTransaction, so it goes back to the holder even when execution fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReminder_AlarmStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The method takes id first, but the SQL wants the status at position 1 and the id at
      // position 2. For example, updating id 4 to status 1 binds 1 and then 4.
      _stmt.bindLong(_argIndex, alarm_status);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      // The affected-row count is discarded. An unknown id updates zero rows and still commits
      // normally.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateReminder_AlarmStatus.release(_stmt);
    }
  }

  // Changes only the stored time for one row.
  @Override
  public void updateReminder_DateTime(int id, long reminderDateAndTime) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReminder_DateTime.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The time goes to position 1 and the id to position 2, the reverse of the parameter order.
      _stmt.bindLong(_argIndex, reminderDateAndTime);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      // An id with no row updates nothing and reports nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returned in finally, after the transaction ends, on success or failure alike.
      __preparedStmtOfUpdateReminder_DateTime.release(_stmt);
    }
  }

  // Sets both time and alarm_status in one statement. The two columns either both change or, if
  // execution fails, neither does.
  @Override
  public void updateReminder_DateTime_AlarmStatus(int id, long reminderDateAndTime, int alarm_status) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReminder_DateTime_AlarmStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Bind order is time, status, id, matching the SET list and then the WHERE clause. It does
      // not follow the parameter order.
      _stmt.bindLong(_argIndex, reminderDateAndTime);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, alarm_status);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, id);
      // If no row has the id, the transaction still commits with nothing changed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The shared statement goes back to its holder only after the transaction has ended.
      __preparedStmtOfUpdateReminder_DateTime_AlarmStatus.release(_stmt);
    }
  }
}
