package metu.mobi.aareminder.pro.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Written in the form Room's annotation processor gives, which does not run in this build:
 * Room.databaseBuilder finds this class by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class AppDatabase_Impl extends AppDatabase {
  private volatile ReminderDao _reminderDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reminder` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `body` TEXT, `priority` INTEGER NOT NULL, `repeat_interval` INTEGER NOT NULL, `alarm_status` INTEGER NOT NULL, `reminderDateAndTime` INTEGER NOT NULL, `photo_path` TEXT, `recorded_sound_path` TEXT, `category` TEXT, `reminder_icon_id` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5d8a4c1e0f2b7d3a9c6e1f4b8a2d7c50\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `reminder`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsReminder = new HashMap<String, TableInfo.Column>(11);
        _columnsReminder.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsReminder.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsReminder.put("body", new TableInfo.Column("body", "TEXT", false, 0));
        _columnsReminder.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0));
        _columnsReminder.put("repeat_interval", new TableInfo.Column("repeat_interval", "INTEGER", true, 0));
        _columnsReminder.put("alarm_status", new TableInfo.Column("alarm_status", "INTEGER", true, 0));
        _columnsReminder.put("reminderDateAndTime", new TableInfo.Column("reminderDateAndTime", "INTEGER", true, 0));
        _columnsReminder.put("photo_path", new TableInfo.Column("photo_path", "TEXT", false, 0));
        _columnsReminder.put("recorded_sound_path", new TableInfo.Column("recorded_sound_path", "TEXT", false, 0));
        _columnsReminder.put("category", new TableInfo.Column("category", "TEXT", false, 0));
        _columnsReminder.put("reminder_icon_id", new TableInfo.Column("reminder_icon_id", "INTEGER", true, 0));
        final TableInfo _infoReminder = new TableInfo("reminder", _columnsReminder, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingReminder = TableInfo.read(_db, "reminder");
        if (! _infoReminder.equals(_existingReminder)) {
          throw new IllegalStateException("Migration didn't properly handle reminder(metu.mobi.aareminder.pro.database.ReminderEntry).\n"
                  + " Expected:\n" + _infoReminder + "\n"
                  + " Found:\n" + _existingReminder);
        }
      }
    }, "5d8a4c1e0f2b7d3a9c6e1f4b8a2d7c50", "3b0e6f9a2c4d8e1b7a5f0c3d9e2b6a41");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "reminder");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `reminder`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ReminderDao reminderDao() {
    if (_reminderDao != null) {
      return _reminderDao;
    } else {
      synchronized(this) {
        if(_reminderDao == null) {
          _reminderDao = new ReminderDao_Impl(this);
        }
        return _reminderDao;
      }
    }
  }
}
