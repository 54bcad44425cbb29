/*
 * Supplies the rows of the reminder widget's list, showing only reminders due today. The host
 * calls onDataSetChanged to reload and filter entries into mReminderEntries, then reads that list
 * through getCount and getViewAt. getViewAt formats each entry's time, date and weekday from the
 * user's preferences and colours the row by alarm status. Each row carries a fill-in intent with
 * the reminder id, which completes the click template set by the widget provider.
 */
package metu.mobi.aareminder.pro.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import metu.mobi.aareminder.pro.R;
import metu.mobi.aareminder.pro.database.AppDatabase;
import metu.mobi.aareminder.pro.database.ReminderEntry;

class ReminderWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private static final String DATE_FORMAT_ONE = "MM-dd-yyyy";
    private static final String DATE_FORMAT_TWO = "dd-MM-yyyy";
    private static final String DATE_FORMAT_THREE = "yyyy-MM-dd";
    private static final String DAY_FORMAT = "EEEE";
    private static final String TIME_FORMAT = "hh:mm a";
    /**
     * Hours run 0 to 23, so half past midnight is shown as "00:30".
     */
    private static final String TIME_FORMAT_Military = "HH:mm";

    private final Context mContext;
    /**
     * Null until the first onDataSetChanged, which getCount and getViewAt guard against.
     */
    private List<ReminderEntry> mReminderEntries;

    /**
     * The intent is ignored, so every factory shows the same list.
     */
    public ReminderWidgetRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
    }

    /**
     * Gives the full weekday name in the default locale, for example "Monday" with an English
     * locale.
     */
    private String getDayofTheWeek(Calendar calendar){
        SimpleDateFormat sdf = new SimpleDateFormat(DAY_FORMAT, Locale.getDefault());
        return sdf.format(calendar.getTime());
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {

        // Only today's reminders are shown in the widget.
        List<ReminderEntry> filterList = new ArrayList<ReminderEntry>();

        // The call arrives over Binder from the widget host. Clearing the caller identity makes
        // the database access run as this app, and the identity is restored after filtering.
        final long identityToken = Binder.clearCallingIdentity();
        AppDatabase db = AppDatabase.getInstance(mContext);
        mReminderEntries = db.reminderDao().loadReminders();

        // DateUtils.isToday checks each timestamp against the current local day, so a reminder at
        // 23:59 today stays and one at 00:01 tomorrow is dropped.
        for (int i = 0; i < mReminderEntries.size(); i++){
            if (DateUtils.isToday( mReminderEntries.get(i).getReminderDateAndTime()))
            {
                filterList.add(mReminderEntries.get(i));
            }
        }

        mReminderEntries = filterList;
        Binder.restoreCallingIdentity(identityToken);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return mReminderEntries == null ? 0 : mReminderEntries.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Guards against a row being requested when no entries are loaded.
        if (position == AdapterView.INVALID_POSITION ||
                mReminderEntries == null || mReminderEntries.size() == 0) {
            return null;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Until the user sets these, the defaults are 24-hour time and date format "1", month
        // first.
        boolean is24Clock = pref.getBoolean("time_format", true);
        String dateFormatPerf = pref.getString("date_format", "1");

        Calendar calCurrent = Calendar.getInstance();
        ReminderEntry entry = mReminderEntries.get(position);
        int entryId = entry.getId();
        String title = entry.getTitle();
        String body = entry.getBody();
        Long dateTime = entry.getReminderDateAndTime();

        Date date = new Date(dateTime);
        calCurrent.setTime(date);
        SimpleDateFormat sdf;

        // A reminder at 14:05 reads "14:05" on the 24-hour clock and "02:05 PM" otherwise, with
        // the AM/PM marker following the locale.
        if (is24Clock)
            sdf = new SimpleDateFormat(TIME_FORMAT_Military, Locale.getDefault());
        else
            sdf = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());

        String time = sdf.format(calCurrent.getTime());

        SimpleDateFormat sdf2;

        // The preference is stored as a string. "2" puts the day first and "3" the year first; any
        // other value falls back to month first, like "1".
        switch (dateFormatPerf){
            case "1":
                sdf2 = new SimpleDateFormat(DATE_FORMAT_ONE, Locale.getDefault());
                break;
            case "2":
                sdf2 = new SimpleDateFormat(DATE_FORMAT_TWO, Locale.getDefault());
                break;
            case "3":
                sdf2 = new SimpleDateFormat(DATE_FORMAT_THREE, Locale.getDefault());
                break;
            default:
                sdf2 = new SimpleDateFormat(DATE_FORMAT_ONE, Locale.getDefault());
        }

        String date_string = sdf2.format(calCurrent.getTime());
        String dayOfWeek = getDayofTheWeek(calCurrent);

        RemoteViews remoteView = new RemoteViews(
                mContext.getPackageName(),
                R.layout.reminder_collection_widget_list_item);

        remoteView.setTextViewText(R.id.txt_reminder_title, title);
        remoteView.setTextViewText(R.id.txt_reminder_body, body);
        // Weekday and date share one text view, each followed by two spaces, and the time goes
        // into txt_day.
        remoteView.setTextViewText(R.id.txt_date_time, dayOfWeek + "  " + date_string + "  ");
        remoteView.setTextViewText(R.id.txt_day,time);
        String photo_path = entry.getPhoto_path();

        int status = entry.getAlarm_status();

        // Statuses 1, 0 and 4 each get their own colour and icon, and any other value takes the
        // default branch with green4 and ico_repeat_new. The icon is set only when the entry has
        // no photo path; otherwise this code leaves imgage_ico untouched.
        switch (status) {
            default:
                remoteView.setTextColor(R.id.txt_date_time, ContextCompat.getColor(mContext, R.color.green4));
                remoteView.setTextColor(R.id.txt_day, ContextCompat.getColor(mContext, R.color.green4));

                if (photo_path == null || photo_path.length() == 0) {
                    remoteView.setImageViewResource(R.id.imgage_ico, R.drawable.ico_repeat_new);
                }
                break;
            case 1:
                remoteView.setTextColor(R.id.txt_date_time, ContextCompat.getColor(mContext, R.color.md_green_600));
                remoteView.setTextColor(R.id.txt_day, ContextCompat.getColor(mContext, R.color.md_green_600));

                if (photo_path == null || photo_path.length() == 0) {
                    remoteView.setImageViewResource(R.id.imgage_ico, R.drawable.ico_normal);
                }

                break;
            case 0:
                remoteView.setTextColor(R.id.txt_date_time, ContextCompat.getColor(mContext, R.color.md_red_600));
                remoteView.setTextColor(R.id.txt_day, ContextCompat.getColor(mContext, R.color.md_red_600));

                if (photo_path == null || photo_path.length() == 0) {
                    remoteView.setImageViewResource(R.id.imgage_ico, R.drawable.ico_stop);
                }

                break;
            case 4:
                remoteView.setTextColor(R.id.txt_date_time, ContextCompat.getColor(mContext, R.color.md_blue_grey_600));
                remoteView.setTextColor(R.id.txt_day, ContextCompat.getColor(mContext, R.color.md_blue_grey_600));

                if (photo_path == null || photo_path.length() == 0) {
                    remoteView.setImageViewResource(R.id.imgage_ico, R.drawable.ico_snooze);
                }

                break;
        }

        // The host merges this extra into the provider's template, so the detail screen learns
        // which reminder was tapped.
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("extraReminderId", entryId);

        remoteView.setOnClickFillInIntent(R.id.widget_linear, fillInIntent);

        return remoteView;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null asks the host to use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the same layout.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The reminder's id, so that a row keeps its id when the list changes.
        return mReminderEntries.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        // Matches getItemId returning database ids.
        return true;
    }
}
