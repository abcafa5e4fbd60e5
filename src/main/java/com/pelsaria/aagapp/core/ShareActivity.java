package com.pelsaria.aagapp.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.leaders.R;

/**
 * Share screen started from Main, More and ArticleDetail with the extras heading, title, content
 * and emailContent. Each button hands the title and text to the device's apps through an intent.
 */
public class ShareActivity extends SuperActivity {

	/**
	 * Set when this app leaves for a share or a viewer, so SuperActivity does not count the stop as
	 * the app going to the background; SuperActivity clears it on that stop.
	 */
	public static boolean InShare = false;

	private String title;
	private String content;
	private String emailContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.checkAndSetOrientation(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share);

		Bundle bundle = getIntent().getExtras();
		String heading = bundle.getString("heading");
		// The "" defaults keep the web and plain-text shares from carrying the text "null" when an
		// extra is missing.
		title = bundle.getString("title", "");
		content = bundle.getString("content", "");
		emailContent = bundle.getString("emailContent");

		// Main and ArticleDetail's menu send no heading; their title is the heading then.
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(heading != null ? heading : title);

		Button fbk = (Button) findViewById(R.id.btn_fbk);
		fbk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				share(webShare("https://www.facebook.com/sharer/sharer.php?quote="));
			}
		});

		Button twt = (Button) findViewById(R.id.btn_twt);
		twt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				share(webShare("https://twitter.com/intent/tweet?text="));
			}
		});

		Button email = (Button) findViewById(R.id.btn_email);
		email.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_SUBJECT, title);
				// ArticleDetail's share icon sends the article as HTML in emailContent; the others
				// send plain text in content only (More sends an empty emailContent).
				if (emailContent != null && emailContent.length() > 0) {
					i.setType("text/html");
					i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailContent));
				} else {
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_TEXT, content);
				}
				share(i);
			}
		});

		Button cancel = (Button) findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
				// Called after finish() so the push-up exit transition applies.
				animateOut();
			}
		});
	}

	/** A web address that shares the title and content as text. */
	private Intent webShare(String address) {
		// trim() drops the joining space when title or content is empty. Uri.encode escapes spaces
		// and '&' so the text stays one query value.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(address
				+ Uri.encode((title + " " + content).trim())));
	}

	private void share(Intent i) {
		try {
			startActivity(i);
			// Set only once startActivity has succeeded. When no app can take the intent, the flag
			// stays false and a toast shows.
			InShare = true;
			animateIn();
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "No application can share this.",
					Toast.LENGTH_SHORT).show();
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

	@Override
	public void refreshUI() {
	}
}
