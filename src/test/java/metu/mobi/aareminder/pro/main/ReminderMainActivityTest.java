/*
 * Tests ReminderMainActivity's RecyclerView list. Each test stores reminders, opens the activity
 * and waits through shows() until the rows show the expected titles in order. Rows are read by
 * measuring and laying out the list at 480 by 1600, so that view holders exist for each position.
 * Taps and long presses are built as down and up events, with the main looper's clock moved
 * forward in between. Sorting, deleting and searching go through the toolbar menu's item ids.
 */
package metu.mobi.aareminder.pro.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Filter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import metu.mobi.aareminder.pro.AppTestBase;
import metu.mobi.aareminder.pro.R;
import metu.mobi.aareminder.pro.alarm.ReminderManager;
import metu.mobi.aareminder.pro.database.ReminderEntry;

/**
 * The reminder list: its orders, search, tap, selection and deletion, and how a row is drawn.
 */
public class ReminderMainActivityTest extends AppTestBase {

    /**
     * Set by open() and used by every helper below.
     */
    private ReminderMainActivity activity;
    private RecyclerView list;

    /** 2031-03-14 (a Friday) 21:05 plus the given days. */
    private static long at(int days) {
        Calendar calendar = Calendar.getInstance();
        // Calendar rolls an overflowing day into the next month; at(0) is the Friday and at(4)
        // falls four days later.
        calendar.set(2031, Calendar.MARCH, 14 + days, 21, 5, 0);
        return calendar.getTimeInMillis();
    }

    private void open() {
        activity = Robolectric.buildActivity(ReminderMainActivity.class).setup().visible().get();
        list = activity.findViewById(R.id.recyclerViewReminders);
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
    }

