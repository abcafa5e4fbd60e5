/*
 * Edits one note looked up by the title passed in the intent, along with optional article and
 * category ids. An existing note fills the text field; saving updates it when its stored title
 * matches the requested title, or otherwise inserts a new note stamped with the current time in
 * milliseconds. The keyboard is hidden on save, on cancel and whenever the screen pauses.
 */
package com.pelsaria.aagapp.core;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.leaders.R;
import com.flurry.android.FlurryAgent;

public class Note extends BaseActivity{
	private int article_id = 0;
	private int catid =0;
    private String title = "";
    private DataBaseHelper dbHelper;
    
	String contentString;
	String content = "";
	String noteData = null;
	String noteTitle = "";
	String[] arryNoteData=null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Utils.checkAndSetOrientation(this);		
		Bundle bundle = getIntent().getExtras();		
		// The ids arrive as string extras and are parsed to int; a missing key gives 0.
		article_id = bundle.containsKey("article_id") ? Integer.parseInt(bundle.getString("article_id")) : 0;
		catid = bundle.containsKey("catid") ? Integer.parseInt(bundle.getString("catid")) : 0;
		title = bundle.getString("title");
		dbHelper = new DataBaseHelper(this);
		
		// getNotesbyTitle returns the stored title at index 0 and the body at index 1. With null,
		// noteTitle stays empty and content stays "", so the editor opens blank and a save
		// inserts.
		arryNoteData=dbHelper.getNotesbyTitle(title);
		if(arryNoteData!=null){
		noteData=arryNoteData[1];
		noteTitle=arryNoteData[0];
		content=noteData;
		}
		
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		if ((getResources().getConfiguration().orientation) == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.note);
        } else {
        	setContentView(R.layout.note);
        }
		
			setNavigation(content);
	}
	
   /**
    * The current text is read before super.onConfigurationChanged and written back through
    * setNavigation, which also reattaches the cancel listener and the heading.
    */
   @Override
   public void onConfigurationChanged(Configuration newConfig)
	{
		EditText txtContent = (EditText) findViewById(R.id.content);
		String contentString = txtContent.getText().toString().trim();
		
		super.onConfigurationChanged(newConfig);

		setNavigation(contentString);
	}

	/**
	 * Puts the given text into the editor, wires the cancel button to hide the keyboard and close
	 * the screen, and sets the heading.
	 */
	private void setNavigation(String content)
	{
		// set the text of the note
		EditText txtContent = (EditText) findViewById(R.id.content);
		txtContent.setText(content);
		// set click listener on the cancel button to exit the note
		Button backlink = (Button) findViewById(R.id.cancelnote);
		backlink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
               
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                } catch (Exception e) {
                }
				finish();
				animateOut();
			}
		});

    	// set the heading text
		TextView tvHeading = (TextView) findViewById(R.id.heading);
		tvHeading.setText("Write Note");
	}
	
   	@Override
   	public void onBackPressed() {
		super.onBackPressed();
		animateOut();
   	}

	private static boolean isAirplaneModeOn(Context context) {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	@Override
	protected void onPause() {
		hideKeyboard();
		super.onPause();
	}
	// onSave
	public void doSave(View v) {
		hideKeyboard();
		doSaveToDb();
	}

	// onCancel
	public void doCancel(View v) {
		hideKeyboard();
		finish();
		animateOut();
	}
	
	// hideKeyboard from the screen
	public void hideKeyboard(){
		try{
        	InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        	inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void doSaveToDb()
	{
		EditText txtContent = (EditText) findViewById(R.id.content);
		String Content = txtContent.getText().toString().trim();
		
		// The text is trimmed first, so input made only of spaces counts as empty and is not
		// saved.
		if (Content != null && TextUtils.isEmpty(Content)) {
			Toast.makeText(this, "Please enter something to save", Toast.LENGTH_SHORT).show();
		} else {
			// The match ignores case: with the title Agenda and a stored note titled agenda, the
			// note is updated instead of a second one being inserted.
			if(title.equalsIgnoreCase(noteTitle)){
				dbHelper.updateNote(Content,title,System.currentTimeMillis(),article_id,catid);
			}
			else{
				dbHelper.saveNote(Content,title,System.currentTimeMillis(),article_id,catid);
				}
			
			// The screen closes only after a write; an empty note keeps the user here with a
			// toast.
			finish();
			animateOut();
		}
	}
	
	@Override
	protected void onDestroy() {		
		dbHelper.closeDB();
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
}
