/*
 * An Android screen for editing a single note, with a title, a body, a pin flag and one of eight
 * background colors, all stored as a row through NotesDbAdapter. The row id comes from the saved
 * instance state or the launching intent. populateFields copies that row into the views and into
 * the color, strpin and curText fields. saveState writes the views back, inserting a row when
 * there is no id yet and updating it otherwise, and then reloads the fields. Color, pin and save
 * clicks, every pause and state saving all go through saveState. Delete sets a flag that stops the
 * later pause from writing the removed note again.
 */
package com.seltetra.color.babylon;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;

public class NoteEdit extends AppCompatActivity {

    ScheduledExecutorService scheduler;
    /**
     * Color code stored in the note's color column: "1" to "8" stand for white, yellow, red,
     * silver, orange, lime, cyan and blue, as set by the click handlers and read back in
     * populateFields.
     */
    String color = "1";
    private EditText mTitleText, mBodyText;
    private Cursor note;
    private NotesDbAdapter mDbHelper;
    TextView txt_color_yellow, txt_color_white, txt_color_blue, txt_color_red, txt_color_cyan, txt_color_lime, txt_color_silver, txt_color_orange;
    private Toolbar toolbar;
    /**
     * Null until the note has a database row. saveState sets it after the first insert, so later
     * saves update that same row instead of inserting new ones.
     */
    private Long mRowId;
    private TextView mDateText;
    TextView txt_add, txt_save, txt_pin;
    RelativeLayout rl_main, ry_dialog;
    LinearLayout ly_delete, ly_send;
    /**
     * Pin flag, "1" for pinned and anything else for not pinned. populateFields replaces it with
     * the row's pin column.
     */
    String strpin;
    // Set by delete, so the pause that follows finish() does not store the note again.
    boolean deleted;
    /**
     * Static, so the values outlive this activity instance. curDate is stamped into every save,
     * and curText holds the body last loaded from the row.
     */
    public static String curText = "", curDate = "";
    String GetPin;
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        setContentView(R.layout.note_edit);
        setTitle(R.string.app_name);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_left_arrow));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });
        strpin="0";
        mDbHelper = new NotesDbAdapter(this);
        mDbHelper.open();
        txt_color_white = findViewById(R.id.txt_color_white);
        txt_color_yellow = findViewById(R.id.txt_color_yellow);
        txt_color_red = findViewById(R.id.txt_color_red);
        txt_color_silver = findViewById(R.id.txt_color_silver);
        txt_color_orange = findViewById(R.id.txt_color_orange);
        txt_color_lime = findViewById(R.id.txt_color_lime);
        txt_color_cyan = findViewById(R.id.txt_color_cyan);
        txt_color_blue = findViewById(R.id.txt_color_blue);
        // Each color handler changes the background right away and then saves through ChangeColor.
        // rl_main is looked up further down, but the handlers read it only when clicked, after
        // onCreate has finished.
        txt_color_white.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color = "1";
                rl_main.setBackgroundColor(getResources().getColor(android.R.color.white));
                ChangeColor();
            }
        });
        txt_color_yellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color = "2";
                rl_main.setBackgroundColor(getResources().getColor(R.color.txt_color_yellow));
                ChangeColor();
            }
        });
        txt_color_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color = "3";
                rl_main.setBackgroundColor(getResources().getColor(R.color.txt_color_red));
                ChangeColor();
            }
        });
        txt_color_silver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color = "4";
                rl_main.setBackgroundColor(getResources().getColor(R.color.txt_color_silver));
                ChangeColor();
            }
        });
        txt_color_orange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color = "5";
                rl_main.setBackgroundColor(getResources().getColor(R.color.txt_color_orange));
                ChangeColor();
            }
        });
        txt_color_lime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color = "6";
                rl_main.setBackgroundColor(getResources().getColor(R.color.txt_color_lime));
                ChangeColor();
            }
        });
        txt_color_cyan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color = "7";
                rl_main.setBackgroundColor(getResources().getColor(R.color.txt_color_cyan));
                ChangeColor();
            }
        });
        txt_color_blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color = "8";
                rl_main.setBackgroundColor(getResources().getColor(R.color.txt_color_blue));
                ChangeColor();
            }
        });
        rl_main = findViewById(R.id.rl_main);
        ry_dialog = findViewById(R.id.ry_dialog);
        mTitleText = findViewById(R.id.title);
        mBodyText = findViewById(R.id.body);
        mDateText = findViewById(R.id.notelist_date);
        txt_save = findViewById(R.id.txt_menu_save);
        txt_add = findViewById(R.id.txt_menu_add);
        ly_delete = findViewById(R.id.ly_delete);
        ly_send = findViewById(R.id.ly_send);
        txt_pin = findViewById(R.id.txt_pin);
        // Saving before finish() stores the edits at once. The onPause that follows saves them a
        // second time, into the same row.
        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayInterstitial();
                saveState();
                finish();
            }
        });
        txt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayInterstitial();
                // Toggles the ry_dialog panel. The color, pin, delete and send actions each hide
                // it again.
                if (ry_dialog.getVisibility() == View.GONE) {
                    ry_dialog.setVisibility(View.VISIBLE);
                } else {
                    ry_dialog.setVisibility(View.GONE);
                }
            }
        });
        txt_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayInterstitial();
                try {
                    // Toggles from the current flag, so a note that is not saved yet can be pinned too.
                    if (strpin.equalsIgnoreCase("1")) {
                        strpin = "0";
                        saveState();
                    } else {
                        strpin = "1";
                        saveState();
                    }
                    ry_dialog.setVisibility(View.GONE);
                } catch (Exception E) {

                }
            }
        });
        ly_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ry_dialog.setVisibility(View.GONE);
                // The cursor is closed before the row is deleted, so it no longer points at the
                // note. A note that was never saved has no row, and only the flag and finish
                // apply.
                if (note != null) {
                    note.close();
                    note = null;
                }
                if (mRowId != null) {
                    mDbHelper.deleteNote(mRowId);
                }
                deleted = true;
                displayInterstitial();
                finish();
            }
        });
        ly_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ry_dialog.setVisibility(View.GONE);
                displayInterstitial();
                String title = mTitleText.getText().toString();
                String body = mBodyText.getText().toString();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/html");
                // Only the body is shared, as plain extra text, through the system chooser.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "" + body);
                startActivity(Intent.createChooser(shareIntent, "Note"));
            }
        });
        long milliSeconds = System.currentTimeMillis();
        Date date = new Date(milliSeconds);
        // Day, month and year separated by slashes, with no zero padding, taken from the device
        // clock each time the screen is created.
        SimpleDateFormat df2 = new SimpleDateFormat("d'/'M'/'y");
        curDate = df2.format(date);
        mDateText.setText("" + curDate);
        // A restored state has priority over the launching intent, because onSaveInstanceState may
        // have stored an id for a note that was created after launch.
        mRowId = (inState == null) ? null : (Long) inState.getSerializable("_id");
        if (mRowId == null) {
            Bundle extras = getIntent().getExtras();
            mRowId = extras != null ? extras.getLong("_id") : null;
        }
        populateFields();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new interstitial is built and loaded on every start. displayInterstitial relies on
        // this having run before any click or back press.
        loadInterstitial();
    }

    private void loadInterstitial() {
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.admob_full_ads));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the adapter opened in onCreate. No database call may follow this.
        mDbHelper.close();
    }

    /**
     * Any change of color is persisted at once, which also inserts the row if the note is new.
     */
    public void ChangeColor() {
        saveState();
        ry_dialog.setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving first matters here. For a new note this creates the row, so the id written into
        // the bundle is the real one rather than null.
        saveState();
        outState.putSerializable("_id", mRowId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps edits when the user leaves the screen; onResume then reloads
        // them from the row. A deleted note is not saved again.
        if (!deleted) {
            saveState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        populateFields();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.note_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_about:
                break;
            // Same steps as the delete entry in the panel, but without showing an ad.
            case R.id.menu_delete:
                if (note != null) {
                    note.close();
                    note = null;
                }
                if (mRowId != null) {
                    mDbHelper.deleteNote(mRowId);
                }
                deleted = true;
                finish();
                break;
            case R.id.menu_save:
                saveState();
                finish();
                // falls through to the default handling
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The first call on a new note inserts a row, and its id, for example 5, becomes mRowId, so
     * the next pause updates row 5. A failed insert (id zero or less) leaves mRowId null, so the
     * next save tries to insert again. A successful save reloads the views from the row, which
     * also refreshes the pin icon.
     */
    private void saveState() {
        String title = mTitleText.getText().toString();
        String body = mBodyText.getText().toString();
        if (mRowId == null) {
            long id = mDbHelper.createNote(title, body, curDate, strpin, color);
            if (id > 0) {
                mRowId = id;
                Log.e("mRowId", "" + mRowId);
                populateFields();
            } else {
                Log.e("saveState", "failed to create note");
            }
        } else {
            if (!mDbHelper.updateNote(mRowId, title, body, curDate, strpin, color)) {
                Log.e("saveState", "failed to update note");
            } else {
                populateFields();
            }
        }
    }

    /**
     * Does nothing when no row exists yet. Otherwise it fetches a fresh cursor for the row and
     * hands it to the activity to manage. It then overwrites the title, body, pin flag and color
     * with the stored values, so any unsaved text in the views is replaced.
     */
    private void populateFields() {
        if (mRowId != null) {
            Log.e("mRowId", "" + mRowId);
            note = mDbHelper.fetchNote(mRowId);
            startManagingCursor(note);
            mTitleText.setText(note.getString(
                    note.getColumnIndexOrThrow("title")));
            mBodyText.setText(note.getString(
                    note.getColumnIndexOrThrow("body")));
            curText = note.getString(
                    note.getColumnIndexOrThrow("body"));
            GetPin =
                    note.getString(
                            note.getColumnIndexOrThrow("pin"));
            strpin = GetPin;
            Log.e("GetPin", "" + GetPin);
            // The pin icon reflects the stored flag, so the pin handler's toggle becomes visible
            // only after its saveState reloads the row.
            if (GetPin.equalsIgnoreCase("1")) {
                txt_pin.setBackgroundResource(R.drawable.ic_pin_select);
            } else {
                txt_pin.setBackgroundResource(R.drawable.ic_pin_white);
            }
            color =
                    note.getString(
                            note.getColumnIndexOrThrow("color"));
            Log.e("color", "" + color);
            // A code outside "1" to "8" leaves the current background unchanged.
            if (color.equalsIgnoreCase("1")) {
                rl_main.setBackgroundColor(getResources().getColor(android.R.color.white));
            } else if (color.equalsIgnoreCase("2")) {
                rl_main.setBackgroundColor(getResources().getColor(R.color.txt_color_yellow));
            } else if (color.equalsIgnoreCase("3")) {
                rl_main.setBackgroundColor(getResources().getColor(R.color.txt_color_red));
            } else if (color.equalsIgnoreCase("4")) {
                rl_main.setBackgroundColor(getResources().getColor(R.color.txt_color_silver));
            } else if (color.equalsIgnoreCase("5")) {
                rl_main.setBackgroundColor(getResources().getColor(R.color.txt_color_orange));
            } else if (color.equalsIgnoreCase("6")) {
                rl_main.setBackgroundColor(getResources().getColor(R.color.txt_color_lime));
            } else if (color.equalsIgnoreCase("7")) {
                rl_main.setBackgroundColor(getResources().getColor(R.color.txt_color_cyan));
            } else if (color.equalsIgnoreCase("8")) {
                rl_main.setBackgroundColor(getResources().getColor(R.color.txt_color_blue));
            }
        } else {
            Log.e("mRowId", "" + mRowId);
        }
    }

    /**
     * Shows the ad only once it has finished loading; otherwise the call does nothing.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * EditText that draws a horizontal rule under every text line, like lined paper.
     */
    public static class LineEditText extends AppCompatEditText {
        private Rect mRect;
        private Paint mPaint;

        public LineEditText(Context context, AttributeSet attrs) {
            super(context, attrs);

            mRect = new Rect();
            mPaint = new Paint();
        }

        @Override
        protected void onDraw(Canvas canvas) {

            // Rules fill at least the visible height, and more when the text is longer. For
            // example, a height of 600 with a line height of 50 gives 12 rules, but a 15-line text
            // gets 15.
            int count = getHeight() / getLineHeight();
            if (getLineCount() > count)
                count = getLineCount();

            Rect r = mRect;
            Paint paint = mPaint;
            // Fills r with the first line's bounds and returns its baseline. Each rule is drawn
            // one pixel below a baseline, stepping down one line height at a time.
            int baseline = getLineBounds(0, r);

            for (int i = 0; i < count; i++) {

                canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1, paint);
                baseline += getLineHeight();
            }
            // The base drawing comes after the rules, so the text is painted on top of them.
            super.onDraw(canvas);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling ends the screen first, so any ad shows as it closes, after
        // onPause has saved the note.
        super.onBackPressed();
        displayInterstitial();
    }
}
