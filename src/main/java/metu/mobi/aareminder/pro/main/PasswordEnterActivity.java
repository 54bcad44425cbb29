/*
 * Shows a full-screen four-digit keypad and checks the digits against the password in default
 * shared preferences. Digit presses append to mUserEntered and fill one box each, and backspace
 * removes the last digit and clears its box. A full correct entry opens ReminderMainActivity and
 * finishes this screen. A wrong one sets mKeyPadLockedFlag, which makes every key listener return
 * at once, until LockScreenOperation waits about two seconds in the background and then clears the
 * boxes, the entry and the flag on the main thread.
 */
package metu.mobi.aareminder.pro.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import metu.mobi.aareminder.pro.R;

public class PasswordEnterActivity extends Activity {

    private String mUserPassword;
    private TextView mStatusView;
    private EditText[] mPasswordEditTextBoxArray;
    /**
     * Static, so the entry is shared by all instances of this activity; onCreate resets it to
     * empty.
     */
    private static String mUserEntered;
    /**
     * Static and not reset in onCreate; only a wrong full entry sets it, and only
     * LockScreenOperation.onPostExecute clears it.
     */
    private static boolean mKeyPadLockedFlag;
    private Context mContext;
    private final int PASSWORD_LENGTH = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mUserEntered = "";
        // hide the title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // set the fullscreen flag
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_password_enter);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // With nothing stored, the password is "0000"; the check uses String.equals, so length and
        // every character must match.
        mUserPassword = sharedPrefs.getString("matching_passwords", "0000");

        Button btn_Exit = findViewById(R.id.buttonExit);
        btn_Exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_MAIN with CATEGORY_HOME brings up the home screen; finish then removes
                // this screen from the back stack.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                mContext.startActivity(intent);
                PasswordEnterActivity.this.finish();
            }
        });

        Button btn_BackSpace = findViewById(R.id.buttonDeleteBack);
        btn_BackSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backspace is ignored while the keypad is locked after a wrong entry.
                if(mKeyPadLockedFlag)
                    return;

                //backspace pressed!
                if(mUserEntered.length()>0){
                    // After trimming, the new length is the index of the box that held the removed
                    // digit: "123" becomes "12", so box 2 is cleared. An empty entry changes
                    // nothing.
                    mUserEntered = mUserEntered.substring(0, mUserEntered.length()-1);
                    mPasswordEditTextBoxArray[mUserEntered.length()].setText("");
                }
            }
        });

        EditText editText_PasswordBox0 = findViewById(R.id.editext_password_box0);
        EditText editText_PasswordBox1 = findViewById(R.id.editext_password_box1);
        EditText editText_PasswordBox2 = findViewById(R.id.editext_password_box2);
        EditText editText_PasswordBox3 = findViewById(R.id.editext_password_box3);

        // Boxes are kept in entry order, so the digit at index i of mUserEntered is shown by box
        // i.
        mPasswordEditTextBoxArray = new EditText[PASSWORD_LENGTH];

        mPasswordEditTextBoxArray[0] = editText_PasswordBox0;
        mPasswordEditTextBoxArray[1] = editText_PasswordBox1;
        mPasswordEditTextBoxArray[2] = editText_PasswordBox2;
        mPasswordEditTextBoxArray[3] = editText_PasswordBox3;

        mStatusView = findViewById(R.id.statusMessage);

        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (mKeyPadLockedFlag){
                    return;
                }

                //Which button was clicked?
                Button b = (Button) v;

                // is there room for another digit?
                if(mUserEntered.length()< PASSWORD_LENGTH){

                    // The digit is taken from the pressed button's label text, so the labels of
                    // the ten keys decide what is compared.
                    mUserEntered = mUserEntered + b.getText();
                    //password length is 4 character.
                    mPasswordEditTextBoxArray[mUserEntered.length()-1].setText("8");

                    //did the user complete a 4-digit passcode?
                    if(mUserEntered.length()== PASSWORD_LENGTH){
                        // Only checked once exactly four digits are in, so shorter entries never
                        // match.
                        if(mUserEntered.equals(mUserPassword)){
	                        mStatusView.setTextColor(Color.GREEN);
                            mStatusView.setText(R.string.correct);
                            //correct, go to next activity
                            Intent intent = new Intent(getApplicationContext(), ReminderMainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        else {
                            mStatusView.setTextColor(getResources().getColor(R.color.md_red_500));
                            mStatusView.setText(R.string.wrong);
                            // use asynctask to lock the keypad for 2 seconds
                            mKeyPadLockedFlag = true;
                            // A new task is needed for each wrong entry, because an AsyncTask
                            // instance can only be executed once.
                            LockScreenOperation mLockScreenOperation = new LockScreenOperation();
                            mLockScreenOperation.execute("");
                        }
                    }
                }
                else {
                    // All boxes are filled: clear them and start a new entry with this digit
                    mPasswordEditTextBoxArray[0].setText("");
                    mPasswordEditTextBoxArray[1].setText("");
                    mPasswordEditTextBoxArray[2].setText("");
                    mPasswordEditTextBoxArray[3].setText("");

                    mUserEntered = "";
                    mStatusView.setText("");
                    // The pressed digit becomes the first of the new entry, so it is shown in box
                    // 0.
                    mUserEntered = mUserEntered + b.getText();
                    mPasswordEditTextBoxArray[mUserEntered.length()-1].setText("8");
                }
            }
        };

        // All ten digit keys share one listener.
        findViewById(R.id.button0).setOnClickListener(onClickListener);
        findViewById(R.id.button1).setOnClickListener(onClickListener);
        findViewById(R.id.button2).setOnClickListener(onClickListener);
        findViewById(R.id.button3).setOnClickListener(onClickListener);
        findViewById(R.id.button4).setOnClickListener(onClickListener);
        findViewById(R.id.button5).setOnClickListener(onClickListener);
        findViewById(R.id.button6).setOnClickListener(onClickListener);
        findViewById(R.id.button7).setOnClickListener(onClickListener);
        findViewById(R.id.button8).setOnClickListener(onClickListener);
        findViewById(R.id.button9).setOnClickListener(onClickListener);
    }

    /**
     * Raw AsyncTask with Object parameters and result; only doInBackground and onPostExecute do
     * any work.
     */
    private class LockScreenOperation extends AsyncTask {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Long Operation
            return simulateDelay();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
        }

        /**
         * Runs on the main thread after the wait, so it may change the views directly.
         */
        @Override
        protected void onPostExecute(Object result) {
            // After completing execution, reset the keypad
            mStatusView.setText("");
            mPasswordEditTextBoxArray[0].setText("");
            mPasswordEditTextBoxArray[1].setText("");
            mPasswordEditTextBoxArray[2].setText("");
            mPasswordEditTextBoxArray[3].setText("");
            mUserEntered = "";
            // Cleared last, so the keypad only accepts input again once the boxes and the entry
            // are empty.
            mKeyPadLockedFlag = false;
        }

        /**
         * Two rounds of Thread.sleep(1000) give about two seconds. An interrupt is only printed
         * and still counts as a round, so the wait can end early. The returned string is not used
         * by onPostExecute.
         */
        private String simulateDelay() {
            int i = 0;
            while(i<2)
            {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                i++;
            }
            return "Executed";
        }

    }
}
