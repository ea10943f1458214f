/*
 * Holds the helpers NoteEditTest imports statically, next to its own step-driven run() test.
 * launch() starts the screen as the launcher would, optionally on a stored row. notes() reads the
 * table straight from the database file, so assertions do not rely on NotesDbAdapter. The
 * remaining helpers read back what the screen currently shows: its menu, pin icon, background
 * colour and texts.
 */
package com.seltetra.color.babylon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program as the launcher does, from the manifest's MAIN/LAUNCHER entry, under Robolectric, then
 * runs the steps given in -Dsteps, separated by ';': title=TEXT, body=TEXT, tap=VIEW_ID, menu=ITEM_ID,
 * back, leave (to another app and back), recreate, open=ROW_ID. After each step it prints the screen and
 * the stored notes; a screen that closes is paused, stopped and destroyed first.
 * Run it with: mvn -q test -Dtest=Start -Dsteps="..."
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    static ActivityController<NoteEdit> launch(Long rowId) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (rowId != null) {
            // The row id is added as a long extra under the key _id.
            intent.putExtra("_id", rowId);
        }
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // returned screen is ready for clicks.
        return Robolectric.buildActivity(NoteEdit.class, intent).setup();
    }

    /** Every stored note as "title|body|date|pin|color". */
    static List<String> notes() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> notes = new ArrayList<>();
        // Flags 0 is OPEN_READWRITE. The database and the cursor are both closed by the try block
        // on every call. There is no ORDER BY, so rows come back in whatever order SQLite returns
        // them.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("data").getPath(), null, 0);
             Cursor c = db.rawQuery("select title, body, date, pin, color from notes", null)) {
            while (c.moveToNext()) {
                // A null column shows up as the text null through string concatenation.
                notes.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4));
            }
        }
        return notes;
    }

    /** The options menu, as the toolbar shows it once its items are in. */
    static Menu menu(NoteEdit activity) {
        // Running the queued main-looper work first lets the toolbar's menu items be added before
        // the menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    static int pinIcon(NoteEdit activity) {
        // The shadow returns the drawable resource id the pin background was created from, so
        // results compare directly with R.drawable ids.
        return shadowOf(activity.findViewById(R.id.txt_pin).getBackground()).getCreatedFromResId();
    }

    static int background(NoteEdit activity) {
        // The cast requires the rl_main background to be a plain ColorDrawable. Any other drawable
        // throws ClassCastException here.
        return ((ColorDrawable) activity.findViewById(R.id.rl_main).getBackground()).getColor();
    }

    static String text(NoteEdit activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<NoteEdit> screen = launch(null);
        // With no steps property the split gives one empty step. That step hits the default
        // branch, prints unknown step, and still prints the screen once.
        for (String step : System.getProperty("steps", "").split(";")) {
            // A limit of 2 keeps later equals signs in the value. For example, title=a=b sets the
            // title to a=b.
            String[] s = step.trim().split("=", 2);
            NoteEdit activity = screen.get();
            // The id is looked up for every step. An unknown name gives 0, and findViewById(0)
            // finds no view.
            int id = app.getResources().getIdentifier(s.length > 1 ? s[1] : "", "id", app.getPackageName());
            switch (s[0]) {
                case "title": ((TextView) activity.findViewById(R.id.title)).setText(s[1]); break;
                case "body": ((TextView) activity.findViewById(R.id.body)).setText(s[1]); break;
                case "tap": activity.findViewById(id).performClick(); break;
                case "menu": menu(activity).performIdentifierAction(id, 0); break;
                case "back": activity.onBackPressed(); break;
                // Simulates going to another app and coming back: onPause, onStop, onRestart,
                // onStart and onResume run in order.
                case "leave": screen.pause().stop().restart().start().resume(); break;
                case "recreate": screen.recreate(); break;
                // The new controller replaces the old one, which is dropped without being finished
                // or destroyed.
                case "open": screen = launch(Long.parseLong(s[1])); break;
                default: System.out.println("unknown step: " + step);
            }
            // Read again because recreate and open both leave the controller holding a new
            // activity instance.
            activity = screen.get();
            // Robolectric does not run the rest of the lifecycle when a screen finishes, so it is
            // driven here. This lets closing behave as it does on a device. The isDestroyed check
            // stops a second destroy.
            if (activity.isFinishing() && !activity.isDestroyed()) {
                screen.pause().stop().destroy();
            }
            System.out.println("> " + step + "\n  title: " + text(activity, R.id.title) + "\n  body: " + text(activity, R.id.body)
                    + "\n  date: " + text(activity, R.id.notelist_date)
                    + "\n  pin icon: " + app.getResources().getResourceEntryName(pinIcon(activity))
                    + "\n  background: #" + Integer.toHexString(background(activity))
                    + "\n  panel shown: " + (activity.findViewById(R.id.ry_dialog).getVisibility() == View.VISIBLE)
                    + "\n  closed: " + activity.isFinishing());
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // printed only once.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("  started: " + started.getAction() + " of " + send.getAction() + " with text: " + send.getStringExtra(Intent.EXTRA_TEXT));
            }
            System.out.println("  stored notes (title|body|date|pin|color): " + notes());
        }
    }
}
