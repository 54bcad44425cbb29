package metu.mobi.aareminder.pro.database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

/**
 * One row of the reminder table. repeat_interval holds the repeat spinner position, and
 * reminderDateAndTime the alarm time in milliseconds since the epoch.
 */
@Entity(tableName = "reminder")
public class ReminderEntry {

    @PrimaryKey(autoGenerate = true)
    private int id;
    private String title;
    private String body;
    private int priority;
    private int repeat_interval;
    private int alarm_status;
    private long reminderDateAndTime;
    private String photo_path;
    private String recorded_sound_path;
    private String category;
    private int reminder_icon_id;

    /**
     * For a new reminder: the database picks the id when the row is inserted.
     */
    @Ignore
    public ReminderEntry(String title, String body, int priority, int repeat_interval, int alarm_status, long reminderDateAndTime,
                         String photo_path, String recorded_sound_path, String category, int reminder_icon_id) {
        this(0, title, body, priority, repeat_interval, alarm_status, reminderDateAndTime, photo_path, recorded_sound_path, category, reminder_icon_id);
    }

    public ReminderEntry(int id, String title, String body, int priority, int repeat_interval, int alarm_status, long reminderDateAndTime,
                         String photo_path, String recorded_sound_path, String category, int reminder_icon_id) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.priority = priority;
        this.repeat_interval = repeat_interval;
        this.alarm_status = alarm_status;
        this.reminderDateAndTime = reminderDateAndTime;
        this.photo_path = photo_path;
        this.recorded_sound_path = recorded_sound_path;
        this.category = category;
        this.reminder_icon_id = reminder_icon_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public int getPriority() {
        return priority;
    }

    public int getRepeat_interval() {
        return repeat_interval;
    }

    public int getAlarm_status() {
        return alarm_status;
    }

    public long getReminderDateAndTime() {
        return reminderDateAndTime;
    }

    public String getPhoto_path() {
        return photo_path;
    }

    public String getRecorded_sound_path() {
        return recorded_sound_path;
    }

    public String getCategory() {
        return category;
    }

    public int getReminder_icon_id() {
        return reminder_icon_id;
    }
}
