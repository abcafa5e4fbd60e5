/*
 * Opens the keynote's poll and survey forms and checks how answers are stored and sent to the
 * service. answers lists each stored field as id=value/synced: 1 after a successful send, 0 when
 * the answer was only kept locally. The survey test covers an empty submit, an offline save and a
 * send that fails while the service is stopped. openDay1 and openKeynote are also used by other
 * test classes to reach the same articles.
 */
package com.pelsaria.aagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelsaria.aagapp.classes.FieldResponse;
import com.pelsaria.aagapp.core.ArticleDetail;
import com.pelsaria.aagapp.core.ArticleList;
import com.pelsaria.aagapp.core.CategoryList;
import com.pelsaria.aagapp.core.ComponentDetail;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.leaders.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import stubservice.ContentService;

@RunWith(RobolectricTestRunner.class)
public class PollSurveyTest {

	/**
	 * Package-private so MyScheduleTest and NotesTest can match the same row title.
	 */
	static final String KEYNOTE = "Opening Keynote: Leading Through Change";

	@After
	public void stopService() {
		ContentService.stop();
	}

	/** Opens Programme, Day 1 from Main, as a user would. */
	static ArticleList openDay1() throws Exception {
		CategoryList days = AppHost.open(AppHost.startApp(), "Programme", CategoryList.class);
		return AppHost.open(days, "Day 1 - Tuesday, June 10", ArticleList.class);
	}

	static ArticleDetail openKeynote() throws Exception {
		return AppHost.open(openDay1(), KEYNOTE, ArticleDetail.class);
	}

	/**
	 * Checks the heading at once, so tapping the wrong icon fails here rather than in later
	 * asserts.
	 */
	private static ComponentDetail openForm(ArticleDetail keynote, int icon, String title) throws Exception {
		AppHost.tapIcon(keynote, icon);
		ComponentDetail form = AppHost.runUntil(ComponentDetail.class, 10000);
		assertEquals(title, ((TextView) form.findViewById(R.id.heading)).getText().toString());
		return form;
	}

	/**
	 * Reads the responses stored for this article and catid, with the third argument fixed at 111,
	 * the number that also appears in the posted element name; trim drops the last space and gives
	 * "" when nothing is stored.
	 */
	private static String answers(ComponentDetail form, int article, int catid) {
		DataBaseHelper db = new DataBaseHelper(form);
		StringBuilder sb = new StringBuilder();
		for (FieldResponse r : db.getAllFieldsResponse(article, catid, 111)) {
			sb.append(r.field_id).append('=').append(r.response_value).append('/').append(r.response_synced).append(' ');
		}
		db.closeDB();
		return sb.toString().trim();
	}

	@Test
	public void pollAnswersAreSavedAndSent() throws Exception {
		ComponentDetail poll = openForm(openKeynote(), R.drawable.poll, "Rate the Opening Keynote");
		((RadioButton) ((RadioGroup) poll.findViewById(1)).getChildAt(1)).setChecked(true);
		((EditText) poll.findViewById(2)).setText("Inspiring");
		poll.findViewById(R.id.btn_saveReview).performClick();
		AppHost.waitFor(poll::isFinishing, 10000);
		assertEquals("Successfully Sent", ShadowToast.getTextOfLatestToast());
		assertEquals("1=Fair/1 2=Inspiring/1", answers(poll, 701, 29));
		// The posted element name joins catid 29, article 701 and 111 as article_29_701_111.
		String form = new String(Files.readAllBytes(AppHost.posted("form-1.xml").toPath()));
		assertTrue(form, form.contains("<article_29_701_111><answers><answer><field_id>1</field_id><response_id>1</response_id>"
				+ "<score_value>Fair</score_value></answer><answer><field_id>2</field_id><response_id>2</response_id>"
				+ "<score_comment>Inspiring</score_comment></answer>"));
	}

	@Test
	public void surveyEmptyOfflineAndFailedSend() throws Exception {
		ArticleDetail keynote = openKeynote();
		ComponentDetail survey = openForm(keynote, R.drawable.survey, "Summit Feedback Survey");
		survey.findViewById(R.id.btn_saveReview).performClick();
		assertEquals("Please answer at least one question", ShadowToast.getTextOfLatestToast());
		assertEquals("", answers(survey, 702, 30));

		// Offline, a survey with one answer is saved unsynced and the screen closes; the
		// unanswered field 4 is stored with an empty value.
		AppHost.setOnline(false);
		((RadioButton) ((RadioGroup) survey.findViewById(3)).getChildAt(0)).setChecked(true);
		survey.findViewById(R.id.btn_saveReview).performClick();
		assertEquals("Response Saved", ShadowToast.getTextOfLatestToast());
		assertTrue(survey.isFinishing());
		assertEquals("3=Good/0 4=/0", answers(survey, 702, 30));

		AppHost.setOnline(true);
		survey = openForm(keynote, R.drawable.survey, "Summit Feedback Survey");
		// Reopening shows the saved choice, so the form loads stored responses.
		assertTrue(((RadioButton) ((RadioGroup) survey.findViewById(3)).getChildAt(0)).isChecked());
		// With the service stopped, the send fails: an alert reports the exception, the survey
		// stays open, nothing is posted and the stored answers stay unsynced.
		ContentService.stop();
		survey.findViewById(R.id.btn_saveReview).performClick();
		AlertDialog popup = AppHost.awaitAlert("Form submission response");
		assertTrue(String.valueOf(shadowOf(popup).getMessage()).matches("Exception: .* Form not submitted\\."));
		assertFalse(survey.isFinishing());
		assertFalse(AppHost.posted("form-1.xml").exists());
		assertEquals("3=Good/0 4=/0", answers(survey, 702, 30));
	}
}
