/*
 * Drives the NoteEdit screen under Robolectric through the helpers in Start, then checks both the
 * views and the rows read straight from the notes table. Each test launches the screen, either new
 * or on a stored row. It acts by setting text, clicking views or menu items, or stepping the
 * lifecycle, then compares notes() with "title|body|date|pin|color" strings. Together the tests
 * pin down when a note is written: on save, on leaving the screen, and at once on a pin or colour
 * tap. They also check that a delete leaves no row, even for an unsaved draft.
 */
package com.seltetra.color.babylon;

import static com.seltetra.color.babylon.Start.background;
import static com.seltetra.color.babylon.Start.launch;
import static com.seltetra.color.babylon.Start.menu;
import static com.seltetra.color.babylon.Start.notes;
import static com.seltetra.color.babylon.Start.pinIcon;
import static com.seltetra.color.babylon.Start.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NoteEditTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The pattern has no zero padding, so the screen must write dates in the same unpadded form
     * for the string compares to match.
     */
    private final String today = new SimpleDateFormat("d/M/y").format(new Date());

    private long stored(String title, String body, String pin, String color) {
        NotesDbAdapter db = new NotesDbAdapter(app).open();
        // Stores with a fixed date rather than today, so a test that later expects today's date
        // shows that the screen rewrote the row.
        return db.createNote(title, body, "1/2/2026", pin, color);
    }

    private static void type(NoteEdit activity, String title, String body) {
        ((TextView) activity.findViewById(R.id.title)).setText(title);
        ((TextView) activity.findViewById(R.id.body)).setText(body);
    }

    private static void tap(NoteEdit activity, int id) {
        // performClick returns true only when the view has a click listener, so this also fails if
        // a control is left unwired.
        assertTrue(activity.findViewById(id).performClick());
    }

    @Test
    public void startsWithTodayAndPanelHidden() {
        // A null row id launches without the _id extra, so the screen starts on a new, unsaved
        // note.
        NoteEdit activity = launch(null).get();
        assertEquals(today, text(activity, R.id.notelist_date));
        assertEquals(View.GONE, activity.findViewById(R.id.ry_dialog).getVisibility());
    }

    @Test
    public void saveStoresNewNoteAndCloses() {
        NoteEdit activity = launch(null).get();
        type(activity, "Shopping", "milk");
        tap(activity, R.id.txt_menu_save);
        // A new note is stored with pin "0" and colour code "1" when the user sets neither.
        assertEquals(Arrays.asList("Shopping|milk|" + today + "|0|1"), notes());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensExistingNoteById() {
        // A row stored with pin "1" and colour "3" must reopen with the selected pin icon and the
        // red background.
        NoteEdit activity = launch(stored("Plans", "trip", "1", "3")).get();
        assertEquals("Plans", text(activity, R.id.title));
        assertEquals("trip", text(activity, R.id.body));
        assertEquals(R.drawable.ic_pin_select, pinIcon(activity));
        assertEquals(app.getColor(R.color.txt_color_red), background(activity));
    }

    @Test
    public void editsAreKeptOnLeavingAndAcrossRecreation() {
        ActivityController<NoteEdit> controller = launch(null);
        type(controller.get(), "Draft", "one");
        // Stopping alone stores the draft. After recreation and a second stop there is still
        // exactly one row, so the second save updated that row instead of inserting a new one.
        controller.pause().stop();
        assertEquals(Arrays.asList("Draft|one|" + today + "|0|1"), notes());
        controller.start().resume().recreate();
        type(controller.get(), "Draft", "two");
        controller.pause().stop();
        assertEquals(Arrays.asList("Draft|two|" + today + "|0|1"), notes());
    }

    @Test
    public void moreTogglesThePanel() {
        NoteEdit activity = launch(null).get();
        tap(activity, R.id.txt_menu_add);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ry_dialog).getVisibility());
        tap(activity, R.id.txt_menu_add);
        assertEquals(View.GONE, activity.findViewById(R.id.ry_dialog).getVisibility());
    }

    @Test
    public void swatchStoresItsColourAtOnce() {
        NoteEdit activity = launch(null).get();
        tap(activity, R.id.txt_menu_add);
        tap(activity, R.id.txt_color_blue);
        // The blue swatch is written at once as code 8, before any save, so the row has an empty
        // title and body. Picking a swatch also hides the panel.
        assertEquals(Arrays.asList("||" + today + "|0|8"), notes());
        assertEquals(app.getColor(R.color.txt_color_blue), background(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.ry_dialog).getVisibility());
    }

    @Test
    public void pinTogglesOnSavedNote() {
        NoteEdit activity = launch(stored("Plans", "trip", "0", "1")).get();
        tap(activity, R.id.txt_pin);
        assertEquals(Arrays.asList("Plans|trip|" + today + "|1|1"), notes());
        assertEquals(R.drawable.ic_pin_select, pinIcon(activity));
    }

    @Test
    public void deleteRemovesTheNote() {
        NoteEdit activity = launch(stored("Plans", "trip", "0", "1")).get();
        tap(activity, R.id.txt_menu_add);
        tap(activity, R.id.ly_delete);
        assertTrue(activity.isFinishing());
        assertEquals(0, notes().size());
        // This second half covers a draft that was never saved: after a panel delete and a full
        // pause, stop and destroy, leaving the screen must not store it.
        ActivityController<NoteEdit> screen = launch(null);
        type(screen.get(), "Draft", "never saved");
        tap(screen.get(), R.id.txt_menu_add);
        tap(screen.get(), R.id.ly_delete);
        screen.pause().stop().destroy();
        assertEquals(0, notes().size());
    }

    @Test
    public void sendSharesTheBody() {
        NoteEdit activity = launch(stored("Plans", "trip", "0", "1")).get();
        tap(activity, R.id.txt_menu_add);
        tap(activity, R.id.ly_send);
        // The share goes out as a chooser that wraps an ACTION_SEND intent. The note's body, not
        // its title, is the shared text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("trip", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void updatingAGoneNoteFails() {
        NotesDbAdapter db = new NotesDbAdapter(app).open();
        long id = db.createNote("a", "b", today, "0", "1");
        db.deleteNote(id);
        // Covers the adapter alone: an update on an id whose row is gone reports false.
        assertFalse(db.updateNote(id, "a", "c", today, "0", "1"));
    }

    @Test
    public void optionsMenuDeletesAndSaves() {
        NoteEdit activity = launch(stored("Plans", "trip", "0", "1")).get();
        Menu menu = menu(activity);
        // The toolbar menu must hold three items. Two of them are the delete and save actions used
        // below.
        assertEquals(3, menu.size());
        menu.performIdentifierAction(R.id.menu_delete, 0);
        assertTrue(activity.isFinishing());
        assertEquals(0, notes().size());
        activity = launch(null).get();
        type(activity, "Shopping", "milk");
        menu(activity).performIdentifierAction(R.id.menu_save, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("Shopping|milk|" + today + "|0|1"), notes());
    }

    @Test
    public void yellowNoteReopensYellow() {
        NoteEdit activity = launch(stored("Plans", "trip", "0", "2")).get();
        // Colour code 2 must map back to the yellow background when a note is reopened.
        assertEquals(app.getColor(R.color.txt_color_yellow), background(activity));
    }

    @Test
    public void pinTogglesOnNewNote() {
        NoteEdit activity = launch(null).get();
        tap(activity, R.id.txt_pin);
        assertEquals(Arrays.asList("||" + today + "|1|1"), notes());
        assertEquals(R.drawable.ic_pin_select, pinIcon(activity));
        tap(activity, R.id.txt_pin);
        assertEquals(Arrays.asList("||" + today + "|0|1"), notes());
        assertEquals(R.drawable.ic_pin_white, pinIcon(activity));
    }

    @Test
    public void ruledBodyFillsTheViewOrFollowsTheText() {
        NoteEdit.LineEditText body = launch(null).get().findViewById(R.id.body);
        // With one short line, the ruled lines fill the 600 pixel height: the count is 600 divided
        // by the line height, rounded down. For example, a line height of 20 gives 30 lines. With
        // 99 newlines there are 100 text lines, and the count follows the text instead.
        assertEquals(600 / body.getLineHeight(), ruledLines(body, "one line"));
        assertEquals(100, ruledLines(body, "\n".repeat(99)));
    }

    private static int ruledLines(NoteEdit.LineEditText body, String text) {
        body.setText(text);
        // Exact specs fix the view at 300 by 600, and layout then sets its bounds. Without these
        // steps its height would be 0 when onDraw runs.
        body.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        body.layout(0, 0, 300, 600);
        int[] lines = {0};
        // The canvas counts drawLine calls and draws nothing, so any text drawn by other canvas
        // methods does not affect the count.
        body.onDraw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines[0]++;
            }
        });
        return lines[0];
    }
}
