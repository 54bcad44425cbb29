package metu.mobi.aareminder.pro.main;

import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import metu.mobi.aareminder.pro.R;
import metu.mobi.aareminder.pro.alarm.ReminderManager;
import metu.mobi.aareminder.pro.database.AppDatabase;
import metu.mobi.aareminder.pro.database.ReminderEntry;
import metu.mobi.aareminder.pro.utils.RecyclerItemClickListener;
import metu.mobi.aareminder.pro.widget.ReminderWidgetProvider;

/**
 * The list of all reminders, sorted by date or priority. A tap opens the detail, a long press
 * selects a row for deletion.
 */
public class ReminderMainActivity extends AppCompatActivity {

    private ReminderAdapter mAdapter;
    private AppDatabase mDb;
    private LiveData<List<ReminderEntry>> mReminders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_main);

        RecyclerView recyclerView = findViewById(R.id.recyclerViewReminders);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ReminderAdapter(this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(ReminderMainActivity.this, ReminderDetailActivity.class);
                intent.putExtra(ReminderDetailActivity.EXTRA_REMINDER_ID, mAdapter.getReminders().get(position).getId());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                ReminderEntry entry = mAdapter.getReminders().get(position);
                if (!mAdapter.mSelectedReminderEntries.remove(entry)) {
                    mAdapter.mSelectedReminderEntries.add(entry);
                }
                mAdapter.notifyItemChanged(position);
            }
        }));

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ReminderMainActivity.this, AddReminderActivity.class));
            }
        });

        mDb = AppDatabase.getInstance(this);
        observeReminders(mDb.reminderDao().loadAllReminders_date_ASC());
    }

    /**
     * Shows the reminders of the given query, in place of the one observed so far.
     */
    private void observeReminders(LiveData<List<ReminderEntry>> reminders) {
        if (mReminders != null) {
            mReminders.removeObservers(this);
        }
        mReminders = reminders;
        mReminders.observe(this, mAdapter::setReminders);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mAdapter.getFilter().filter(newText);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sort_date_asc:
                observeReminders(mDb.reminderDao().loadAllReminders_date_ASC());
                return true;
            case R.id.action_sort_date_desc:
                observeReminders(mDb.reminderDao().loadAllReminders_date_DESC());
                return true;
            case R.id.action_sort_priority_asc:
                observeReminders(mDb.reminderDao().loadAllReminders_priority_ASC());
                return true;
            case R.id.action_sort_priority_desc:
                observeReminders(mDb.reminderDao().loadAllReminders_priority_DESC());
                return true;
            case R.id.action_delete:
                deleteSelectedReminders();
                return true;
            case R.id.action_backup:
                startActivity(new Intent(this, RemoteBackupActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancels the alarms of the selected reminders, then deletes their rows off the main thread.
     */
    private void deleteSelectedReminders() {
        final List<ReminderEntry> selected = new ArrayList<>(mAdapter.mSelectedReminderEntries);
        mAdapter.mSelectedReminderEntries.clear();
        ReminderManager reminderManager = new ReminderManager();
        for (ReminderEntry entry : selected) {
            reminderManager.cancelTimeAlarm(entry.getId());
        }
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                for (ReminderEntry entry : selected) {
                    mDb.reminderDao().deleteReminder(entry);
                }
                ReminderWidgetProvider.sendRefreshBroadcast(getApplicationContext());
            }
        });
    }
}
