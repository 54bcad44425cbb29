package metu.mobi.aareminder.pro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import metu.mobi.aareminder.pro.database.AppDatabase;
import metu.mobi.aareminder.pro.database.ReminderDao;
import metu.mobi.aareminder.pro.database.ReminderEntry;
import metu.mobi.aareminder.pro.main.AppExecutors;

/**
 * What the job tests share: the app as Robolectric starts it from the manifest, its real database
 * and AlarmManager, and waiting for the work the app hands to other threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();

    /**
     * Android creates the manifest's content providers when the app starts; Robolectric does on
     * first use. Picasso takes its context from its provider.
     */
    @Before
    public void createProviders() {
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".com.squareup.picasso").close();
    }

    /**
     * The database singleton outlives a test's files, so each test closes it.
     */
    @After
    public void closeDatabase() {
        drainDiskIO();
        AppDatabase.destroyInstance();
    }

    protected ReminderDao dao() {
        return AppDatabase.getInstance(app).reminderDao();
    }

    /**
     * Stores a reminder as the add form does and returns it with its new id.
     */
    protected ReminderEntry store(String title, String body, int priority, int repeatPosition, int alarmStatus, long millis) {
        ReminderEntry entry = new ReminderEntry(title, body, priority, repeatPosition, alarmStatus, millis, null, null, "", 0);
        entry.setId((int) dao().insertReminder(entry));
        return entry;
    }

    protected ReminderEntry load(int id) {
        for (ReminderEntry entry : dao().loadReminders()) {
            if (entry.getId() == id) {
                return entry;
            }
        }
        return null;
    }

    protected List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * January 31 of last year, and the last day of the February after it.
     */
    protected static Calendar lastJanuary31() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -1);
        date.set(Calendar.MONTH, Calendar.JANUARY);
        date.set(Calendar.DAY_OF_MONTH, 31);
        return date;
    }

    protected static int lastOfFebruary(Calendar january) {
        Calendar february = (Calendar) january.clone();
        february.set(Calendar.DAY_OF_MONTH, 1);
        february.add(Calendar.MONTH, 1);
        return february.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the disk executor has run everything handed to it so far.
     */
    protected static void drainDiskIO() {
        CountDownLatch done = new CountDownLatch(1);
        AppExecutors.getInstance().diskIO().execute(done::countDown);
        try {
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper and the disk executor until the condition holds, as the app's threads
     * (Room's LiveData, Picasso, the Tasks) deliver their results there.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            drainDiskIO();
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
