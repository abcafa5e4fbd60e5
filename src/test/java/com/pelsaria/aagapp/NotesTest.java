/*
 * Covers notes made from More's Manage Notes screen and notes attached to an article: adding, the
 * mandatory title, editing, deleting one or all, and mailing an article's notes. Helpers drive
 * each screen by taps and wait for the next activity; viewNotes also waits until the list has an
 * adapter, because titles reads it without a null check. A second note with an existing title
 * leaves one entry holding the latest text, which the second test relies on. The stub
 * ContentService is stopped after every test.
 */
package com.pelsaria.aagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsaria.aagapp.core.AddaNote;
import com.pelsaria.aagapp.core.ArticleDetail;
import com.pelsaria.aagapp.core.ManageNotes;
import com.pelsaria.aagapp.core.More;
import com.pelsaria.aagapp.core.Note;
import com.pelsaria.aagapp.core.ViewMyNote;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.leaders.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubservice.ContentService;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

	@After
	public void stopService() {
		ContentService.stop();
	}

	/**
	 * Main, then More, then Manage Notes, waiting up to 10000 ms at each step.
	 */
	private static ManageNotes openManageNotes() throws Exception {
		AppHost.startApp().findViewById(R.id.more).performClick();
		AppHost.tapText(AppHost.runUntil(More.class, 10000), "Manage Notes");
		return AppHost.runUntil(ManageNotes.class, 10000);
	}

	/**
	 * Returns the AddaNote activity so callers can check isFinishing or the error on the title
	 * field.
	 */
	private static AddaNote addNote(ManageNotes notes, String title, String text) throws Exception {
		AppHost.tapText(notes, "Add a Note");
		AddaNote add = AppHost.runUntil(AddaNote.class, 10000);
		((EditText) add.findViewById(R.id.editText_title)).setText(title);
		((EditText) add.findViewById(R.id.editText_note)).setText(text);
		add.findViewById(R.id.done).performClick();
		return add;
	}

	private static ViewMyNote viewNotes(ManageNotes notes) throws Exception {
		AppHost.tapText(notes, "View My Notes");
		ViewMyNote view = AppHost.runUntil(ViewMyNote.class, 10000);
		// The screen can be up before its list has an adapter, so this wait keeps titles from
		// reading a null adapter.
		AppHost.waitFor(() -> ((ListView) view.findViewById(R.id.listView)).getAdapter() != null, 10000);
		return view;
	}

	private static List<String> titles(ViewMyNote view) {
		ListView list = (ListView) view.findViewById(R.id.listView);
		ListAdapter adapter = list.getAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.lblTitle)).getText().toString());
		}
		return titles;
	}

	private static Note openNote(ArticleDetail article) throws Exception {
		AppHost.tapIcon(article, R.drawable.note);
		return AppHost.runUntil(Note.class, 10000);
	}

	/**
	 * Returns the same Note so a caller can check isFinishing or save again.
	 */
	private static Note save(Note note, String text) {
		((EditText) note.findViewById(R.id.content)).setText(text);
		AppHost.tapText(note, "Save");
		return note;
	}

	/**
	 * Presses the positive button and waits until the alert closes, so later reads see the
	 * deletion.
	 */
	private static void confirm(String question) throws Exception {
		AlertDialog dialog = AppHost.awaitAlert(question);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> !dialog.isShowing(), 10000);
	}

	@Test
	public void addedNoteIsListed() throws Exception {
		ManageNotes notes = openManageNotes();
		assertTrue(addNote(notes, "Dinner", "Table 7, next to the stage").isFinishing());
		assertEquals(List.of("Dinner"), titles(viewNotes(notes)));
	}

	@Test
	public void titleRequiredEditDeleteOneAndAll() throws Exception {
		ManageNotes notes = openManageNotes();
		// An empty title sets an error on the title field and keeps the screen open.
		AddaNote untitled = addNote(notes, "", "No title");
		assertEquals("Title is mandatory.", ((EditText) untitled.findViewById(R.id.editText_title)).getError());
		assertFalse(untitled.isFinishing());
		addNote(notes, "Dinner", "Table 7");
		addNote(notes, "Lounge", "Top floor");
		// Reusing the title Dinner leaves one Dinner row with the latest text, so two titles are
		// listed; they are sorted first because this test does not fix the list order.
		addNote(notes, "Dinner", "Table 9");
		ViewMyNote view = viewNotes(notes);
		assertEquals(List.of("Dinner", "Lounge"), titles(view).stream().sorted().toList());

		AppHost.tapRow((ListView) view.findViewById(R.id.listView), "Dinner");
		Note note = AppHost.runUntil(Note.class, 10000);
		assertEquals("Table 9", ((EditText) note.findViewById(R.id.content)).getText().toString());
		save(note, "Table 12");
		DataBaseHelper db = new DataBaseHelper(view);
		// The array from getNotesbyTitle holds the note text at index 1.
		assertEquals("Table 12", db.getNotesbyTitle("Dinner")[1]);
		db.closeDB();

		// done_or_edit puts the list in edit mode, where a row's catimg asks to delete that note.
		view.findViewById(R.id.done_or_edit).performClick();
		ListView list = (ListView) view.findViewById(R.id.listView);
		// The Lounge row's index is looked up because its position in the list is not fixed.
		int lounge = titles(view).indexOf("Lounge");
		list.getAdapter().getView(lounge, null, list).findViewById(R.id.catimg).performClick();
		confirm("Do you want to delete?");
		assertEquals(List.of("Dinner"), titles(view));

		AppHost.tapText(notes, "Delete All Notes");
		confirm("Do you want to delete all notes?");
		view = viewNotes(notes);
		assertEquals(List.of(), titles(view));
		assertEquals(View.VISIBLE, view.findViewById(R.id.noNotesText).getVisibility());
	}

	@Test
	public void articleNoteIsSavedEditedAndMailed() throws Exception {
		ArticleDetail keynote = PollSurveyTest.openKeynote();
		// An empty save only shows a toast; a non-empty save finishes Note, reopening it shows the
		// saved text, and the next save replaces that text.
		Note note = save(openNote(keynote), "");
		assertEquals("Please enter something to save", ShadowToast.getTextOfLatestToast());
		assertTrue(save(note, "Ask about hiring").isFinishing());
		note = openNote(keynote);
		assertEquals("Ask about hiring", ((EditText) note.findViewById(R.id.content)).getText().toString());
		save(note, "Ask Maria about mentoring");

		keynote.findViewById(R.id.more).performClick();
		AppHost.tapText(AppHost.runUntil(More.class, 10000), "Email Notes");
		Intent mail = AppHost.idle().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The mail must hold the article title and body, then a Notes section with only the latest
		// note; the (?s) flag lets . match line breaks, and the replaced "hiring" text must be
		// gone.
		assertTrue(text, text.matches("(?s)" + PollSurveyTest.KEYNOTE + "\\s+Maria Lopez opens the summit.*Notes\\s+Ask Maria about mentoring\\s.*"));
		assertFalse(text, text.contains("hiring"));
	}
}
