/*
 * Drives the launcher's password keypad under Robolectric. Each test launches
 * PasswordEnterActivity through the package's launch intent, taps digit buttons by id, and reads
 * the four password boxes and the status line. The tests check several behaviours: "0000" opens
 * ReminderMainActivity and finishes the keypad; a wrong entry shows a red message and ignores
 * input until that message clears; backspace empties the last filled box; a fresh launch starts
 * with an empty entry; and exit goes to the home screen.
 */
package metu.mobi.aareminder.pro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import metu.mobi.aareminder.pro.AppTestBase;
import metu.mobi.aareminder.pro.R;

/**
 * Job 1: the launcher's keypad.
 */
public class PasswordEnterActivityTest extends AppTestBase {

    /**
     * Indexed by digit value, so DIGITS[d] is the button for digit d; type() depends on this
     * order.
     */
    private static final int[] DIGITS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
    /**
     * Left to right, the order in which boxes() joins their texts.
     */
    private static final int[] BOXES = {R.id.editext_password_box0, R.id.editext_password_box1,
            R.id.editext_password_box2, R.id.editext_password_box3};

    /**
     * Starts the keypad from the package's launch intent, so it opens as the launcher would open
     * it; setup() runs it through create, start and resume.
     */
    private Activity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(PasswordEnterActivity.class, launch).setup().get();
    }

    static void type(Activity keypad, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' turns a character into its button index, e.g. '7' - '0' = 7 picks
            // button7; a non-digit character gives an index outside 0 to 9 and throws.
            keypad.findViewById(DIGITS[digit - '0']).performClick();
        }
        // Runs pending main-thread work once after all clicks, so the checks see the outcome of
        // the whole entry.
        idle();
    }

    private static String boxes(Activity keypad) {
        StringBuilder text = new StringBuilder();
        for (int box : BOXES) {
            // Each box's text is followed by '|', so four empty boxes give "||||" and only a
            // filled first box gives "8||||".
            text.append(((TextView) keypad.findViewById(box)).getText()).append('|');
        }
        return text.toString();
    }

    @Test
    public void storedPasswordOpensTheList() {
        // Confirms that the package's launcher entry is this activity, so launch() really
        // exercises the app's entry point.
        assertEquals(PasswordEnterActivity.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        Activity keypad = launch();
        type(keypad, "0000");
        assertEquals(ReminderMainActivity.class.getName(), shadowOf(keypad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(keypad.isFinishing());
    }

    @Test
    public void wrongEntryLocksTheKeypadUntilTheLockEnds() {
        Activity keypad = launch();
        TextView status = keypad.findViewById(R.id.statusMessage);
        type(keypad, "1234");
        assertEquals(keypad.getString(R.string.wrong), status.getText().toString());
        assertEquals(ContextCompat.getColor(app, R.color.md_red_500), status.getCurrentTextColor());

        // Locked: digits and backspace change nothing, and the right password does not open.
        keypad.findViewById(R.id.buttonDeleteBack).performClick();
        type(keypad, "0000");
        // Every box still shows the "8" it showed after "1234", so neither the backspace nor the
        // later digits reached the entry.
        assertEquals("8|8|8|8|", boxes(keypad));
        assertNull(shadowOf(keypad).getNextStartedActivity());

        // The lock lasts as long as the status text; once it is cleared the boxes are empty again
        // and the right password opens the list.
        waitFor(() -> status.getText().length() == 0);
        assertEquals("||||", boxes(keypad));
        type(keypad, "0000");
        assertEquals(ReminderMainActivity.class.getName(), shadowOf(keypad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backspaceClearsTheLastBoxAndANewScreenStartsEmpty() {
        Activity keypad = launch();
        type(keypad, "12");
        keypad.findViewById(R.id.buttonDeleteBack).performClick();
        // After "12" and one backspace, only the first box keeps its "8".
        assertEquals("8||||", boxes(keypad));

        // The entry is held in a static field; a new keypad must not continue it.
        keypad = launch();
        // If the digit left over from the previous screen were kept, the first box would already
        // be filled and "0000" would not be the entry that gets checked.
        type(keypad, "0000");
        assertEquals(ReminderMainActivity.class.getName(), shadowOf(keypad).getNextStartedActivity().getComponent().getClassName());

        keypad = launch();
        keypad.findViewById(R.id.buttonExit).performClick();
        // Exit starts an intent with the home category and then finishes the keypad.
        assertTrue(shadowOf(keypad).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(keypad.isFinishing());
    }
}
