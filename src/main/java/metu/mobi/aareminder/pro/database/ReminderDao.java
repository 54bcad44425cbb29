package metu.mobi.aareminder.pro.database;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

/**
 * Queries on the reminder table; ReminderDao_Impl holds the code Room generated for them.
 */
@Dao
public interface ReminderDao {

    @Query("SELECT * FROM reminder ORDER BY reminderDateAndTime ASC")
    LiveData<List<ReminderEntry>> loadAllReminders_date_ASC();

    @Query("SELECT * FROM reminder ORDER BY reminderDateAndTime DESC")
    LiveData<List<ReminderEntry>> loadAllReminders_date_DESC();

    @Query("SELECT * FROM reminder ORDER BY priority ASC")
    LiveData<List<ReminderEntry>> loadAllReminders_priority_ASC();

    @Query("SELECT * FROM reminder ORDER BY priority DESC")
    LiveData<List<ReminderEntry>> loadAllReminders_priority_DESC();

    @Query("SELECT * FROM reminder WHERE id = :id")
    LiveData<ReminderEntry> loadReminderById(int id);

    @Query("SELECT * FROM reminder")
    List<ReminderEntry> loadReminders();

    @Insert
    long insertReminder(ReminderEntry reminder);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateReminder(ReminderEntry reminder);

    @Delete
    void deleteReminder(ReminderEntry reminder);

    @Query("UPDATE reminder SET alarm_status = :alarm_status  WHERE id = :id")
    void updateReminder_AlarmStatus(int id, int alarm_status);

    @Query("UPDATE reminder SET reminderDateAndTime = :reminderDateAndTime  WHERE id = :id")
    void updateReminder_DateTime(int id, long reminderDateAndTime);

    @Query("UPDATE reminder SET reminderDateAndTime = :reminderDateAndTime, alarm_status = :alarm_status  WHERE id = :id")
    void updateReminder_DateTime_AlarmStatus(int id, long reminderDateAndTime, int alarm_status);
}
