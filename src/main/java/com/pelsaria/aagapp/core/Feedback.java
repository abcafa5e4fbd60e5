/*
 * Feedback form activity. Send parses the typed text as HTML and, when the result is not empty,
 * offers it through an email chooser with a fixed address and subject. Both Send and Cancel then
 * hide the keyboard, clear the shared intent state, finish the activity and call onBackPressed.
 * Empty feedback leaves the form open.
 */
package com.pelsaria.aagapp.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.leaders.ConstantData;
import com.pelsaria.leaders.R;

/**
 * Activity to get feedback from the user & it contains a form
 */
public class Feedback extends SuperActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.checkAndSetOrientation(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);

		Button send = (Button) findViewById(R.id.sendfeedback);
		send.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				String to = "support@mail.example";

				hideKeyboard();

				EditText tv = (EditText) findViewById(R.id.content);
				String feedbackText = tv.getText().toString().trim();
				Spanned feedback = Html.fromHtml(feedbackText);

				// Text made only of markup, such as "<b></b>", becomes empty, and nothing is sent.
				if (!TextUtils.isEmpty(feedback)) {

					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/html");

					i.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { to });
					i.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"Leaders - Feedback");
					i.putExtra(android.content.Intent.EXTRA_TEXT, feedback);

					// Replaces the text/html type set above, so message/rfc822, which email
					// clients handle, is the type delivered.
					i.setType("message/rfc822");

					try {
						// If no activity handles the chooser, a toast is shown, but the form still
						// closes below.
						startActivity(Intent.createChooser(i,
								"Choose an Email client"));
						// Applies the push-up transition to the chooser as it opens.
						animateIn();
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(Feedback.this,
								"There are no email clients installed.",
								Toast.LENGTH_SHORT).show();
					}
					getWindow()
							.setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					ConstantData.clearIntent();
					Feedback.this.finish();
					onBackPressed();

				}

			}
		});

		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				getWindow()
						.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				hideKeyboard();
				ConstantData.clearIntent();

				Feedback.this.finish();
				onBackPressed();

			}
		});

	}

	public void hideKeyboard() {

		InputMethodManager inputManager;
		// getCurrentFocus() is null when no view has focus
		try {
			inputManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void animateOut() {
		overridePendingTransition(R.anim.activity_end_push_up_in,
				R.anim.activity_end_push_up_out);
	}

	private void animateIn() {
		overridePendingTransition(R.anim.activity_start_push_up_in,
				R.anim.activity_start_push_up_out);
	}

	public void refreshUI() {

	}

	protected void onResume() {
		super.onResume();
	}
}
