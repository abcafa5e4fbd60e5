/*
 * Shows the user's saved notes, loaded from the database on a background thread, and lets the user
 * open a note by tapping it or delete it after switching to edit mode and confirming in a dialog.
 * The loader thread assigns listNoteData and then builds NoteAdapter on the UI thread. The
 * adapter, the item click handler and the delete dialog all index into that same list by row
 * position. The remaining methods drive the bottom tabs and the back action through the shared
 * per-tab intent stacks and the current tab held in ConstantData, then close this screen with a
 * push-up transition.
 */
package com.pelsaria.aagapp.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaria.aagapp.Logger.L;
import com.pelsaria.aagapp.classes.NoteData;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.leaders.ConstantData;
import com.pelsaria.leaders.ConstantData.tabType;
import com.pelsaria.leaders.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class ViewMyNote extends SuperActivity {

	private static String CLASS_NAME = "ViewMyNote.java";
	/**
	 * Created in onCreate before setNavigation starts the loader thread, and closed in onDestroy;
	 * the loader thread, meetingTab and the delete dialog all query it.
	 */
	private DataBaseHelper dbHelper;
	private NoteAdapter adapterNote;
	/**
	 * Read by getView on every redraw to show or hide each row's delete icon; the Edit/Done label
	 * flips it.
	 */
	private boolean isEditable = false;
	/**
	 * Null until the loader thread assigns it. The adapter, the click handler and the dialog index
	 * it by row position, and a delete removes from it in place, so later rows shift up by one.
	 */
	private ArrayList<NoteData> listNoteData;

	/**
	 * Drops the top entries from the ConstantData stacks before openPreActivity reads the stack of
	 * the current tab.
	 */
	@Override
	public void onBackPressed() {
		ConstantData.removeTopListItems();
		openPreActivity();
		animateOut();
	}

	/**
	 * For the current tab, restarts the last intent in that tab's stack, or the tab's root screen
	 * with CLEAR_TOP when the stack is empty. For example, a home stack of size 3 restarts get(2).
	 * When the tab is none of these five values, nothing is started and this activity is not
	 * finished.
	 */
	void openPreActivity() {
		if (ConstantData.tab == tabType.home) {
			if (ConstantData.homeIntentList.size() == 0) {
				Intent i = new Intent(this, Main.class);
				i.addFlags((Intent.FLAG_ACTIVITY_CLEAR_TOP));
				ConstantData.tab = tabType.home;
				startActivity(i);
			} else {
				ConstantData.tab = tabType.home;
				startActivity(ConstantData.homeIntentList
						.get(ConstantData.homeIntentList.size() - 1));
			}
			finish();
		} else if (ConstantData.tab == tabType.search) {
			if (ConstantData.searchIntentList.size() == 0) {
				Intent i = new Intent(this, Search.class);
				ConstantData.tab = tabType.search;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				ConstantData.tab = tabType.search;
				startActivity(ConstantData.searchIntentList
						.get(ConstantData.searchIntentList.size() - 1));
			}
			finish();
		} else if (ConstantData.tab == tabType.meeting) {
			if (ConstantData.meetingIntentList.size() == 0) {
				Intent i = new Intent(this, CategoryList.class);
				i.putExtra("parent_id", String
						.valueOf(383));
				i.putExtra("meetingTab", true);
				ConstantData.tab = tabType.meeting;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				ConstantData.tab = tabType.meeting;
				startActivity(ConstantData.meetingIntentList
						.get(ConstantData.meetingIntentList.size() - 1));
			}
			finish();
		} else if (ConstantData.tab == tabType.schedule) {
			if (ConstantData.scheduleIntentList.size() == 0) {
				Intent i = new Intent(this, MyScheduleListing.class);
				i.putExtra("catid",
						String.valueOf(52));
				ConstantData.tab = tabType.schedule;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				ConstantData.tab = tabType.schedule;
				startActivity(ConstantData.scheduleIntentList
						.get(ConstantData.scheduleIntentList.size() - 1));
			}
			finish();
		} else if (ConstantData.tab == tabType.more) {
			if (ConstantData.moreIntentList.size() == 0) {
				Intent i = new Intent(this, More.class);
				ConstantData.tab = tabType.more;
				i.putExtra("showback", false);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				ConstantData.tab = tabType.more;
				startActivity(ConstantData.moreIntentList
						.get(ConstantData.moreIntentList.size() - 1));
			}
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.e(CLASS_NAME, "OnCreate");
		Utils.checkAndSetOrientation(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_my_note);
		dbHelper = new DataBaseHelper(this);
		setNavigation();
		Utils.setTabButtonBG(this);
	}

	private void setNavigation() {
		L.e(CLASS_NAME, "setNavigation");
		LinearLayout backlink = (LinearLayout) findViewById(R.id.backlink);
		backlink.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		// The label text itself holds the mode. A case-insensitive match on "Edit" switches to
		// Done and turns editing on; any other text switches back.
		final TextView doneOrEdit = (TextView) findViewById(R.id.done_or_edit);
		doneOrEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (doneOrEdit.getText().toString().equalsIgnoreCase("Edit")) {
					doneOrEdit.setText("Done");
					isEditable = true;
				} else {
					doneOrEdit.setText("Edit");
					isEditable = false;
				}
				// adapterNote stays null until the background load finishes, so an early tap only
				// changes the label and the flag.
				if (adapterNote != null) {
					adapterNote.notifyDataSetChanged();
				}
			}
		});

		loadAllNotesfromDB();

		ListView lv = (ListView) findViewById(R.id.listView);
		lv.setOnItemClickListener(new OnItemClickListener() {

			// Passes the tapped row's title as the only extra, so Note receives the title and no
			// index. The position matches listNoteData because the adapter shows that list in
			// order.
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg3) {
				Intent i = new Intent(getBaseContext(), Note.class);

				i.putExtra("title", listNoteData.get(position).title);
				startActivity(i);
			}
		});
	}

	/**
	 * Runs loadNotes off the UI thread, then posts the view work back to the UI thread. The view
	 * lookups sit in try blocks that only print a stack trace when they fail.
	 */
	private void loadAllNotesfromDB() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				listNoteData = dbHelper.loadNotes();

				// The adapter is only built on the UI thread after listNoteData has been assigned,
				// because getCount and getView read that list directly. The empty-list text is a
				// view too, so it is shown there as well.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// An empty result reveals the no-notes text; this method never hides it
						// again.
						if (listNoteData.size() == 0) {
							try {
								TextView noNotesText = (TextView) findViewById(R.id.noNotesText);
								noNotesText.setVisibility(View.VISIBLE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						try {
							ListView lvNote = (ListView) findViewById(R.id.listView);
							adapterNote = new NoteAdapter();
							lvNote.setAdapter(adapterNote);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Reuses the top of the home stack only when arriving from a different tab. Otherwise it
	 * starts a fresh Main with CLEAR_TOP, so pressing Home while already on the home tab goes back
	 * to its root even when the stack has entries.
	 */
	public void homeTab(View view) {
		if ((ConstantData.homeIntentList.size() != 0)
				&& (ConstantData.tab != tabType.home)) {
			ConstantData.tab = tabType.home;
			startActivity(ConstantData.homeIntentList
					.get(ConstantData.homeIntentList.size() - 1));
		} else {
			Intent i = new Intent(this, Main.class);
			i.addFlags((Intent.FLAG_ACTIVITY_CLEAR_TOP));
			ConstantData.tab = tabType.home;
			startActivity(i);
		}
		finish();
		animateOut();
	}

	public void searchTab(View view) {
		if ((ConstantData.searchIntentList.size() != 0)
				&& (ConstantData.tab != tabType.search)) {
			ConstantData.tab = tabType.search;
			startActivity(ConstantData.searchIntentList
					.get(ConstantData.searchIntentList.size() - 1));
		} else {
			Intent i = new Intent(this, Search.class);
			ConstantData.tab = tabType.search;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		finish();
		animateOut();
	}

	/**
	 * The tab is set to meeting first and restored if no category is found. The article count for
	 * category 383 then picks the target: exactly 1 opens ArticleDetail with the id from
	 * getArticleId, more than 1 opens ArticleList, and 0 falls back to the meeting stack or
	 * CategoryList. Only the zero-article branch finishes this activity.
	 */
	public void meetingTab(View view) {
		tabType lastTab = ConstantData.tab;
		ConstantData.tab = tabType.meeting;
		int totalArticles = dbHelper.getArticleCount(Integer.parseInt("383"));
		String articleId = String.valueOf(dbHelper
				.getArticleId(Integer.parseInt("383")));
		String catwidget;
		try {
			// Fails when no category is returned, in which case the user is told and the tab
			// switch is abandoned: the tab goes back to the one it was.
			catwidget = dbHelper.selectCategory(383).get(0)
					.getWidget();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					"No Category Assigned, Please contact Administrator",
					Toast.LENGTH_SHORT).show();
			ConstantData.tab = lastTab;
			return;
		}

		if (totalArticles == 1) {
			Intent i = new Intent(this, ArticleDetail.class);
			i.putExtra("article_id", articleId);
			i.putExtra("catid", String.valueOf("383"));
			i.putExtra("catwidget", catwidget);
			// addIntentList is given this intent object before the meetingTab and showback extras
			// are put on it.
			ConstantData.addIntentList(i);
			i.putExtra("meetingTab", true);
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			animateOut();
		} else if (totalArticles > 1) {
			Intent i = new Intent(this, ArticleList.class);
			i.putExtra("catid", "383");
			i.putExtra("catwidget", catwidget);
			i.putExtra("showback", false);
			ConstantData.addIntentList(i);
			startActivity(i);
			animateOut();
		} else {
			if ((ConstantData.meetingIntentList.size() != 0)
					&& (lastTab != tabType.meeting)) {
				startActivity(ConstantData.meetingIntentList
						.get(ConstantData.meetingIntentList.size() - 1));
			} else {
				Intent i = new Intent(this, CategoryList.class);
				i.putExtra("parent_id", String
						.valueOf(383));
				i.putExtra("meetingTab", true);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			finish();
			animateOut();
		}
	}

	/**
	 * Follows the same pattern as the other tab handlers, but it does not call finish, so this
	 * screen stays underneath the schedule screen.
	 */
	public void scheduleTab(View view) {
		L.e(CLASS_NAME, "scheduleTab");
		if ((ConstantData.scheduleIntentList.size() != 0)
				&& (ConstantData.tab != tabType.schedule)) {
			ConstantData.tab = tabType.schedule;
			startActivity(ConstantData.scheduleIntentList
					.get(ConstantData.scheduleIntentList.size() - 1));
		} else {
			Intent i = new Intent(this, MyScheduleListing.class);
			i.putExtra("catid", String.valueOf(52));
			ConstantData.tab = tabType.schedule;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		animateOut();
	}

	public void moreTab(View view) {
		if ((ConstantData.moreIntentList.size() != 0)
				&& (ConstantData.tab != tabType.more)) {
			ConstantData.tab = tabType.more;
			startActivity(ConstantData.moreIntentList
					.get(ConstantData.moreIntentList.size() - 1));

		} else {
			Intent i = new Intent(this, More.class);
			ConstantData.tab = tabType.more;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		finish();
		animateOut();
	}

	@Override
	protected void onDestroy() {
		dbHelper.closeDB();
		super.onDestroy();
	}

	/**
	 * Every navigation path ends here, so that each exit uses the same push-up transition.
	 */
	private void animateOut() {
		overridePendingTransition(R.anim.activity_end_push_up_in,
				R.anim.activity_end_push_up_out);
	}

	/**
	 * pos comes from the delete icon's tag, which is the row position set in getView.
	 */
	private void doDeleteNote(int pos) {
		displayAlert(ViewMyNote.this, "Alert",
				"Do you want to delete?", pos);
	}

	/**
	 * getItem and getItemId both return the position rather than the note. getView ignores
	 * convertView and inflates a new row on each call, then reuses CategoryListLazyAdapter's
	 * ViewHolder only to hold the title and image views.
	 */
	private class NoteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listNoteData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			NoteData item = listNoteData.get(position);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vi = inflater.inflate(R.layout.list_row, null);

			CategoryListLazyAdapter.ViewHolder holder = new CategoryListLazyAdapter.ViewHolder();
			holder.title = (TextView) vi.findViewById(R.id.lblTitle);
			holder.image = (ImageView) vi.findViewById(R.id.catimg);
			vi.setTag(holder);

			// Setting all values in listrow
			CategoryListLazyAdapter.ViewHolder holder1 = (CategoryListLazyAdapter.ViewHolder) vi
					.getTag();

			// The listener reads the position from the icon's tag when it is clicked, not when it
			// is created. The tag is set a few lines below and is reset on every redraw, so it
			// follows rows as they shift after a delete.
			holder1.image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					doDeleteNote((Integer) v.getTag());
				}
			});

			holder1.title.setText(item.title);
			holder1.title.setTextSize(20f);
			holder1.image.setImageResource(R.drawable.delete_note);

			holder1.image.setTag(position);
			// This check runs on every getView call, which is why notifyDataSetChanged after the
			// Edit/Done toggle is enough to show or hide all the icons.
			if (isEditable) {
				holder1.image.setVisibility(View.VISIBLE);
			} else {
				holder1.image.setVisibility(View.GONE);
			}

			return vi;
		}
	}

	/**
	 * On OK, the title is read and deleted from the database before the list entry is removed.
	 * Reversing those steps would delete the wrong row's title. For example, deleting position 1
	 * of 3 leaves 2 rows, the old row 2 becomes row 1, and the redraw retags it. Cancel only
	 * closes the dialog.
	 */
	public void displayAlert(Context ctx, String title, String msg,
			final int pos) {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(ctx);
		myAlertDialog.setTitle(title);
		myAlertDialog.setMessage(msg);

		myAlertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

						dbHelper.deleteNote(listNoteData.get(pos).title);
						listNoteData.remove(pos);
						adapterNote.notifyDataSetChanged();
						arg0.dismiss();
					}
				}

		);

		myAlertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				}

		);

		myAlertDialog.show();
	}

	/**
	 * Starts an analytics session that onStop ends, so each start is paired with an end while the
	 * screen is visible.
	 */
	@Override
	public void onStart() {
		FlurryAgent.onStartSession(this,
				"YOUR_FLURRY_API_KEY");
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	public void refreshUI() {
	}
}