    /** Lays the list out as a frame would and returns the row at that position. */
    private View row(int position) {
        // Without a measure and layout pass no view holder is bound, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Uses the adapter's count, which is the filtered count while a search is active.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(text(row(i), R.id.txt_reminder_title));
        }
        return titles;
    }

    /** Waits for the list to show these titles, top to bottom. */
    private void shows(String... expected) {
        try {
            waitFor(() -> titles().equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            // Compares once more so that a timeout fails with both lists in the message.
            assertEquals(Arrays.asList(expected), titles());
        }
    }

    /** A finger on the row for that long: a tap, or a long press past the timeout. */
    private void touch(int position, long millis) {
        View row = row(position);
        // The centre of the row, so the touch lands inside it.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves the main looper's clock forward by millis: 0 makes a tap, and more than the
        // long-press timeout lets the long press fire.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
        // The same down time and position make the up event end the same gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void search(String query) {
        MenuItem item = menu().findItem(R.id.action_search);
        // Expanding the action view makes the SearchView live; submit false filters as if typed.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
    }

    private int color(int id) {
        return ContextCompat.getColor(app, id);
    }

    @Test
    public void listSortsSearchesOpensAndDeletes() {
        // Priorities are A=2, B=3, C=1 and dates run A, B, C, so each sort gives a different
        // order: date descending C,B,A; priority ascending C,A,B; priority descending B,A,C.
        ReminderEntry a = store("A", "", 2, 0, 1, at(0));
        ReminderEntry b = store("B", "", 3, 0, 1, at(1));
        store("C", "", 1, 0, 1, at(2));
        ReminderManager manager = new ReminderManager();
        // Only A and B get alarms, so deleting B must leave A's alarm as the only one.
        manager.setReminder(a.getId(), Calendar.getInstance(), "A", "", 0, 1);
        manager.setReminder(b.getId(), Calendar.getInstance(), "B", "", 0, 1);
        open();
        shows("A", "B", "C");
        menu().performIdentifierAction(R.id.action_sort_date_desc, 0);
        shows("C", "B", "A");
        menu().performIdentifierAction(R.id.action_sort_priority_asc, 0);
        shows("C", "A", "B");
        menu().performIdentifierAction(R.id.action_sort_priority_desc, 0);
        shows("B", "A", "C");
        menu().performIdentifierAction(R.id.action_sort_date_asc, 0);
        shows("A", "B", "C");

        // A tap on position 1 (B) opens the detail screen with B's id.
        touch(1, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReminderDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(b.getId(), started.getIntExtra("extraReminderId", -1));

        // A long press selects the row and paints it in the selected colour; delete then removes
        // the selected rows.
        touch(1, ViewConfiguration.getLongPressTimeout() + 100);
        assertEquals(color(R.color.list_item_selected_state), ((ColorDrawable) row(1).getBackground()).getColor());
        menu().performIdentifierAction(R.id.action_delete, 0);
        shows("A", "C");
        assertNull(load(b.getId()));
        assertEquals(1, alarms().size());
        // The remaining alarm's request code is A's id.
        assertEquals(a.getId(), shadowOf(alarms().get(0).operation).getRequestCode());
    }

    /**
     * The title matches whatever its case, the body too; an empty query brings all back, and a
     * tap then opens the row shown, not the one at that place in the full list.
     */
    @Test
    public void searchFiltersByTitleOrBodyAndTapsTheShownRow() {
        store("Dentist", "bring card", 1, 0, 1, at(0));
        ReminderEntry walk = store("Walk", "the dog", 1, 0, 1, at(1));
        store("Shop", "Milk and bread", 1, 0, 1, at(2));
        open();
        shows("Dentist", "Walk", "Shop");
        // The filter's worker thread only builds the result; the shown rows change on the main thread.
        Filter filter = ((ReminderAdapter) list.getAdapter()).getFilter();
        // Calls performFiltering directly; the count staying at 3 shows that it does not change
        // the adapter's rows.
        ReflectionHelpers.callInstanceMethod(filter, "performFiltering", ReflectionHelpers.ClassParameter.from(CharSequence.class, "walk"));
        assertEquals(3, list.getAdapter().getItemCount());
        // Mixed case still matches "Walk".
        search("wALk");
        shows("Walk");
        // Position 0 of the filtered list is Walk, so the extra must be Walk's id and not
        // Dentist's.
        touch(0, 0);
        assertEquals(walk.getId(), shadowOf(activity).getNextStartedActivity().getIntExtra("extraReminderId", -1));
        // "card" appears only in Dentist's body, "bring card".
        search("card");
        shows("Dentist");
        search("");
        shows("Dentist", "Walk", "Shop");
    }

    /**
     * A second long press deselects; only what is still selected is deleted.
     */
    @Test
    public void longPressTogglesTheSelection() {
        store("A", "", 1, 0, 1, at(0));
        store("B", "", 1, 0, 1, at(1));
        open();
        shows("A", "B");
        long press = ViewConfiguration.getLongPressTimeout() + 100;
        // Selects A, selects B, then deselects A, so only B is selected when delete runs.
        touch(0, press);
        touch(1, press);
        touch(0, press);
        assertEquals(color(R.color.list_item_normal_state), ((ColorDrawable) row(0).getBackground()).getColor());
        menu().performIdentifierAction(R.id.action_delete, 0);
        shows("A");
    }

    /**
     * Status colours of the date and time, priority badge colours, and the date and time formats
     * of the settings, read again on every bind.
     */
    @Test
    public void rowsShowStatusPriorityAndFormattedDate() {
        // Statuses 4, 1, 0 and 2 on the first four rows match statusColors in that order;
        // priorities 1, 2 and 3 on the first three rows match badgeColors.
        store("snoozed", "", 1, 0, 4, at(0));
        store("on", "", 2, 0, 1, at(1));
        store("off", "", 3, 0, 0, at(2));
        store("repeating", "", 3, 3, 2, at(3));
        // at(4) minus 20 h 35 min: 21:05 less 20:35 is 00:30 on the same day, so the 24-hour time
        // reads "00:30".
        store("midnight", "", 1, 0, 1, at(4) - (20 * 60 + 35) * 60000L);
        open();
        shows("snoozed", "on", "off", "repeating", "midnight");
        int[] statusColors = {R.color.md_blue_grey_600, R.color.md_green_600, R.color.md_red_600, R.color.green4};
        int[] badgeColors = {R.color.materialRed, R.color.materialOrange, R.color.materialYellow};
        // Only the first four rows are checked; the fifth has status 1 like the second.
        for (int i = 0; i < 4; i++) {
            assertEquals(color(statusColors[i]), ((TextView) row(i).findViewById(R.id.txt_date_time)).getCurrentTextColor());
            assertEquals(color(statusColors[i]), ((TextView) row(i).findViewById(R.id.txt_day)).getCurrentTextColor());
        }
        for (int i = 0; i < 3; i++) {
            // The colour the badge paints with: the state behind getColor() is shared by all badges.
            Paint fill = ReflectionHelpers.getField(row(i).findViewById(R.id.priorityTextView).getBackground(), "mFillPaint");
            // The badge text is the priority number.
            assertEquals(color(badgeColors[i]), fill.getColor());
            assertEquals(String.valueOf(i + 1), text(row(i), R.id.priorityTextView));
        }
        // Default text is the weekday, two spaces, MM-dd-yyyy and two trailing spaces; the time
        // goes in its own view in 24-hour form.
        assertEquals("Friday  03-14-2031  ", text(row(0), R.id.txt_date_time));
        assertEquals("21:05", text(row(0), R.id.txt_day));
        assertEquals("00:30", text(row(4), R.id.txt_day));

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("date_format", "2").putBoolean("time_format", false).commit();
        // Rebinding alone picks up the new settings, without opening the screen again.
        list.getAdapter().notifyDataSetChanged();
        assertEquals("Friday  14-03-2031  ", text(row(0), R.id.txt_date_time));
        assertEquals("09:05 PM", text(row(0), R.id.txt_day));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("date_format", "3").commit();
        list.getAdapter().notifyDataSetChanged();
        assertEquals("Friday  2031-03-14  ", text(row(0), R.id.txt_date_time));
    }
}
