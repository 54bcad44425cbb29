/*
 * Tests the home-screen widget from the launcher's side. bindWidget binds a widget id and sends
 * the system's update broadcast to the provider, which builds the widget's views. factory starts
 * the remote views service and loads its rows. fill puts those rows into the widget's list the way
 * a launcher would, so clicks behave as they do on a device. The tests store reminders at chosen
 * times and statuses, then check which rows appear, what they show, how they are coloured and
 * which activity a click starts. The clock is reset before each test because the rows' dates are
 * judged against today.
 */
package metu.mobi.aareminder.pro.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import metu.mobi.aareminder.pro.AppTestBase;
import metu.mobi.aareminder.pro.R;
import metu.mobi.aareminder.pro.main.ReminderDetailActivity;
import metu.mobi.aareminder.pro.main.ReminderMainActivity;

/**
 * Job 15: the home-screen widget, updated through the manifest's receiver, its rows from the
 * manifest's service.
 */
public class ReminderWidgetTest extends AppTestBase {

    /**
     * The framework (DateUtils) reads the host's clock, which Robolectric starts near 1970; a
     * device's clock shows the real time.
     */
    @Before
    public void setClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /**
     * Returns the local time `offset` days from today at the given hour, minute and second, with
     * milliseconds cleared. For example, day(0, 23, 59, 59) is the last second of today, and
     * day(1, 0, 0, 0) is the first instant of tomorrow.
     */
    private static long day(int offset, int hour, int minute, int second) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, offset);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, second);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    private RemoteViewsFactory factory() {
        RemoteViewsFactory factory = Robolectric.buildService(ReminderWidgetRemoteViewsService.class).create().get()
                .onGetViewFactory(new Intent());
        // onDataSetChanged must follow onCreate before getCount or getViewAt, since that is when
        // the factory loads its rows.
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    /**
     * Plays the launcher: binds widget 7 and sends the update the system sends.
     */
    private ListView bindWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Binding id 7 to the provider lets the shadow manager record the views the provider sends
        // for it.
        shadowOf(manager).bindAppWidgetId(7, new ComponentName(app, ReminderWidgetProvider.class));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{7}));
        // Runs the broadcast so that the provider's update is in place before the views are read
        // back.
        idle();
        return shadowOf(manager).getViewFor(7).findViewById(R.id.widgetListView);
    }

    /**
     * Plays the launcher's list adapter: the factory's rows, marked as collection items.
     */
    private void fill(ListView list, RemoteViewsFactory factory) {
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return factory.getCount(); }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return factory.getItemId(position); }
            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews row = factory.getViewAt(position);
                // Marking each row as a collection child makes its fill-in click intent merge with
                // the list's pending intent template. Without the mark, a row click would not
                // start the detail screen.
                ReflectionHelpers.callInstanceMethod(row, "addFlags", ClassParameter.from(int.class,
                        (int) ReflectionHelpers.getStaticField(RemoteViews.class, "FLAG_WIDGET_IS_COLLECTION_CHILD")));
                return row.apply(app, parent);
            }
        });
        // A fixed measure and layout makes the ListView create its child views; before layout,
        // getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1000);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetListsTodaysRemindersAndOpensThem() {
        // Four reminders sit on the edges of today: one second before midnight yesterday, today's
        // first and last second, and tomorrow's first instant. Only the two in between should be
        // listed.
        store("Yesterday", "-", 1, 0, 1, day(-1, 23, 59, 59));
        store("Early", "-", 1, 0, 1, day(0, 0, 0, 0));
        int late = store("Late", "Lock up", 2, 0, 1, day(0, 23, 59, 59)).getId();
        store("Tomorrow", "-", 1, 0, 1, day(1, 0, 0, 0));

        ListView list = bindWidget();
        ((View) list.getParent().getParent()).findViewById(R.id.widgetTitleLabel).performClick();
        assertEquals(ReminderMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        RemoteViewsFactory factory = factory();
        assertEquals(2, factory.getCount());
        fill(list, factory);
        assertEquals("Early", text(list.getChildAt(0), R.id.txt_reminder_title));
        View row = list.getChildAt(1);
        assertEquals("Lock up", text(row, R.id.txt_reminder_body));
        // The date column uses a weekday and month-day-year with two-space separators, while the
        // time column below is in 24-hour form.
        assertEquals(new SimpleDateFormat("EEEE  MM-dd-yyyy  ", Locale.getDefault()).format(day(0, 23, 59, 59)),
                text(row, R.id.txt_date_time));
        assertEquals("23:59", text(row, R.id.txt_day));

        // Clicking the second row should start the detail screen with the id of the "Late"
        // reminder, which arrives through the merged fill-in intent.
        list.performItemClick(row, 1, 1);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ReminderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(late, detail.getIntExtra(ReminderDetailActivity.EXTRA_REMINDER_ID, -1));
    }

    @Test
    public void rowColourAndIconFollowTheAlarmStatus() {
        // The statuses, colours and icons are parallel arrays: status 0 should give red with the
        // stop icon, 1 green with the normal icon, 4 blue-grey with the snooze icon and 2 the
        // other green with the repeat icon.
        int[] statuses = {0, 1, 4, 2};
        int[] colours = {R.color.md_red_600, R.color.md_green_600, R.color.md_blue_grey_600, R.color.green4};
        int[] icons = {R.drawable.ico_stop, R.drawable.ico_normal, R.drawable.ico_snooze, R.drawable.ico_repeat_new};
        for (int status : statuses) {
            // All four reminders are set for the same time today, so the check assumes the rows
            // come back in the order they were stored.
            store("S" + status, "-", 1, 0, status, day(0, 12, 0, 0));
        }
        RemoteViewsFactory factory = factory();
        for (int i = 0; i < statuses.length; i++) {
            // Applying without a parent is enough here, since only the row's own views are read.
            View row = factory.getViewAt(i).apply(app, null);
            assertEquals(ContextCompat.getColor(app, colours[i]), ((TextView) row.findViewById(R.id.txt_day)).getCurrentTextColor());
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.imgage_ico)).getDrawable()).getCreatedFromResId());
        }
    }
}
