/*
 * Builds AddReminderViewModel instances for a ViewModelProvider from the database and reminder id
 * captured at construction. create ignores the requested class and always returns that type, cast
 * unchecked to T.
 */
package metu.mobi.aareminder.pro.main;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import metu.mobi.aareminder.pro.database.AppDatabase;

public class AddReminderViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final AppDatabase mDb;
    private final int mReminderId;

    public AddReminderViewModelFactory(AppDatabase database, int reminderId) {
        mDb = database;
        mReminderId = reminderId;
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new AddReminderViewModel(mDb, mReminderId);
    }
}
