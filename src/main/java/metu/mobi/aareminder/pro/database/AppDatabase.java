package metu.mobi.aareminder.pro.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

/**
 * The app's one database, the file "AAReminder". Backup and restore copy and replace that file,
 * so they close the instance first with destroyInstance; the next getInstance opens it afresh.
 */
@Database(entities = {ReminderEntry.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static final Object LOCK = new Object();
    private static final String DATABASE_NAME = "AAReminder";
    private static AppDatabase sInstance;

    public static AppDatabase getInstance(Context context) {
        synchronized (LOCK) {
            if (sInstance == null) {
                // The boot receiver and the backup screen query on the main thread.
                sInstance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME)
                        .allowMainThreadQueries()
                        .build();
            }
            return sInstance;
        }
    }

    public static void destroyInstance() {
        synchronized (LOCK) {
            if (sInstance != null) {
                sInstance.close();
                sInstance = null;
            }
        }
    }

    public abstract ReminderDao reminderDao();
}
