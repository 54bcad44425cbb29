package metu.mobi.aareminder.pro.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import metu.mobi.aareminder.pro.R;
import metu.mobi.aareminder.pro.database.ReminderEntry;

/**
 * RecyclerView adapter class for the list of reminders
 */
public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ReminderViewHolder> implements Filterable {

    /**
     * Chosen by the "date_format" preference: "1", "2" and "3" in that order.
     */
    private static final String DATE_FORMAT_ONE = "MM-dd-yyyy",
            DATE_FORMAT_TWO = "dd-MM-yyyy",
            DATE_FORMAT_THREE = "yyyy-MM-dd";
    private static final String DAY_FORMAT = "EEEE";
    /**
     * "hh" with "a" is 12-hour with AM/PM; "HH" counts hours 0 to 23, so half past midnight shows
     * as 00:30.
     */
    private static final String TIME_FORMAT = "hh:mm a",
            TIME_FORMAT_Military = "HH:mm";

    // Class variables for the context and lists of reminders
    private final Context mContext;
    /**
     * Full list as last set; the RecyclerView displays and indexes only mReminderEntriesFiltered.
     */
    public List<ReminderEntry> mReminderEntries;
    private List<ReminderEntry> mReminderEntriesFiltered;
    /**
     * Membership is checked with contains(), so selection follows ReminderEntry equality.
     */
    public List<ReminderEntry> mSelectedReminderEntries = new ArrayList<>();
    /**
     * Constructor for the ReminderAdapter that initializes the Context.
     *
     * @param context the current Context
     */
    public ReminderAdapter(Context context) {
        mContext = context;

    }

    /**
     * Full weekday name in the default locale.
     */
    private String getDayofTheWeek(Calendar cal) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DAY_FORMAT, Locale.getDefault());

        return simpleDateFormat.format(cal.getTime());
    }

    @Override
    public Filter getFilter() {
        // performFiltering runs on a worker thread and only builds the result; publishResults, on
        // the main thread, is where the displayed list changes.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<ReminderEntry> filtered;
                // An empty query shows the full list itself, not a copy.
                if (charString.isEmpty()) {
                    filtered = mReminderEntries;
                } else {
                    List<ReminderEntry> filteredList = new ArrayList<>();
                    for (ReminderEntry row : mReminderEntries) {

                        // Match the title ignoring case, or the body as typed
                        if (row.getTitle().toLowerCase().contains(charString.toLowerCase())
                                || row.getBody().contains(charSequence)) {
                            filteredList.add(row);
                        }
                    }

                    filtered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The displayed list is replaced here on the main thread, followed by a full
                // rebind.
                mReminderEntriesFiltered = (List<ReminderEntry>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Called when RecyclerView needs a new {@link ReminderViewHolder} of the given type to represent
     * an item.
     * <p>
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     * <p>
     * The new ViewHolder will be used to display items of the adapter using
     * {@link #onBindViewHolder(ReminderViewHolder, int)}. Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary {@link View #findViewById(int)} calls.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     */
    @NonNull
    @Override
    public ReminderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.reminder_list_item, parent, false);
        return new ReminderViewHolder(view);
    }

    /**
     * Called by RecyclerView to display the data at the specified position in the list.
     * This method should update the contents of the {@link ReminderViewHolder ViewHolder's}
     * itemView to reflect the item at the given position.
     *
     * @param holder   The ViewHolder which should be updated to represent the
     *                 contents of the item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(@NonNull final ReminderViewHolder holder, int position) {

        // Preferences are read on every bind, so a changed format applies to rows bound
        // afterwards.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        boolean time_format = sharedPrefs.getBoolean("time_format", true);
        /*
         * TRUE applies 24 hours format
         * FALSE applies 12 AM/PM format
         * */

        String date_format = sharedPrefs.getString("date_format", "1");
        /*
         * date_format = 1 applies MM-dd-yyyy
         * date_format = 2 applies dd-MM-yyyy
         * date_format = 3 applies yyyy-MM-dd
         * */

        Calendar calendar = Calendar.getInstance();

        String reminder_title = mReminderEntriesFiltered.get(position).getTitle();
        String reminder_body = mReminderEntriesFiltered.get(position).getBody();
        int priority = mReminderEntriesFiltered.get(position).getPriority();

        // Milliseconds since the epoch, as Date(long) expects.
        Long reminderTimeAndDate = mReminderEntriesFiltered.get(position).getReminderDateAndTime();

        calendar.setTime(new Date(reminderTimeAndDate));

        SimpleDateFormat timeFormat;

        if (time_format) {
            timeFormat = new SimpleDateFormat(TIME_FORMAT_Military, Locale.getDefault());
        } else {
            timeFormat = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
        }
        String time = timeFormat.format(calendar.getTime());

        SimpleDateFormat dateFormat = null;
        // which date format to apply
        switch (date_format) {
            case "2":
                dateFormat = new SimpleDateFormat(DATE_FORMAT_TWO, Locale.getDefault());
                break;
            case "3":
                dateFormat = new SimpleDateFormat(DATE_FORMAT_THREE, Locale.getDefault());
                break;
            default:
                // Any value other than "2" or "3" falls back to the first pattern.
                dateFormat = new SimpleDateFormat(DATE_FORMAT_ONE, Locale.getDefault());
                break;
        }

        String date = dateFormat.format(calendar.getTime());
        String day = getDayofTheWeek(calendar);

        // txtDateTime receives the weekday and date; txtDay receives the time.
        holder.txtDateTime.setText(day + "  " + date + "  ");
        holder.txtDay.setText(time);
        holder.txtReminderTitle.setText(reminder_title);
        holder.txtReminderBody.setText(reminder_body);
        String ePriority = String.valueOf(priority);
        holder.priorityTextView.setText(ePriority);
        ((GradientDrawable) holder.priorityTextView.getBackground()).setColor(getPriorityColor(priority));

        String photoPath = mReminderEntriesFiltered.get(position).getPhoto_path();
        RequestCreator requestCreator;
        int placeHolder;
        // Each alarm status sets the date and time colour and the fallback icon; a non-empty photo
        // path shows the photo instead.
        switch (mReminderEntriesFiltered.get(position).getAlarm_status()) {
            case 4:
                // snoozed
                holder.txtDateTime.setTextColor(ContextCompat.getColor(mContext, R.color.md_blue_grey_600));
                holder.txtDay.setTextColor(ContextCompat.getColor(mContext, R.color.md_blue_grey_600));
                placeHolder = R.drawable.ico_snooze;
                if (photoPath != null && photoPath.length() > 0) {
                    File imageFile = new File(mReminderEntriesFiltered.get(position).getPhoto_path());
                    requestCreator = Picasso.get().load(imageFile);
                } else {
                    // load default image.
                    requestCreator = Picasso.get().load(placeHolder);
                }
                break;
            case 1:
                holder.txtDateTime.setTextColor(ContextCompat.getColor(mContext, R.color.md_green_600));
                holder.txtDay.setTextColor(ContextCompat.getColor(mContext, R.color.md_green_600));
                placeHolder = R.drawable.ico_normal;
                if (photoPath != null && photoPath.length() > 0) {
                    File imageFile = new File(mReminderEntriesFiltered.get(position).getPhoto_path());
                    requestCreator = Picasso.get().load(imageFile);
                } else {
                    // load default image.
                    requestCreator = Picasso.get().load(placeHolder);
                }
                break;
            case 0:
                holder.txtDateTime.setTextColor(ContextCompat.getColor(mContext, R.color.md_red_600));
                holder.txtDay.setTextColor(ContextCompat.getColor(mContext, R.color.md_red_600));
                placeHolder = R.drawable.ico_stop;
                if (photoPath != null && photoPath.length() > 0) {
                    File imageFile = new File(mReminderEntriesFiltered.get(position).getPhoto_path());
                    requestCreator = Picasso.get().load(imageFile);
                } else {
                    // load default image.
                    requestCreator = Picasso.get().load(placeHolder);
                }
                break;
            default:
                holder.txtDateTime.setTextColor(ContextCompat.getColor(mContext, R.color.green4));
                holder.txtDay.setTextColor(ContextCompat.getColor(mContext, R.color.green4));
                placeHolder = R.drawable.ico_repeat_new;
                if (photoPath != null && photoPath.length() > 0) {
                    File imageFile = new File(mReminderEntriesFiltered.get(position).getPhoto_path());
                    requestCreator = Picasso.get().load(imageFile);
                } else {
                    // load default image.
                    requestCreator = Picasso.get().load(placeHolder);
                }
        }

        // The status icon also shows while the photo loads and when it fails, e.g. a missing file.
        requestCreator.placeholder(placeHolder).error(placeHolder).into(holder.imageIco);

        int nightModeFlags =
                mContext.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;

        // UI_MODE_NIGHT_UNDEFINED matches neither case, so no background is set for it.
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:

                if (mSelectedReminderEntries.contains(mReminderEntriesFiltered.get(position))) {
                    holder.linearListItem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.night_mode_selected));
                } else {
                    holder.linearListItem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.night_mode));
                }
                break;

            case Configuration.UI_MODE_NIGHT_NO:

                if (mSelectedReminderEntries.contains(mReminderEntriesFiltered.get(position))) {
                    holder.linearListItem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.list_item_selected_state));
                } else {
                    holder.linearListItem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.list_item_normal_state));
                }
                break;
        }
    }

    /**
     * Returns the number of items to display.
     */
    @Override
    public int getItemCount() {
        // Null until setReminders is first called, giving zero rows.
        if (mReminderEntriesFiltered != null) return mReminderEntriesFiltered.size();
        return 0;
    }

    /**
     * When data changes, this method updates the list of reminderEntries
     * and notifies the adapter to use the new values on it
     */
    public void setReminders(List<ReminderEntry> reminderEntries) {
        // Both fields point at the same list, which drops any active filter.
        mReminderEntries = reminderEntries;
        mReminderEntriesFiltered = reminderEntries;
        notifyDataSetChanged();
    }

    // Getter for reminders
    public List<ReminderEntry> getReminders() {
        // Returns the displayed list, so adapter positions index it correctly.
        return mReminderEntriesFiltered;
    }

    /**
     * 1 gives red, 2 orange and 3 yellow; any other value returns 0.
     */
    private int getPriorityColor(int priority) {
        int priorityColor = 0;
        switch (priority) {
            case 1:
                priorityColor = ContextCompat.getColor(mContext, R.color.materialRed);
                break;
            case 2:
                priorityColor = ContextCompat.getColor(mContext, R.color.materialOrange);
                break;
            case 3:
                priorityColor = ContextCompat.getColor(mContext, R.color.materialYellow);
                break;
        }
        return priorityColor;
    }

    /**
     * Looks up the row's views once per inflated row so rebinding does not search again.
     */
    class ReminderViewHolder extends RecyclerView.ViewHolder {

        // Class variables for the reminder title and reminder date TextViews
        final TextView txtReminderTitle, txtReminderBody, txtDateTime, txtDay, priorityTextView;
        final ImageView imageIco;
        final LinearLayout linearListItem;

        /**
         * Constructor for the ReminderViewHolders.
         *
         * @param itemView The view inflated in onCreateViewHolder
         */
        ReminderViewHolder(View itemView) {
            super(itemView);

            txtReminderTitle = itemView.findViewById(R.id.txt_reminder_title);
            txtReminderBody = itemView.findViewById(R.id.txt_reminder_body);
            txtDateTime = itemView.findViewById(R.id.txt_date_time);
            txtDay = itemView.findViewById(R.id.txt_day);
            priorityTextView = itemView.findViewById(R.id.priorityTextView);
            imageIco = itemView.findViewById(R.id.imgage_ico);
            linearListItem = itemView.findViewById(R.id.linear_list_item);

        }

    }

}
