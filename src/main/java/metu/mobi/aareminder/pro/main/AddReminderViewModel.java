/*
 * Holds the LiveData for one reminder, which the database's reminder DAO returns once, in the
 * constructor, for the given id; getReminder hands back that same object on every call.
 */
package metu.mobi.aareminder.pro.main;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import metu.mobi.aareminder.pro.database.AppDatabase;
import metu.mobi.aareminder.pro.database.ReminderEntry;

public class AddReminderViewModel extends ViewModel {
    private final LiveData<ReminderEntry> reminder;
    public AddReminderViewModel(AppDatabase database, int reminderId) {
        reminder = database.reminderDao().loadReminderById(reminderId);
    }


    public LiveData<ReminderEntry> getReminder() {
        return reminder;
    }
}
