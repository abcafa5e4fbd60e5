/*
 * Stores and queries the app's local SQLite content: categories, articles and their per-category
 * placements (artcat), form fields and responses, schedules, notes and login settings. It also
 * drives ad display from the same helper. A download pass feeds parsed lists through the
 * insertUpdate methods. These check whether a row exists with the lookup methods, then either
 * update it through ContentValues or insert it through the shared compiled statement insertStmt;
 * insertUpdateArt returns the Artcat rows that insertUpdateArtCat stores next. insertStmt is a
 * single field reused by several methods, so compileStatement with the matching INSERT_ constant
 * must run before each batch of insertCategory, insertArticle, insertArtCat or insertComponent
 * calls, and updateSetting, setSchedule, insertSchedule and setmSchedule overwrite it. Ad handling
 * fetches settings on a worker thread, keeps them in SharedPreferences, and shows banners or a
 * splash dialog on the UI thread.
 */
package com.pelsaria.aagapp.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelsaria.aagapp.Logger.L;
import com.pelsaria.aagapp.classes.Artcat;
import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.classes.ComponentFields;
import com.pelsaria.aagapp.classes.FieldResponse;
import com.pelsaria.aagapp.classes.NoteData;
import com.pelsaria.aagapp.core.Download;
import com.pelsaria.aagapp.core.ImageLoader;
import com.pelsaria.leaders.ConstantData;
import com.pelsaria.leaders.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Suppresses the lint warning for the SimpleDateFormat patterns built without an explicit locale
 * in the schedule formatting methods.
 */
@SuppressLint("SimpleDateFormat")
public class DataBaseHelper {

	/**
	 * The same file name goes to OpenHelper and to Context.deleteDatabase in dropDb, so both refer
	 * to one database file.
	 */
	public final static String DataBase_NAME = "leadersdbnew.db";
	public final static String TABLE_NAME = "category";
	/**
	 * insertCategory binds these eight placeholders by position in this order, so any change to
	 * the column list needs a matching change there.
	 */
	public final static String INSERT_category = "insert into categories(category_id, parent_id, title, icon_path, sortorder, favorites_selected, last_modified_date, widget) values (?, ?, ?, ?, ?, ?, ?, ?)";
	public final static String UPDATE_category = "update categories set parent_id = ?, title = ?, icon_path = ?, last_modified_date=?  WHERE category_id = ? ";
	/**
	 * insertComponent binds these seven placeholders by position: field, article and category ids
	 * first, then name, type, options and ordering.
	 */
	public final static String INSERT_fields = "insert into fielddetail(field_id, article_id, category_id, fieldname, fieldtype, fieldoptions,ordering ) values (?, ?, ?, ?, ?, ?,?)";
	/**
	 * insertArticle binds all twelve placeholders by position; the twelfth, readState, is always
	 * bound to an empty string on insert.
	 */
	public final static String INSERT_article = "insert into articles(article_id, catid, title, introtext, fulltext, sortorder, last_modified_date, widget, startdate, enddate, datetimeformat, readState) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	/**
	 * insertArtCat binds these six placeholders by position.
	 */
	public final static String INSERT_artcat = "insert into artcat(article_id, catid, sortorder, last_modified_date, widget, datetimeformat) values (?, ?, ?, ?, ?, ?)";
	/**
	 * Used by updateSetting only when no settings row exists; the first placeholder is bound to
	 * "1" so that loadSetting's setting_id = 1 lookup finds the row.
	 */
	public final static String INSERT_settings = "insert into settings(setting_id, username, password, token, expirationhours, usergroups) values (?, ?, ?, ?, ?, ?)";
	/**
	 * setSchedule and insertSchedule bind from the second placeholder on, so schedule_id stays
	 * NULL; setSchedule also leaves enddate unbound, so it is NULL too.
	 */
	public final static String INSERT_myschedule = "insert into myschedule(schedule_id, article_id, catid, startdate, enddate, type) values (?, ?, ?, ?, ?, ?)";
	/**
	 * setmSchedule binds from the second placeholder on, leaving id NULL.
	 */
	public final static String INSERT_mschedule = "insert into mschedule(id , schedule_pid, schedule_id, title, description, status, startdate, enddate) values (?, ?, ?, ?, ?, ?, ?, ?)";
	public final static String INSERT_notes = "insert into notes(article_id, catid, notes, title, update_time) values (?, ?, ?, ?, ?)";	
	
	/**
	 * Static, so each new DataBaseHelper overwrites it. dropDb and
	 * getdecodedBitMapFromCacheOrServer use whichever context was set last, and the image path
	 * casts it to Activity.
	 */
	private static Context context;
	/**
	 * insertStmt is the one compiled statement shared by every insert helper. Whichever method
	 * compiled it last decides which table the next executeInsert writes to.
	 */
	private SQLiteStatement insertStmt, updateStmt;
	private  SQLiteDatabase db;
	/**
	 * Set to true by OpenHelper.onUpgrade after a version change. It is static so other code can
	 * learn that every table was dropped and recreated.
	 */
	public static boolean isDbUpgraded = false;
	public static String CLASS_NAME = "DataBaseHelper";

	public static String TAG="Leaders";
	private ImageLoader imageLoader;
	/**
	 * The "AdPref" preferences hold the last fetched ad settings, keyed per category and article.
	 * The SharedPreferences passed into showSplash are separate and hold the next allowed display
	 * times.
	 */
	private SharedPreferences adsettings;
	
	
	/**
	 * Must be called with INSERT_category, INSERT_article, INSERT_artcat or INSERT_fields before
	 * the matching insert method. Those methods bind by position and do not check which statement
	 * is compiled.
	 */
	public void compileStatement(String INSERT) {
		insertStmt = db.compileStatement(INSERT);
	} 
	
	public void compileUpdateStatement(String UPDATE) {
		 updateStmt = db.compileStatement(UPDATE);	
	}
	
	/**
	 * Opening through OpenHelper runs onCreate on first use, or onUpgrade when the stored version
	 * differs, before any query here. The database stays open for the life of the instance until
	 * closeDB.
	 */
	public DataBaseHelper(Context context) {
		L.r(CLASS_NAME, "DataBaseHelper Const");
		DataBaseHelper.context = context;
		OpenHelper openHelper = new OpenHelper(DataBaseHelper.context);
		this.db = openHelper.getWritableDatabase();
		imageLoader = new ImageLoader(context);
		adsettings = context
				.getApplicationContext().getSharedPreferences("AdPref", Context.MODE_PRIVATE);
	}

	/**
	 * Static check that does not use the instance. It returns true only if
	 * ConstantData.DATABASE_PATH opens read-write and closes the handle at once; a failed open is
	 * caught, so the method returns false instead of throwing.
	 */
	public static boolean checkDataBase() {
		L.e(CLASS_NAME, "CheckDataBase Start");
		SQLiteDatabase checkDB = null;

		try {
			checkDB = SQLiteDatabase.openDatabase(ConstantData.DATABASE_PATH,
					null, SQLiteDatabase.OPEN_READWRITE);

		} catch (SQLiteException e) {

			// database does't exist yet.

		}

		if (checkDB != null) {

			checkDB.close();

		}

		return checkDB != null ? true : false;
	}

	
	/* Insert Category */
	public void insertCategory(Category category){
			// Binds into whatever insertStmt currently holds, so compileStatement(INSERT_category)
			// must come first. bindString throws on a null field before the try block, so only
			// failures from executeInsert itself are logged and swallowed.
			insertStmt.bindString(1, category.category_id);
			insertStmt.bindString(2, category.parent_id);
			insertStmt.bindString(3, category.title);
			insertStmt.bindString(4, category.icon_path);
			insertStmt.bindString(5, category.sortorder);
			insertStmt.bindString(6, category.favorites_selected);
			insertStmt.bindString(7, category.last_modified_date);
			insertStmt.bindString(8, category.widget);
			try{
			insertStmt.executeInsert();
			}
			catch(Exception e){
				Log.e(TAG, "Error @insertCategory: "+e.getMessage());
			}
	}
	
	/**
	 * Upsert loop: a non-empty title from getCategoryName means the row exists and is updated,
	 * otherwise it is inserted. Passing "insertUpdate" stops category 10's "Help" fallback from
	 * counting as an existing row. d may be null to skip progress messages, and category_id must
	 * parse as an int.
	 */
	public void insertUpdateCat(ArrayList<Category> catArrayList,Download d)
	{
	  int i=0;
	  for(Category category : catArrayList){
		  
		  		i++;
		  		if(d!=null){
		  		// i is incremented before the message, so progress reads 1/N through N/N.
		  		d.changeProgresBarStatusMsg("Storing Categories: "+i+"/"+catArrayList.size());
		  		}
		  		String catName = getCategoryName(Integer.parseInt(category.category_id),"insertUpdate");
		  		if(catName != null && catName != "")
		  		{
		  			updateCategory(category);
		  		}
		  		else
		  		{
		  			insertCategory(category);
		  		}
			
		}
	}
	
	
	
	/**
	 * Upserts each article, then expands it into one Artcat per category it belongs to. The
	 * returned list is meant for insertUpdateArtCat. Entries whose article_id is "?" are skipped
	 * entirely: they are neither stored nor expanded.
	 */
	public ArrayList<Artcat> insertUpdateArt(ArrayList<Articles> articleArrayList,Download d)
	{
		
		ArrayList<Artcat> artcat = new ArrayList<Artcat>();
		Integer i=0;
		for(Articles article : articleArrayList){
			
			if(d!=null){
				// The message shows i+1 before the increment, and it also counts the "?" entries
				// that are skipped below.
				d.changeProgresBarStatusMsg("Storing  Articles: "+(i+1)+"/"+articleArrayList.size());
		  		}
			i++;
			if(!article.article_id.equalsIgnoreCase("?")){
			
	  		// Existence is judged from artcat rows for any of the listed catids, not from the
	  		// articles table itself.
	  		String artName = isArticleExists(Integer.parseInt(article.article_id),article.catid);
	  		
	  		Log.d("MSG", "Art:"+article.article_id+" ; catid:"+article.catid+" ; artname : "+artName);
	  		if(artName != null && artName != "")
	  		{
	  			Log.e("Article update", "yes");
	  			// updateArticle leaves readState untouched, so an article already marked viewed
	  			// stays viewed after a refresh.
	  			updateArticle(article);
	  		}
	  		else
	  		{
	  			//insert new Article
	  			Log.e("Article Insert", "inside");
	  			insertArticle(article);
	  		}
	  		
	  		String catid = article.catid;
	  		// Multi-category example: catid "3;7", widget "3#2;7#9" and sortorder "3#1;7#4" yield
	  		// Artcat(…,"3","1",…,"2") and Artcat(…,"7","4",…,"9"). Each widget and sortorder part
	  		// must contain '#', and there must be at least as many parts as catids, or the index
	  		// lookups throw.
	  		if(catid.contains(";")){
	  			String[] catParts = catid.split(";");
	  			String[] wParts = article.widget.split(";");
	  			String[] soParts = article.sortorder.split(";");
	  			String[] dtfParts = article.datetimeformat.split(";");
	  			for(int yy=0;yy<catParts.length ;yy++)
	  			{
	  				String[] wParts1 = wParts[yy].split("#");
	  				String[] soParts1 = soParts[yy].split("#");
	  				String dtfpartsString = "";
	  				// The format text is used only when it splits into exactly one part per catid
	  				// and this part is non-empty. With datetimeformat "" the split gives a single
	  				// empty part, so for "3;7" the length check fails and "" is stored.
	  				if(dtfParts.length == catParts.length && dtfParts[yy].equalsIgnoreCase("") == false){
	  					String[] dtfParts1 = dtfParts[yy].split("#");
	  					if(dtfParts1.length>1)
	  					dtfpartsString = dtfParts1[1];
	  				}
	  				//split article according to the catid.
	  			artcat.add(new Artcat(	article.article_id,
							catParts[yy],
							soParts1[1],
							article.last_modified_date,
							wParts1[1],
							dtfpartsString));
	  			}
	  		}
	  		else
	  		{
	  				// Single-category form: widget "5#2" stores "2". The text before '#' is
	  				// dropped, just as in the multi-category branch.
	  				String[] wParts1 = article.widget.split("#");
	  				String[] soParts1 = article.sortorder.split("#");
	  				String dtfpartsString = "";
	  				if(article.datetimeformat.equalsIgnoreCase("") == false){
	  					String[] dtfParts1 = article.datetimeformat.split("#");
	  					if(dtfParts1.length>1)
	  					dtfpartsString = dtfParts1[1];
	  				}
	  				//split article according to the catid.
	  			artcat.add(new Artcat(	article.article_id,
						catid,
						soParts1[1],
						article.last_modified_date,
						wParts1[1],
						dtfpartsString));
	  		}
	  		
		}
			
		}
		
		return artcat;
	  
	}
	
	/**
	 * Upserts artcat rows with the same isArticleExists test. insertArtCat needs
	 * compileStatement(INSERT_artcat) first, so after insertUpdateArt (which inserts through
	 * INSERT_article) the statement must be recompiled before this call.
	 */
	public void insertUpdateArtCat(ArrayList<Artcat> artcat,Download d)
	{
		int i=0;
	  for(Artcat artCat : artcat){
		  
		  	i++;
		  	if(d!=null){
		  		d.changeProgresBarStatusMsg("Storing  Article & Category Data: "+i+"/"+artcat.size());
		  		}
	  		String artName = isArticleExists(Integer.parseInt(artCat.article_id),artCat.catid);
	  		if(artName != null && artName != "")
	  		{
	  			updateArtCat(artCat);
	  		}
	  		else
	  		{
	  			insertArtCat(artCat);
	  		}	
	  		
		}
	  
	}
	
	/**
	 * Upserts form field definitions, judging existence by getComName on the field, article and
	 * category ids. Inserts need INSERT_fields compiled beforehand.
	 */
	public void insertUpdateCom(ArrayList<ComponentFields> dataComponentFields,Download d)
	{
		int i=0;
	  for(ComponentFields component : dataComponentFields){
		  	// "?" is rewritten to "0" before parsing, so Integer.parseInt does not throw and the
		  	// row is stored with field id 0.
		  	if(component.field_id.equalsIgnoreCase("?"))component.field_id = "0";
		  	i++;
		  	if(d!=null){
		  		d.changeProgresBarStatusMsg("Storing  Components: "+i+"/"+dataComponentFields.size());
		  		}
	  		String comName = getComName(Integer.parseInt(component.field_id),Integer.parseInt(component.article_id),Integer.parseInt(component.category_id));
	  		if(comName != null && comName != "")
	  		{
	  			updateComponent(component);
	  		}
	  		else
	  		{
	  			insertComponent(component);
	  		}	
	  		
		}
	  
	}
	
	
	/**
	 * For each row, index 1 holds the article id and index 2 the category id; index 0 is not read
	 * here. Article id 0 deletes the category row alone, otherwise the article's rows in articles
	 * and artcat for that category are deleted. Every id must parse as an int.
	 */
	public void deleteArticleCategory(String[][] trashedData)
	{
		//check for articles in trashed data
		//article_id,catid
		for (int i = 0; i < trashedData.length; i++) 
		{
			if(Integer.parseInt(trashedData[i][1]) == 0)
			{
				deleteCategory(Integer.parseInt(trashedData[i][2]));
			}
			else
			{
				deleteArticle(Integer.parseInt(trashedData[i][1]),Integer.parseInt(trashedData[i][2]));
			}
		    
		}
	}
	
	//Delete Category
		void deleteCategory(int categoryId){
			try {
				// Only the categories row is removed; articles, artcat and fielddetail rows that
				// refer to it remain.
				db.delete("categories", "category_id="+ categoryId, null);
				}
				catch(Exception e) {
					Log.e(TAG, "Error @deleteCategory: "+e.getMessage());
				}
			
		}
		
	//Delete Article
		void deleteArticle(int articleId,int catid){
			try {
				// articles.catid is TEXT and may hold a combined value such as "3;7", which does
				// not equal a single id, while the artcat row for the same placement does match.
				db.delete("articles", " article_id="+ articleId + " AND catid="+catid, null);
				db.delete("artcat", " article_id="+ articleId + " AND catid="+catid, null);
				}
				catch(Exception e) {
					Log.e(TAG, "Error @deleteCategory: "+e.getMessage());
				}
			
		}
		
	/* Update Category */
	public int updateCategory(Category category){
		
		// favorites_selected is not among the values, so the user's favorites choice survives a
		// refresh; category_id serves only as the key.
		ContentValues cv= new ContentValues();
		cv.put("parent_id", category.parent_id);
		cv.put("title", category.title);
		cv.put("icon_path", category.icon_path);
		cv.put("sortorder", category.sortorder);
		cv.put("last_modified_date", category.last_modified_date);
		cv.put("widget",category.widget);
		int updatedRows = db.update("categories", cv, "category_id = ?", new String[] {category.category_id});
		return updatedRows;
		
	}
	
	/* Update Article */
	public int updateArticle(Articles article){
		
		// catid, datetimeformat and readState are not written; catid is part of the key.
		ContentValues cv= new ContentValues();
		cv.put("title", article.title);
		cv.put("introtext", article.introtext);
		cv.put("fulltext", article.fulltext);
		cv.put("sortorder", article.sortorder);
		cv.put("last_modified_date", article.last_modified_date);
		cv.put("widget", article.widget);
		cv.put("startdate", article.startdate);
		cv.put("enddate", article.enddate);
		// The key uses catid as stored in articles, which can be the whole ";"-joined string
		// received for the article.
		int updatedRows = db.update("articles", cv, "article_id = ? AND catid = ?", new String[] {article.article_id, article.catid});
		System.out.println("# do update arcticle "+updatedRows);
		return updatedRows;
		
	}
	
	/* Update artcat */
	public int updateArtCat(Artcat artCat){
		
		ContentValues cv= new ContentValues();
		cv.put("sortorder", artCat.sortorder);
		cv.put("last_modified_date", artCat.last_modified_date);
		cv.put("widget", artCat.widget);
		cv.put("datetimeformat", artCat.datetimeformat);
		// Matches the single placement row by article and category; sortorder, widget and format
		// are overwritten.
		int updatedRows = db.update("artcat", cv, "article_id = ? AND catid = ?", new String[] {artCat.article_id, artCat.catid});
		return updatedRows;
		
	}
	
	/* Update components */
	public int updateComponent(ComponentFields component){
		
		ContentValues cv= new ContentValues();
		cv.put("fieldname", component.fieldname);
		cv.put("fieldtype", component.fieldtype);
		cv.put("fieldoptions",  component.fieldoptions);
		cv.put("ordering",  component.ordering);
		// Matches on all three ids, so the same field id under another article or category is a
		// separate row.
		int updatedRows = db.update("fielddetail", cv, "category_id = ? AND article_id = ? AND field_id = ?", new String[] {component.category_id, component.article_id, component.field_id});
		return updatedRows;
		
	}
	
	/* Insert Article */
	public void insertArticle(Articles article){
		
		// Any bind failure among fields one to eight leaves the method early with nothing inserted
		// and nothing logged. ReplaceFileWith hands the text back as given.
		try {

			insertStmt.bindString(1, article.article_id);
			insertStmt.bindString(2, article.catid);
			insertStmt.bindString(3, article.title);
			

			insertStmt.bindString(4, ReplaceFileWith(article.introtext));

			insertStmt.bindString(5, ReplaceFileWith(article.fulltext));

			insertStmt.bindString(6, article.sortorder);

			insertStmt.bindString(7, article.last_modified_date);

			insertStmt.bindString(8, article.widget);

			// bindString rejects null with IllegalArgumentException. These inner catches turn a
			// null start date, end date or format into "" so the insert still goes ahead.
			try {
				insertStmt.bindString(9, article.startdate);

			} catch (Exception e) {
				insertStmt.bindString(9, "");
			}

			try {
				insertStmt.bindString(10, article.enddate);

			} catch (Exception e) {
				insertStmt.bindString(10, "");
			}

			try {
				insertStmt.bindString(11, article.datetimeformat);

			} catch (Exception e) {
				insertStmt.bindString(11, "");
			}
			// readState starts as "". Any value other than "viewed" counts as unread in
			// getBadgerCount and getBadgerState.
			insertStmt.bindString(12, "");
		} catch (Exception e) {
			return;
		}
			try{
			insertStmt.executeInsert();
			}
			catch(Exception e){
				Log.e(TAG, "Error @insertArticles: "+e.getMessage());
			}
	}
	
	
	/* Insert ArtCat */
	public void insertArtCat(Artcat artCat){
			// Requires INSERT_artcat to be compiled. A null field throws from bindString before
			// the try block.
			insertStmt.bindString(1, artCat.article_id);
			insertStmt.bindString(2, artCat.catid);
			insertStmt.bindString(3, artCat.sortorder);
			insertStmt.bindString(4, artCat.last_modified_date);
			insertStmt.bindString(5, artCat.widget);
			insertStmt.bindString(6, artCat.datetimeformat);
			try{
			insertStmt.executeInsert();
			}
			catch(Exception e){
				Log.e(TAG, "Error @insertArtCat: "+e.getMessage());
			}
	}
	
	/**
	 * Returns html exactly as passed; the loop over src="..." matches only advances a local
	 * counter.
	 */
	public String ReplaceFileWith(String html){

		String data = html;

		Pattern pattern;
		Matcher matcher;

		int count = 0;

		

		pattern = Pattern.compile("src=\"([^\"]+)\"");
		matcher = pattern.matcher(data);
	
		while (matcher.find()) {
			count++;
	
		}

	
		return html;

	}
	
	
	
	
	
	/* Insert Component Fields */
		public void insertComponent(ComponentFields component){
			// Requires INSERT_fields to be compiled. A null field throws from bindString before
			// the try block.
			insertStmt.bindString(1, component.field_id);
			insertStmt.bindString(2, component.article_id);
			insertStmt.bindString(3, component.category_id);
			insertStmt.bindString(4, component.fieldname);
			insertStmt.bindString(5, component.fieldtype);
			insertStmt.bindString(6, component.fieldoptions);
			insertStmt.bindString(7, component.ordering);
			try{
			insertStmt.executeInsert();
			}
			catch(Exception e){
				Log.e(TAG, "Error @insertComponentFields :"+e.getMessage());
			}
	}
		
		
		/* Insert fieldresponse */
		public void insertFieldResponse(FieldResponse fr)
		{
			// db.insert returns -1 instead of throwing when the insert fails, and that result is
			// not checked here.
			ContentValues cv = new ContentValues();
			cv.put("field_id", fr.field_id);
			cv.put("article_id", fr.article_id);
			cv.put("category_id", fr.category_id);
			cv.put("response_value", fr.response_value);
			cv.put("parent_article_id", fr.parent_article_id);
			cv.put("response_synced", fr.response_synced);
			db.insert("fieldresponse", null, cv);
		}
		
		/* INSERT HIT COUNT */
		public void insertHitCounts(int category_id, int article_id){
			// datetime() is SQLite's current UTC date and time, so the hit time comes from the
			// database rather than the device clock format.
			db.execSQL("INSERT INTO hitcount(category_id,article_id,hittime) VALUES ("+category_id+", "+article_id+", datetime()) ");
		}
	
	
	//Delete All tables Content
	public void deleteAll(){
		// Clears the six content tables. settings, myschedule, mschedule and notes keep their
		// rows.
		db.delete("categories", null, null);
		db.delete("articles", null, null);
		db.delete("hitcount", null, null);
		db.delete("fielddetail", null, null);
		db.delete("fieldresponse", null, null);
		db.delete("artcat", null, null);
	}
	
	public void closeDB(){
		try{
		// Any exception from close is swallowed. After this, every query on db fails, so the
		// instance cannot be used again.
		if(db.isOpen()) db.close();
		} catch(Exception e){}
	}
	
	/* Get Category Name */
	public String getCategoryName(int category_id, String source){
		// Returns categories.title (column 2), or "" when there is no row. An empty cursor makes
		// getString throw, and the catch picks the fallback. For category 10 the fallback is
		// "Help", unless source is "insertUpdate", where "" is returned so insertUpdateCat inserts
		// the row instead of updating a missing one.
		String catName = "";
		String cond	= "category_id = "+category_id;
		Cursor c = db.query("categories", null, cond, null, null, null, null);
		try {
			c.moveToFirst(); catName = c.getString(2);
	        if (c!= null && !c.isClosed()) {
	        	c.close();
	        }
	        // An existing category 10 row with an empty title also becomes "Help", whatever the
	        // source.
	        if ((catName.equalsIgnoreCase("")) && (category_id==10)) {
	        	catName = "Help";
	        }
        } catch(Exception e){
        	if (c!= null && !c.isClosed()) {
	        	c.close();
	        }
        	if (category_id==10) {
        		if (source.equalsIgnoreCase("insertUpdate")) {
        			catName = "";
        		} else {
        			catName = "Help";
        		}
        		
            } else {
            	catName = "";
            }
        }
		return catName;
		
	}
	
	/* Get Category Latest Last Modified Date */
	public String getCategoryLMD(){
		// Returns the newest categories.last_modified_date as text. On an empty table max gives
		// NULL, so the result is null.
		String lmd = "";
		Cursor c= db.rawQuery("SELECT max(last_modified_date) from categories",null);
		c.moveToFirst();
		lmd = c.getString(0);
		if (c!= null && !c.isClosed()) {
        	c.close();
        }
		return lmd;
	}
	
	/* Get Article Latest Last Modified Date */
	public String getArticleLMD(int catid){
		// Builds "catid_maxdate;" for each catid in artcat, then "catid_0000-00-00 00:00:00;" for
		// each category with no artcat row. Example: artcat rows for 5 and 7 and a category 9 with
		// none give "5_<max for 5>;7_<max for 7>;9_0000-00-00 00:00:00;". A catid above zero
		// restricts only the first part; the second part always covers every category.
		String lmd = "";
		String subSql = "";
		if (catid > 0) {
			subSql = " WHERE catid = " + catid;
		}
		
		Cursor c= db.rawQuery("SELECT max(last_modified_date) , min(last_modified_date) ,catid from artcat "+subSql+" group by catid",null);
		if (c.moveToFirst()) {
			do
			{
				// Groups whose catid reads as 0 or less are left out of the string.
				if (c.getInt(2)>0)
				{
					lmd = lmd + c.getInt(2) + "_" + c.getString(0) + ";";
				}
			}
			while (c.moveToNext());
		}
		if (c!= null && !c.isClosed()) {
			c.close();
		}
		
		/*
		 * Categories without any articles get a zero date.
		 */
		Cursor c2= db.rawQuery("SELECT category_id from categories where category_id not in(select distinct catid from artcat) group by category_id",null);
		if (c2.moveToFirst()) {
			do {
				if (c2.getInt(0)>0) {
					lmd = lmd + c2.getInt(0) + "_" + "0000-00-00 00:00:00" + ";";
				}
			}while (c2.moveToNext());
		}
		if (c2!= null && !c2.isClosed()) {
			c2.close();
		}
		
		return lmd;
	}
	
	/* Get Article First Modified Date */
	public String getArticleFMD(int catid){
		// Same layout as getArticleLMD, but each catid carries its oldest (min) date instead of
		// its newest.
		String lmd = "";
		String subSql = "";
		if (catid > 0) {
			subSql = " WHERE catid = " + catid;
		}
		
		Cursor c= db.rawQuery("SELECT max(last_modified_date) , min(last_modified_date) ,catid   from artcat "+subSql+"  group by catid",null);
		if (c.moveToFirst()) {
			do
			{
				if (c.getInt(2)>0)
				{
					lmd = lmd + c.getInt(2) + "_" + c.getString(1) + ";";
				}
			}
			while (c.moveToNext());
		}
		if (c!= null && !c.isClosed()) {
			c.close();
		}
		/*
		 * Categories without any articles get a zero date.
		 */
		Cursor c2= db.rawQuery("SELECT category_id from categories where category_id not in(select distinct catid from artcat) group by category_id",null);
		if (c2.moveToFirst()) {
			do {
				if (c2.getInt(0)>0) {
					lmd = lmd + c2.getInt(0) + "_" + "0000-00-00 00:00:00" + ";";
				}
			}while (c2.moveToNext());
		}
		if (c2!= null && !c2.isClosed()) {
			c2.close();
		}
		return lmd;
	}
	
	
	/* Get Component Fields Name, to fetch exists or not */
	public String getComName(int field_id,int article_id, int category_id){
		// Returns fielddetail.fieldname (column 3) of the matching row, or "" when there is none;
		// insertUpdateCom uses it as an existence test.
		String comName = "";
		
		String cond	= "field_id = "+field_id+ " AND article_id = "+article_id + " AND category_id = "+category_id;
		Cursor c = db.query("fielddetail", null, cond, null, null, null, null);
		try {
			c.moveToFirst(); comName = c.getString(3);
	        if (c!= null && !c.isClosed()) {
	        	c.close();
	        }
        } catch(Exception e){
        	if (c!= null && !c.isClosed()) {
	        	c.close();
	        }
        	comName = "";
        }
		return comName;
		
	}
	
	/* check whether Article Exists */
	public String isArticleExists(int article_id,String catid){
		// Returns column 1 of artcat, which is catid, from the first row for this article under
		// any of the given catids, or "" when none match. Example: article 12 with catid "3;7"
		// gives the condition "(article_id = 12 AND catid = ?) OR (article_id = 12 AND catid = ?)"
		// with arguments "3" and "7".
		String artName = "";

		String cond;
		ArrayList<String> condArgs = new ArrayList<String>();
		if (catid.contains(";")) {
			String[] catParts = catid.split(";");

			ArrayList<String> condBlock = new ArrayList<String>();

			for (int yy = 0; yy < catParts.length; yy++) {
				condBlock.add(" (article_id = " + article_id
						+ " AND catid = ? ) ");
				condArgs.add(catParts[yy]);
			}
			StringBuilder b = new StringBuilder();
			// The first clause is taken out before the loop, so " OR " goes only between clauses.
			b.append(condBlock.remove(0));
			for (String clause : condBlock)
			{
				b.append(" OR ");
				b.append(clause);
			}
			cond = b.toString();
		} else {
			cond = " (article_id = " + article_id + " AND catid = ? ) ";
			condArgs.add(catid);
		}
		Cursor c = db.query("artcat", null, cond, condArgs.toArray(new String[condArgs.size()]), null, null, null);
		try {
			c.moveToFirst();
			
			artName = c.getString(1);
			if (c != null && !c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			artName = "";
		}
		return artName;
		
	}
	
	/* Get Article title */
	public String getArticleName(int article_id,int catid){
		// Returns the article title through the artcat join for that placement, or "" when there
		// is none. For catid 29 or 30 the articles row must also carry that same catid.
		String artName = "";
		
		String cond	= "ac.article_id = " + article_id + " AND ac.catid = " + catid;
		
		String cond2 = "";
		if (catid == 29 || catid == 30) {
			cond2 = " and ac.catid = a.catid ";
		}
		
		
		String rawSql="SELECT a.article_id, ac.catid, a.title FROM articles a" +
                " LEFT JOIN artcat ac" +
                " ON a.article_id=ac.article_id" +
                " WHERE "+cond+cond2+
                " ORDER BY ac.sortorder" +
                " ASC";
		Cursor c = db.rawQuery(rawSql, null);
		try {
			c.moveToFirst(); artName = c.getString(2);
	        if (c!= null && !c.isClosed()) {
	        	c.close();
	        }
        } catch(Exception e){
        	if (c!= null && !c.isClosed()) {
	        	c.close();
	        }
        	artName = "";
        }
		return artName;
		
	}

	/* Select All Category */
		public ArrayList<Category> selectAllCategory( int parentId){
			// Lists the children of one parent, sorted by sortorder. category_id is read with
			// getInt, so it comes back as plain digits.
			ArrayList<Category> list = new ArrayList<Category>();
			String cond	= "parent_id = "+parentId;
			Cursor c = db.query("categories", null, cond, null, null, null, " sortorder ASC ");
			if (c.moveToFirst()) {
				do
				{
					String category_id= String.valueOf(c.getInt(0));
					String parent_id= c.getString(1);
					String title= c.getString(2);
					String icon_path=c.getString(3);
					String sortorder= c.getString(4);
					String favorites_selected= c.getString(5);
					String last_modified_date= c.getString(6);
					String widget = c.getString(7);
					System.out.println("parent_id == "+parent_id);
					list.add(new Category(category_id,parent_id,title,icon_path,sortorder,favorites_selected,last_modified_date,widget));
				}
				while (c.moveToNext());
			}
			if (c!= null && !c.isClosed()) {
	        	c.close();
	        }
		return list;
			
		}
		
		/* Select a Category */
		public ArrayList<Category> selectCategory( int catid){
			// Same mapping as selectAllCategory, filtered by category id instead of by parent.
			ArrayList<Category> list = new ArrayList<Category>();
			String cond	= "category_id = "+catid;
			Cursor c = db.query("categories", null, cond, null, null, null, " sortorder ASC ");
			if (c.moveToFirst()) {
				do
				{
					String category_id= String.valueOf(c.getInt(0));
					String parent_id= c.getString(1);
					String title= c.getString(2);
					String icon_path=c.getString(3);
					String sortorder= c.getString(4);
					String favorites_selected= c.getString(5);
					String last_modified_date= c.getString(6);
					String widget = c.getString(7);
					list.add(new Category(category_id,parent_id,title,icon_path,sortorder,favorites_selected,last_modified_date,widget));
				}
				while (c.moveToNext());
			}
			if (c!= null && !c.isClosed()) {
	        	c.close();
	        }
			
			// Category 10 with no stored row yields a built-in "Help" entry under parent 1, so
			// callers still get one result.
			if ((list.size()==0) && (catid==10)) {
				list.add(new Category("10","1","Help","","0","","","0"));
			}
		return list;
			
		}
		
	/* Select All Categories of a Parent which are selected in Favorites */
	public ArrayList<Category> selectAllCategoriesSelectedInFavorites(int parentId){
		// widget stays null for every entry because the widget column is not read here.
		ArrayList<Category> list = new ArrayList<Category>();
		String widget = null;
		String cond	= "parent_id = "+parentId + " and favorites_selected = 1";
		Cursor c = db.query("categories", null, cond, null, null, null, " sortorder ASC ");
		if (c.moveToFirst()) {
			do
			{
				String category_id= String.valueOf(c.getInt(0));
				String parent_id= c.getString(1);
				String title= c.getString(2);
				String icon_path=c.getString(3);
				String sortorder= c.getString(4);
				String favorites_selected= c.getString(5);
				String last_modified_date= c.getString(6);
				list.add(new Category(category_id,parent_id,title,icon_path,sortorder,favorites_selected,last_modified_date,widget));
			}
			while (c.moveToNext());
		}
		
		//Add 'More...' Category at the End of List
		String category_id = "12";
		// A fixed "More..." entry with id 12 and sortorder 12 is appended after the query rows, so
		// the returned list is never empty.
		String parent_id = "1";
		String title = "More...";
		String icon_path = "";
		String sortorder = "12";
		String favorites_selected = "1";
		String last_modified_date = "";
		list.add(new Category(category_id,parent_id,title,icon_path,sortorder,favorites_selected,last_modified_date,widget));
		
		if (c!= null && !c.isClosed()) {
        	c.close();
        }
		return list;
	}
	
	
	
	/* Get Total No. of Sub Category for a Category */
		public int getSubCategoryCount(int parent_id){
			int ctr=0;
			// Counts every category row with this parent; only direct children are counted.
			Cursor c = db.query("categories", null, "parent_id = "+parent_id, null, null, null, null);
			ctr=c.getCount();
			if (c!= null && !c.isClosed()) {
				c.close();
			}
			return ctr;
		}
		
		/* Get Total No. of Articles for a Category */
				
				public int getArticleCount(int catid){
					int ctr=0;
					
					// Counts rows of the join where either the artcat placement or the article's
					// own catid matches, so the result counts joined rows rather than distinct
					// articles.
					String cond = " ac.catid = " + catid + " OR  a.catid = " + catid;
					String rawSql = "SELECT a.article_id " +
										" FROM articles a " +
										" LEFT JOIN artcat ac " +
										" ON a.article_id=ac.article_id " +
										" WHERE     "+cond+
										" ORDER BY ac.sortorder ASC";
					
					
					Cursor c = db.rawQuery(rawSql,null);
					ctr=c.getCount();
					if (c!= null && !c.isClosed()) {
						c.close();
					}
					return ctr;
				}
		
		/* Get Total No. of Fields of an Article for an Category */
				public int getComponentFieldCount(int article_id,int catid){
					int ctr=0;
					Cursor c = db.query("fielddetail", null, "article_id = "+article_id + " AND category_id="+catid, null, null, null, null);
					ctr=c.getCount();
					if (c!= null && !c.isClosed()) {
						c.close();
					}
					return ctr;
				}
				
			
			
		/* Get Last Article Id of an Category */
			public int getArticleId(int catid){
				// Returns the article_id from the last row the cursor yields, or 0 when there is
				// none. articles.catid must equal the id exactly.
				int article_id=0;
				Cursor c = db.query("articles", null, "catid = "+catid, null, null, null, null);
				if (c.moveToFirst()) {
					do
					{
						article_id=(c.getInt(0));
					}
					while (c.moveToNext());
				}
				if (c!= null && !c.isClosed()) {
					c.close();
				}
			return article_id;
			}
			

			/* Fetch Total Number Of Rows in the DataBase */
				public int fetchTotalNumberOfRowsInDB(int catetoryId,int articleId)
			    {
					String cond;
					// articleId above zero narrows the count to that one article in the category.
					if(articleId > 0)
					{
						cond = " ac.catid = " + catetoryId +" AND ac.article_id = " + articleId;
					}
					else
					{
						cond = " ac.catid = " + catetoryId;
					}
					
					String  sql 	= 	 "SELECT COUNT(*) "+
					 					" FROM articles a "+
					 					"LEFT JOIN artcat ac ON a.article_id=ac.article_id " +
					 					"WHERE     "+cond+
					 					" ORDER BY ac.sortorder ASC";
						
					
			        SQLiteStatement statement 	= db.compileStatement(sql);
			        // COUNT(*) comes back as text and is parsed. The ORDER BY has no effect on a
			        // single count row.
			        int  					count = Integer.parseInt(statement.simpleQueryForString());
			        statement.close();
			        return count;
			    }
				
				
				
		/* Get All Articles */
			public ArrayList<Articles> getArticlesAfterRefresh(int catetoryId,int articleId,int totalNumberAlreadyDisplayed){
				// Takes rows from the start of the sortorder order, up to the given count with no
				// offset; a count of 0 returns nothing.
				ArrayList<Articles> list = new ArrayList<Articles>();
			
				String cond;
				
				
				if(articleId > 0)
				{
					cond = " ac.catid = " + catetoryId +" AND ac.article_id = " + articleId;
				}
				else
				{
					cond = " ac.catid = " + catetoryId;
				}
				
				String cond2 = "";
				// Unless the requested category is 29 or 30, articles whose own catid is 29 or 30
				// are left out.
				if ((catetoryId != 29) && (catetoryId != 30)){
					cond2 = " and a.catid not in(29,30) ";
				}
				
				String rawSql="SELECT a.article_id, ac.catid, a.title, a.introtext, a.fulltext, ac.sortorder, a.last_modified_date, ac.widget,  a.startdate, a.enddate, ac.datetimeformat" +
			                    " FROM articles a" +
			                    " LEFT JOIN artcat ac" +
			                    " ON a.article_id=ac.article_id" +
			                    " WHERE     "+cond+cond2+
			                    " ORDER BY ac.sortorder" +
			                    " ASC LIMIT "+totalNumberAlreadyDisplayed;
				
				
				
				Cursor c = db.rawQuery(rawSql,null);
				if (c.moveToFirst()) {
					do
					{
						String article_id=String.valueOf(c.getInt(0));
						String catid= c.getString(1);
						String title= c.getString(2);
						String introtext=c.getString(3);
						String fulltext=c.getString(4);
						String sortorder=c.getString(5);
						String last_modified_date=c.getString(6);
						String widget=c.getString(7);
						String startdate=c.getString(8);
						String enddate=c.getString(9);
						String datetimeformat = c.getString(10);
						// getBadgerState runs one more query for each row to fill in the unread
						// flag.
						list.add(new Articles(article_id,catid,title,introtext,fulltext,sortorder,last_modified_date,widget,startdate,enddate,datetimeformat,false,
							getBadgerState(article_id)));
						
					}
					while (c.moveToNext());
				}
				if (c!= null && !c.isClosed()) {
		        	c.close();
		        }
			return list;
				
			}
			
		/* Get All Articles */
		public ArrayList<Articles> getAllArticles(int catetoryId,int articleId,int rowNumStart){
			// rowNumStart -1 returns every matching row. Any other value returns a page of 250
			// from that offset; for example, 250 gives the 251st through 500th rows.
			ArrayList<Articles> list = new ArrayList<Articles>();
		
			String cond;
			if(articleId > 0)
			{
				cond = " ac.catid = " + catetoryId +" AND ac.article_id = " + articleId;
			}
			else
			{
				cond = " ac.catid = " + catetoryId;
			}
			
			String rawSql = null;
			String cond2 = "";
			if ((catetoryId != 29) && (catetoryId != 30)){
				cond2 = " and a.catid not in(29,30) ";
			}
			if(rowNumStart != -1)
			{
				 rawSql="SELECT a.article_id, ac.catid, a.title, a.introtext, a.fulltext, ac.sortorder, a.last_modified_date, ac.widget,  a.startdate, a.enddate, ac.datetimeformat" +
		                    " FROM articles a" +
		                    " LEFT JOIN artcat ac" +
		                    " ON a.article_id=ac.article_id" +
		                    " WHERE     "+cond+cond2+
		                    " ORDER BY ac.sortorder" +
		                    " ASC LIMIT 250 "+" OFFSET "+rowNumStart;
			}
			else
			{
				 rawSql = "SELECT a.article_id, ac.catid, a.title, a.introtext, a.fulltext, ac.sortorder, a.last_modified_date, ac.widget,  a.startdate, a.enddate, ac.datetimeformat" +
			                    " FROM articles a" +
			                    " LEFT JOIN artcat ac" +
			                    " ON a.article_id=ac.article_id" +
			                    " WHERE     "+cond+cond2+
			                    " ORDER BY ac.sortorder" +
			                    " ASC";
			}
			Cursor c = db.rawQuery(rawSql,null);
			if (c.moveToFirst()) {
				do
				{
					String article_id=String.valueOf(c.getInt(0));
					String catid= c.getString(1);
					String title= c.getString(2);
					String introtext=c.getString(3);
					String fulltext=c.getString(4);
					String sortorder=c.getString(5);
					String last_modified_date=c.getString(6);
					String widget=c.getString(7);
					String startdate=c.getString(8);
					String enddate=c.getString(9);
					String datetimeformat = c.getString(10);
					
					list.add(new Articles(article_id,catid,title,introtext,fulltext,sortorder,last_modified_date,widget,startdate,enddate,datetimeformat,false,
						getBadgerState(article_id)));
					
				}
				while (c.moveToNext());
			}
			if (c!= null && !c.isClosed()) {
	        	c.close();
	        }
		return list;
			
		}
		
		
		/* Get All Articles in My Schedule */
		public ArrayList<Articles> getMySchedule(){
			// Rows start from myschedule and are joined to artcat and articles by article and
			// category, then ordered by the schedule's own startdate.
			ArrayList<Articles> list = new ArrayList<Articles>();
				String rawSql="SELECT a.article_id, ac.catid,a.title,ac.sortorder,a.last_modified_date,ac.widget,a.startdate,a.enddate,ac.datetimeformat,s.type,s.startdate,s.enddate from myschedule s" +
														" LEFT JOIN" +
														"  artcat ac " +
														" ON (s.article_id = ac.article_id AND s.catid = ac.catid)" +
														" LEFT JOIN" +
														"  articles a" +
														" ON (a.article_id=ac.article_id) " +
														
														" ORDER BY s.startdate";
			
		Cursor c = db.rawQuery(rawSql,null);
		if (c.moveToFirst()) {
			do
			{
				String article_id=String.valueOf(c.getInt(0));
				String catid= c.getString(1);
				String title= c.getString(2);
				String introtext="";
				String fulltext="";
				String sortorder=c.getString(3);
				String last_modified_date=c.getString(4);
				String widget=c.getString(5);
				String startdate=c.getString(6);
				String enddate=c.getString(7);
				String datetimeformat = c.getString(8);
				String type = c.getString(9);
				// type is "SubSession" or "Widget", as written by insertSchedule. SubSession rows
				// take their start and end from myschedule and rebuild the display text: equal
				// times show only the start, otherwise start " - " end, then AM/PM are
				// lower-cased. If parsing fails, the artcat format text is kept.
				if (type.equals("SubSession")) {
					startdate=c.getString(10);
					enddate=c.getString(11);
					System.out.println("$$----"+title+" "+article_id+" "+catid+" >> "+startdate);
					
					SimpleDateFormat dateFormat  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat startdateFormat = new SimpleDateFormat("EEEE, MMMM dd    hh:mm aaa");
                    SimpleDateFormat enddateFormat = new SimpleDateFormat("hh:mm aaa");
                    Date startTime = null;
                    Date endTime = null;
                    try {
						startTime = dateFormat.parse(startdate);
						endTime = dateFormat.parse(enddate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
                
                    if (startTime != null && endTime != null) {
                    	if (startTime.equals(endTime)) {
                    		datetimeformat = startdateFormat.format(startTime);
                    	} else {
                    		datetimeformat = startdateFormat.format(startTime) + " - "+ enddateFormat.format(endTime);
                    	}
                   
                    }
                    datetimeformat = datetimeformat.replaceAll("AM", "am").replaceAll("PM", "pm");
				}
				list.add(new Articles(article_id,catid,title,introtext,fulltext,sortorder,last_modified_date,widget,startdate,enddate,datetimeformat));
				
			}
			while (c.moveToNext());
		}
		if (c!= null && !c.isClosed()) {
        	c.close();
        }
	return list;
		
	}
		/* Get All mSchedule entries */
		public ArrayList<Articles> getMSchedule(){
			// Maps mschedule columns onto Articles fields: schedule_id to catid, description to
			// introtext, schedule_pid to sortorder and status to last_modified_date. The display
			// text comes from getDateTimeFormat.
			ArrayList<Articles> list = new ArrayList<Articles>();
				String rawSql="SELECT * from mschedule";
			
		Cursor c = db.rawQuery(rawSql,null);
		System.out.println("@---- getMSchedule "
							+ c.getCount()
						  );
		if (c.moveToFirst()) {
			do
			{
				String article_id=String.valueOf(c.getColumnIndex("id"));
				String catid= c.getString(c.getColumnIndex("schedule_id"));
				String title= c.getString(c.getColumnIndex("title"));
				String introtext=c.getString(c.getColumnIndex("description"));
				String fulltext="";
				String sortorder= c.getString(c.getColumnIndex("schedule_pid"));
				String last_modified_date=c.getString(c.getColumnIndex("status"));
				String widget="";
				String startdate=c.getString(c.getColumnIndex("startdate"));
				String enddate=c.getString(c.getColumnIndex("enddate"));
				String datetimeformat = getDateTimeFormat(startdate, enddate);
				list.add(new Articles(article_id,catid,title,introtext,fulltext,sortorder,last_modified_date,widget,startdate,enddate,datetimeformat));
				
			}
			while (c.moveToNext());
		}
		if (c!= null && !c.isClosed()) {
        	c.close();
        }
	return list;
		
	}
		
		/* Get All Articles searched by  a keyword (mSchedule) */
		public ArrayList<Articles> getMScheduleByKeyword(String keyword){
			ArrayList<Articles> list = new ArrayList<Articles>();
				// The keyword goes in through bound parameters, but any % or _ inside it still
				// acts as a LIKE wildcard.
				String likePattern = "%" + keyword + "%";
				String rawSql = "SELECT * from mschedule where title like ? OR description like ?";
		 
			
		Cursor c = db.rawQuery(rawSql,new String[] {likePattern, likePattern});
		System.out.println("@---- getMSchedule "
							+ c.getCount()
						  );
		if (c.moveToFirst()) {
			do
			{
				String article_id=String.valueOf(c.getColumnIndex("id"));
				String catid= c.getString(c.getColumnIndex("schedule_id"));
				String title= c.getString(c.getColumnIndex("title"));
				String introtext=c.getString(c.getColumnIndex("description"));
				String fulltext="";
				String sortorder= c.getString(c.getColumnIndex("schedule_pid"));
				String last_modified_date=c.getString(c.getColumnIndex("status"));
				String widget="";
				String startdate=c.getString(c.getColumnIndex("startdate"));
				String enddate=c.getString(c.getColumnIndex("enddate"));
				String datetimeformat = getDateTimeFormat(startdate, enddate);
				list.add(new Articles(article_id,catid,title,introtext,fulltext,sortorder,last_modified_date,widget,startdate,enddate,datetimeformat));
				
			}
			while (c.moveToNext());
		}
		if (c!= null && !c.isClosed()) {
        	c.close();
        }
	return list;
		
	}
		
		@SuppressLint("SimpleDateFormat")
		String getDateTimeFormat(String startDate, String endDate) {
			
			// Both values must match yyyy-MM-dd HH:mm:ss; a failure on either returns "". The
			// output is day name, month name, day and 12-hour start time, then " - " and the end
			// time. The end is always shown, even when it equals the start, unlike in
			// getMySchedule.
			DateFormat dF2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			 Date starttimes = null;
			 Date endtimes = null;
			 try{
				starttimes = dF2.parse(startDate);
				endtimes = dF2.parse(endDate);
			 }catch(ParseException e)
			 {
				 e.printStackTrace();
				 return "";
			 }
			
			 long starttime = starttimes.getTime();
			 long endtime = endtimes.getTime();
			 
			 Date startdate = new Date(starttime);
			 Date enddate = new Date(endtime);
		    
		     
		      DateFormat startdateFormat = new SimpleDateFormat("EEEE,    MMMM dd h:mm a");
		      DateFormat enddateFormat = new SimpleDateFormat("h:mm a");
		      String dateTimeFormat = startdateFormat.format(startdate)+ " - "+ enddateFormat.format(enddate);
		      return dateTimeFormat.replaceAll("AM", "am").replaceAll("PM", "pm");
			
		}
		
		/**
		 * Returns the rows for one schedule_id. schedule_pid is carried in each entry's
		 * datetimeformat field, and sortorder is "".
		 */
		public ArrayList<Articles> getMSchedule(String pid,String id){
			ArrayList<Articles> list = new ArrayList<Articles>();
			String rawSql = "SELECT * from mschedule where schedule_id = ?";
			String article_id;
			String catid;
			String title;
			String introtext;
			String fulltext;
			String sortorder;
			String last_modified_date;
			String widget;
			String startdate;
			String enddate;
			String datetimeformat;
			Cursor c = db.rawQuery(rawSql,new String[] {id});
			
			if (c.moveToFirst()) {
				do
				{
					article_id=String.valueOf(c.getColumnIndex("id"));
					catid= c.getString(c.getColumnIndex("schedule_id"));
					title= c.getString(c.getColumnIndex("title"));
					introtext=c.getString(c.getColumnIndex("description"));
					fulltext="";
					sortorder="";
					last_modified_date=c.getString(c.getColumnIndex("status"));
					widget="";
					startdate=c.getString(c.getColumnIndex("startdate"));
					enddate=c.getString(c.getColumnIndex("enddate"));
					datetimeformat = c.getString(c.getColumnIndex("schedule_pid"));
					System.out.println(article_id+" : "+catid+" : "+title+" : "+startdate+" : "+enddate);
					list.add(	new Articles(article_id,catid,title,introtext,fulltext,sortorder,last_modified_date,widget,startdate,enddate,datetimeformat));
					
				}
				while (c.moveToNext());
			}
			if (c!= null && !c.isClosed()) {
	        	c.close();
	        }
		return list;
			
		}
		
		
		/* Get All Articles  searched by  a keyword (mySchedule)*/
		public ArrayList<Articles> getMyScheduleByKeword(String keyword){
			ArrayList<Articles> list = new ArrayList<Articles>();
				String cond;
				String[] args = null;
				// An empty keyword uses a condition with no placeholders, so args stays null, as
				// rawQuery needs for a query without '?'.
				if(keyword.equalsIgnoreCase("") == false)
				{	cond = "(a.title like ? OR a.introtext like ? OR a.fulltext like ?)  AND (ac.catid !=29 AND ac.catid != 30) ";
					String likePattern = "%" + keyword + "%";
					args = new String[] {likePattern, likePattern, likePattern};
				}
				else
				{
					cond = "ac.catid = 999999 ";
				}
				
				String rawSql="SELECT a.article_id, ac.catid,a.title,ac.sortorder,a.last_modified_date,ac.widget,a.startdate,a.enddate,ac.datetimeformat  from myschedule s" +
														" LEFT JOIN" +
														"  artcat ac " +
														" ON (s.article_id = ac.article_id AND s.catid = ac.catid)" +
														" LEFT JOIN" +
														"  articles a" +
														" ON (a.article_id=ac.article_id) " +
														" where "+cond+
														" ORDER BY s.startdate ";
			
			
		Cursor c = db.rawQuery(rawSql,args);
		if (c.moveToFirst()) {
			do
			{
				String article_id=String.valueOf(c.getInt(0));
				String catid= c.getString(1);
				String title= c.getString(2);
				String introtext="";
				String fulltext="";
				String sortorder=c.getString(3);
				String last_modified_date=c.getString(4);
				String widget=c.getString(5);
				String startdate=c.getString(6);
				String enddate=c.getString(7);
				String datetimeformat = c.getString(8);
				
				list.add(new Articles(article_id,catid,title,introtext,fulltext,sortorder,last_modified_date,widget,startdate,enddate,datetimeformat));
				
			}
			while (c.moveToNext());
		}
		if (c!= null && !c.isClosed()) {
        	c.close();
        }
	return list;
		
	}
		
		
		/* Get All Fields of an Article */
		public ArrayList<ComponentFields> getAllFields(int articleId,int categoryId){
			// articleId of zero or less leaves the selection empty, which returns every
			// fielddetail row.
			ArrayList<ComponentFields> list = new ArrayList<ComponentFields>();
			String cond="";
			if(articleId > 0)
			{
				
				cond = "article_id = "+articleId+ " and category_id="+categoryId;
			}
			Cursor c = db.query("fielddetail", null, cond, null, null, null, " ordering ASC");
			if (c.moveToFirst()) {
				do
				{
					String field_id=String.valueOf(c.getInt(0));
					String article_id= c.getString(1);
					String category_id= c.getString(2);
					String fieldname= c.getString(3);
					String fieldtype=c.getString(4);
					String fieldoptions=c.getString(5);
					String ordering=c.getString(6);
					list.add(new ComponentFields(field_id,article_id,category_id,fieldname,fieldtype,fieldoptions,ordering));
					
				}
				while (c.moveToNext());
			}
			if (c!= null && !c.isClosed()) {
	        	c.close();
	        }
		return list;
			
		}
		
		/* Delete Existing Poll/Survey Responses for an article */
		public void deletePollSurveyResponse(int article_id,int catid,int parentArticleId) {
			// Removes earlier responses for this article, category and parent article, so new
			// responses can be inserted without leaving old copies.
			db.delete("fieldresponse", "article_id="+ article_id + " AND category_id="+catid+" AND parent_article_id="+parentArticleId, null);
		}
		
		/* Get All Field Responses for an Article */
		public ArrayList<FieldResponse> getAllFieldsResponse(int articleId,int categoryId,int parentArticleId){
			ArrayList<FieldResponse> list = new ArrayList<FieldResponse>();
			String cond="";
			if(articleId > 0)
			{
				cond = " AND fr.article_id = "+articleId+ " and fr.category_id="+categoryId + " and fr.parent_article_id="+parentArticleId;
			}
			// "WHERE 1" lets the optional condition begin with AND. Column indexes follow
			// fieldresponse's declared order: 1 article_id, 2 field_id, 3 category_id, 4
			// response_value, 5 response_synced, 6 parent_article_id. With articleId above zero
			// the fr conditions drop fields that have no response.
			Cursor c = db.rawQuery("SELECT fr.* from fielddetail fd "+
								" LEFT JOIN "+
								" fieldresponse fr ON fd.field_id = fr.field_id "+
								" WHERE 1 "+cond+" ORDER BY fd.ordering",null);
			if (c.moveToFirst()) {
				do
				{
					FieldResponse fr = new FieldResponse();
					fr.field_id=String.valueOf(c.getInt(2));
					fr.article_id= String.valueOf(c.getInt(1));
					fr.category_id= String.valueOf(c.getInt(3));
					fr.response_value=c.getString(4);
					fr.field_type = "";
					fr.parent_article_id = String.valueOf(c.getInt(6));
					fr.response_synced = String.valueOf(c.getInt(5));
					list.add(fr);
					
				}
				while (c.moveToNext());
			}
			if (c!= null && !c.isClosed()) {
	        	c.close();
	        }
		return list;
			
		}	
	
	/* Update Category for Favorites */
	public int updateCategoryForFavorites(String categoryId, boolean isSelectedInFavorites){
		// The string id must parse as an int, or NumberFormatException is thrown before any
		// update.
		return updateCategoryForFavorites(Integer.parseInt(categoryId), isSelectedInFavorites);
	}
	
	/* Update Category for Favorites - OverLoading */
	public int updateCategoryForFavorites(int categoryId, boolean isSelectedInFavorites){
		
		ContentValues cv= new ContentValues();
		String SF	= "";
		// Stored as "1" or "0", to match the favorites_selected = 1 filter in
		// selectAllCategoriesSelectedInFavorites.
		if (isSelectedInFavorites){
			SF	= "1";
		} else {
			SF	= "0";
		}
		cv.put("favorites_selected", SF);
		int updateRow = db.update("categories", cv, "category_id = "+categoryId, null);
			return updateRow;
		
	}
	
	public String[] loadSetting()
	{
		// Returns six slots: id, username, password, token, expiry in milliseconds and usergroups.
		// All slots are null when there is no setting_id 1 row; isTokenExpired and updateSetting
		// test for this through slot 4.
		String[] settingArr = new String[6] ;
		Cursor c = db.query("settings", null, "setting_id = 1 ", null, null, null, null);
		if (c.moveToFirst()) {
			do
			{
					settingArr[0] = Integer.toString(c.getInt(0));
					settingArr[1] = c.getString(1);
					settingArr[2] = c.getString(2);
					settingArr[3] = c.getString(3);
					settingArr[4] = Long.toString(c.getLong(4));
					settingArr[5] = Integer.toString(c.getInt(5)); 
				}
			while (c.moveToNext());
		}
		if (c!= null && !c.isClosed()) {
	        c.close();
	    }
		return settingArr; 
	}
	
	
	public boolean isTokenExpired()
	{
			// Slot 4 holds an absolute expiry time in milliseconds, written by updateSetting. With
			// no row the limit stays 0, so the token reports expired; a limit equal to the current
			// time also counts as expired.
			String[] settings = loadSetting();
			Log.e("settingArr:", ""+settings);
			Long tokenLimit = (long) 0;
			if((settings!= null) && (settings.length>0) && (settings[4] != null))
			{
				Log.e("setting:", ""+settings[4]);
				tokenLimit = Long.parseLong(settings[4]);
			}
			Long currentTime = System.currentTimeMillis();
			Log.e("times:", settings[4]+":tokenlimi:"+tokenLimit+":currentTime:"+currentTime);
			boolean flag  =(tokenLimit <= currentTime);
			return flag;
	}
	
	public void updateSetting(String email, String pwd, String token, String expirationhours, String usergroups ){
		//Update Setting Details
		String[] settings = loadSetting();
		Log.e("settingArr",""+settings);
		long currentTime = System.currentTimeMillis();
		//Current Time + expiration hours in milliseconds.
		Long expirationhoursNew = currentTime 
									+ 
								Long.parseLong(expirationhours) * 60 * 60 * 1000 ;
		
		String s = String.valueOf(expirationhoursNew);
		Log.e("time:","current:"+currentTime+" : exiprationTime:"+s);
		
		// A row counts as present when slot 4 is non-null; it is then updated in place, otherwise
		// a new row is inserted.
		if((settings!= null)&&  (settings.length>0) && (settings[4] != null))
		{
			ContentValues cv= new ContentValues();
			cv.put("setting_id",1);
			cv.put("username", email);
			cv.put("password", pwd);
			cv.put("token", token);
			cv.put("expirationhours", s);
			cv.put("usergroups", usergroups);
			db.update("settings", cv, "setting_id = 1", null);
		}
		else
		{
			// This overwrites the shared insertStmt, so later batch inserts need compileStatement
			// again.
			insertStmt= db.compileStatement(INSERT_settings);
			insertStmt.bindString(1, "1");
			insertStmt.bindString(2, email);
			insertStmt.bindString(3, pwd);
			insertStmt.bindString(4, token);
			insertStmt.bindString(5, s);
			insertStmt.bindString(6, usergroups);
			try{
			insertStmt.executeInsert();
			}
			catch(Exception ex){
				Log.e(TAG, "Error @insertSetting: "+ex.getMessage());
			}
		}
	}
	
	
	//My Schedule Start
	
	/* Check Schedule Conflict */
	public String setSchedule(int article_id, int catid, String startdate){
		// Inserts only when doScheduleCheck returns "no". Returns "Added To My Briefcase" on
		// success and the conflict text on a clash; if executeInsert throws, the returned text
		// stays "no".
		System.out.println("@----setSchedule "+article_id+" : "+catid+" : "+startdate);
		String msg = doScheduleCheck(article_id, catid, startdate);
		System.out.println("@@@"+msg);
		if (msg.equalsIgnoreCase(("no"))) {
			// This overwrites the shared insertStmt, so later batch inserts need compileStatement
			// again.
			insertStmt	= db.compileStatement(INSERT_myschedule);
			insertStmt.bindString(2,String.valueOf(article_id));
			insertStmt.bindString(3, String.valueOf(catid));
			insertStmt.bindString(4, startdate);
			insertStmt.bindString(6, "Widget");
			try{
				insertStmt.executeInsert();
				msg = "Added To My Briefcase";
			} catch(Exception e){
				Log.e(TAG, "Error @insertMySchedule: "+e.getMessage());
			}
		}
		return msg;
	}
	
	/* Add to My Schedule if not already there */
	public String insertSchedule(int article_id, int catid, String startdate,  String enddate, boolean isSubsession){
		L.e(CLASS_NAME, "insertSchedule Starts");
		String msg = "";
		// An existing row for the same article and category returns the "Already in" message and
		// inserts nothing.
		Cursor c = db.rawQuery("SELECT * from myschedule WHERE article_id='" + article_id + "' AND catid = '" + catid + "'",null);
		
		if (c.getCount() > 0) {
			L.e(CLASS_NAME, "insertSchedule ends cursor.getCount() > 0 if  " );
			msg	= "Already in your My Briefcase";
			System.out.println(msg);
		} else {
			L.e(CLASS_NAME, "insertSchedule ends cursor.getCount() > 0 else  " );
			//Not In My Briefcase
			System.out.println(article_id+" ; "+catid+" : "+startdate);
			// This overwrites the shared insertStmt, so later batch inserts need compileStatement
			// again.
			insertStmt	= db.compileStatement(INSERT_myschedule);
			insertStmt.bindString(2,String.valueOf(article_id));
			insertStmt.bindString(3, String.valueOf(catid));
			insertStmt.bindString(4, startdate);
			insertStmt.bindString(5, enddate);
			// The type written here decides whether getMySchedule rebuilds the row's time text
			// from the schedule's own dates.
			if (isSubsession) {
				L.e(CLASS_NAME, "isSubsession");
				insertStmt.bindString(6, "SubSession");
			} else {
				L.e(CLASS_NAME, "isSubsession else");
				insertStmt.bindString(6, "Widget");
			}
			try{
				System.out.println("- "+insertStmt.executeInsert());
				msg = "Added To My Briefcase";
				L.e(CLASS_NAME, "isSubsession try");
			} catch(Exception e){
				msg = "Error, Please try again";
				Log.e(TAG, "Error @insertMySchedule: "+e.getMessage());
			}
		}
		c.close();
		L.e(CLASS_NAME, "insertSchedule ends msg ::  " + msg);
		return msg;
	}
	
	public void clearmScheduleTable(String pid){
		// Removes every mschedule row under one parent id.
		db.execSQL("delete from mschedule where schedule_pid = ?", new Object[] {pid});
	}
	
	public void updatemScheduleTable(String pid, String schedule_id){
		// Removes the single schedule row matching both parent and schedule id.
		db.execSQL("delete from mschedule where schedule_pid = ? AND schedule_id = ?", new Object[] {pid, schedule_id});
	}
	
	public String setmSchedule(String scheduleParent_id,String schedule_id, String title, String description, String status, String startdate, String enddate){
		System.out.println("@----saveSchedule "+schedule_id);
		String msg	= "";
			// This overwrites the shared insertStmt. The method returns "" when the insert throws
			// and the success text otherwise.
			insertStmt	= db.compileStatement(INSERT_mschedule);
			insertStmt.bindString(2,scheduleParent_id);
			insertStmt.bindString(3,String.valueOf(schedule_id));
			insertStmt.bindString(4, title);
			insertStmt.bindString(5, description);
			insertStmt.bindString(6, status);
			insertStmt.bindString(7, startdate);
			insertStmt.bindString(8, enddate);
			
			try{
				insertStmt.executeInsert();
				msg = "Added To Schedule Successfully";
			} catch(Exception e){
				Log.e(TAG, "Error @saveSchedule: "+e.getMessage());
			}
		
		return msg;
	}
	
	
	/* Check Schedule Conflict */
	public String doScheduleCheck(int article_id, int catid, String startdate) {
		// A conflict is any myschedule row with the same startdate text. The zero value
		// "0000-00-00 00:00:00" never conflicts. The method returns "no" when the time is free.
		String str = "";
		String msg = "";
		Cursor c = db
				.rawQuery(
						"SELECT article_id from myschedule WHERE "
                                + "startdate='" + startdate + "'"
                                + " AND startdate != '0000-00-00 00:00:00'",
						null);
		System.out.println("@---" + c.getCount());
		try {
			// An empty cursor makes getString throw, and the catch leaves str as "", meaning no
			// conflict.
			c.moveToFirst();
			str = c.getString(0);
			System.out.println("@ str " + str);
			if (c != null && !c.isClosed()) {
				c.close();
			}
		} catch (Exception e) {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		if (str != "") {
			msg = "There is another article selected for this time already! Please select another article or go to My Schedule to remove existing article first";
		} else {
			msg = "no";
		}
		return msg;
	}
	
	public boolean isNotScheduledArticle(int article_id, int catid)
	{
		// Returns true when no myschedule row exists for this article and category.
		boolean flag = false;
		String str = "";
		Cursor c = db.rawQuery("SELECT article_id from myschedule WHERE article_id='"+article_id+"' AND catid='"+catid+"'",
				null);
		try
		{
		c.moveToFirst();
		str = c.getString(0);
		if (c != null && !c.isClosed())
		{
			c.close();
		}
		}
		catch(Exception e)
		{
			if (c != null && !c.isClosed())
			{
				c.close();
			}
		}
		if (str != "")
		{
			flag = false;
		}
		else
		{
			flag = true;
		}
		return flag;
	}
	//Delete From My Schedule
	public void updateMySchedule(String article_id, String categoryId) {
		// Deletes the myschedule rows for this article and category pair.
		db.delete("myschedule", "article_id = ? AND catid = ?", new String[] {article_id, categoryId});
	}
	
	public String[] getNotesbyTitle(String title) {
		// Looks up notes by title. Returns [title, note text, null] for the first match, or null
		// when none match or the query fails.
		String[] noteData = null;
		try {
			Cursor c = db.query("notes", null, "title = ?", new String[] {title}, null, null, null);
			if (c.moveToFirst()) {
				noteData = new String[3];
				noteData[0] = c.getString(4);
				noteData[1] = c.getString(3);
			}
			if (c!= null && !c.isClosed()) {
	        	c.close();
	        }
		} catch(Exception e) {
			e.printStackTrace();
			noteData = null;
		}
		return noteData;
	}
	
	/* Loading Notes */
	public ArrayList<NoteData> loadNotes(){
		// Notes are ordered newest first by update_time. Column indexes follow the notes table: 1
		// article_id, 3 notes, 4 title, 5 update_time.
		Cursor c = db.query("notes", null, null, null, null, null, "update_time DESC");
		ArrayList<NoteData> listND = new ArrayList<NoteData>();
		if (c.moveToFirst()) {
			do {
				NoteData ND = new NoteData();
				ND.articleId = c.getInt(1);
				ND.content = c.getString(3);
				ND.title = c.getString(4);
				ND.update_time = c.getLong(5);
				listND.add(ND);
				
			} while (c.moveToNext());
		}
		if (c!= null && !c.isClosed()) {
        	c.close();
        }
		return listND;
	}
	
	
	/**
	 * Rows are matched by title and the same title is written back, so this cannot rename a note,
	 * and every note sharing the title is overwritten.
	 */
	public void updateNote(String content, String title, long updateTime, int article_id,int catid) {
		ContentValues cv= new ContentValues();
		cv.put("article_id", article_id);
		cv.put("catid", catid);
		cv.put("notes", content);
		cv.put("title", title);
		cv.put("update_time", updateTime);
		db.update("notes", cv, "title = ?", new String[] {title});
		
	}
	/* Saving Notes */
	public void saveNote(String content, String title, long updateTime, int article_id,int catid){
		// No uniqueness check on title: saving twice gives two rows with one title, and updateNote
		// and deleteNote then act on both.
		try {
			ContentValues cv= new ContentValues();
			cv.put("article_id", article_id);
			cv.put("catid", catid);
			cv.put("notes", content);
			cv.put("title", title);
			cv.put("update_time", updateTime);
			db.insert("notes", null, cv);
			} catch(Exception e) {
				Log.e(TAG, "Error @insertNotes: "+e.getMessage());
			}
	}
	
	public String loadAllNotes() {
		// For each note, fetches the article through getAllArticles(catid, article_id, -1), using
		// column 2 as catid and column 1 as article id. With no article, the note's own title and
		// an empty intro are used. Each note becomes an HTML block ending in a dashed separator
		// line.
		String allNoteData = "";
		Cursor c = db.query("notes", null, null, null, null, null, null);
		if (c.moveToFirst()) {
			do {
				ArrayList<Articles> articleData = getAllArticles(c.getInt(2), c.getInt(1),-1);
				String title;
				String introText;
				if (articleData != null && articleData.size() > 0) {
					Articles article = articleData.get(0);
					title = article.title;
					introText = article.introtext;
				} else {
					title = c.getString(4);
					introText = "";
				}
				String noteData = c.getString(3);
				allNoteData = allNoteData + "<strong>"+title+"</strong><br>"+introText+"<br><b>Notes</b><br>"+noteData+"<br>"+"--------------------------------------------------------------------------------------------<br>";
				Log.d("DB","allNoteData "+allNoteData);
			} while (c.moveToNext());
		}
		
		if (c!= null && !c.isClosed()) {
        	c.close();
        }
		return allNoteData;
	}
	
	public void deleteNote(String title) {
		try {
			
			// Deletes every note with this title.
			db.delete("notes", "title = ?", new String[] {title});
			} catch(Exception e) {
				Log.e(TAG, "Error @deleteNote: "+e.getMessage());
			}
		
	}
	
public void deleteAllNote() {
		try {
			
			// Removes every note row, while keeping the table.
			db.delete("notes", null, null);
			} catch(Exception e) {
				Log.e(TAG, "Error @deleteNote: "+e.getMessage());
			}
		
	}

public void dropDb()
{
	// Deletes the database file named DataBase_NAME through the static context, then clears the
	// saved session preferences and resets their update flag.
	context.deleteDatabase(DataBase_NAME);
	saveUpdatedFromLinkedIn(context, false);
	saveLinkedInLogin(null, context ,null,null);
}
public String createComponentDataWSParamString(ArrayList<Articles> articles) {
	
	// Example: articles (29,5), (30,8), (4,9) and ("3;7",2) give "29_5,30_8". Combined catids are
	// skipped before parseInt, the trailing comma is cut, and the result is "" when nothing
	// matches.
	String returnStr = "";
	for (Articles article : articles)
	{
		Log.e("catidArticleId","catid="+article.catid+" | articleId="+article.article_id);
		if (article.catid.contains(";") == false) {
			if ((Integer.parseInt(article.catid) == 30 || Integer.parseInt(article.catid) == 29  )) {
				returnStr += Integer.parseInt(article.catid)+ "_" + Integer.parseInt(article.article_id) + ",";
			}
		} 
	}
	if (returnStr.length() > 0) {
		returnStr =returnStr.substring(0, returnStr.length()-1);
	}
	return returnStr;
	
}

/* Search All Articles by a keyword */
public ArrayList<Articles> searchAllArticles(String keyword){
	// GROUP BY ac.article_id keeps one row per article, with catid taken from one of its artcat
	// rows; results are sorted by title. An empty keyword uses a condition with no placeholders,
	// so args stays null.
	ArrayList<Articles> list = new ArrayList<Articles>();
	String cond;
	String[] args = null;
	if(keyword.equalsIgnoreCase("") == false)
	{
		cond = "(a.title like ? OR a.introtext like ? OR a.fulltext like ?)  AND (ac.catid !=29 AND ac.catid != 30) ";
		String likePattern = "%" + keyword + "%";
		args = new String[] {likePattern, likePattern, likePattern};
	}
	else
	{
		cond = "ac.catid = 999999 ";
	}
	
	String rawSql = "SELECT a.article_id, ac.catid, a.title, a.introtext, a.fulltext, ac.sortorder, a.last_modified_date, ac.widget, a.startdate, a.enddate, ac.datetimeformat " +
						" FROM articles a" +
						" LEFT JOIN artcat ac" +
						" ON a.article_id=ac.article_id" +
						" WHERE "+cond+
						" GROUP BY ac.article_id" +
						" ORDER BY a.title ASC";
	Cursor c = db.rawQuery(rawSql,args);
	if (c.moveToFirst()) {
		do
		{
			String article_id=String.valueOf(c.getInt(0));
			String catid= c.getString(1);
			String title= c.getString(2);
			String introtext=c.getString(3);
			String fulltext=c.getString(4);
			String sortorder=c.getString(5);
			String last_modified_date=c.getString(6);
			String widget=c.getString(7);
			String startdate=c.getString(8);
			String enddate=c.getString(9);
			String datetimeformat = c.getString(10);
			list.add(new Articles(article_id,catid,title,introtext,fulltext,sortorder,last_modified_date,widget,startdate,enddate,datetimeformat));
		}
		while (c.moveToNext());
	}
	if (c!= null && !c.isClosed()) {
    	c.close();
    }
	return list;
}

/**
 * Version 4: changing this number makes onUpgrade drop every table, including settings, notes and
 * both schedule tables, and recreate them through onCreate, which builds ten tables.
 */
private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DataBase_NAME, null, 4);
			
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String CREATE_TABLE_CATEGORIES = "CREATE TABLE categories (category_id INT , parent_id INT, title TEXT NOT NULL, icon_path TEXT NOT NULL, sortorder INT, favorites_selected INT, last_modified_date datetime, widget TEXT NOT NULL); ";
			String CREATE_TABLE_ARTICLES = "CREATE TABLE articles (article_id INT , catid TEXT, title TEXT NOT NULL,introtext TEXT NOT NULL, fulltext TEXT NOT NULL, sortorder INT, last_modified_date datetime, widget TEXT NOT NULL, startdate datetime, enddate datetime, datetimeformat  TEXT NOT NULL, readState TEXT); ";
			String CREATE_TABLE_HITCOUNT = "CREATE  TABLE hitcount( category_id INT, article_id INT, hittime DATETIME NOT NULL)";
			String CREATE_TABLE_FIELDDETAIL = "CREATE  TABLE fielddetail( field_id INT , article_id INT, category_id INT, fieldname text, fieldtype text, fieldoptions text, ordering INT)";
			String CREATE_TABLE_FIELDRESPONSE = "CREATE  TABLE fieldresponse( response_id INT AUTO_INCREMENT PRIMARY KEY, article_id INT, field_id INT , category_id INT,  response_value text, response_synced INT, parent_article_id INT)";
			String CREATE_TABLE_SETTINGS = "CREATE  TABLE settings( setting_id INT AUTO_INCREMENT PRIMARY KEY, username TEXT NOT NULL, password TEXT NOT NULL, token TEXT NOT NULL,  expirationhours INT, usergroups INT)";
			String CREATE_TABLE_MYSCHEDULE = "CREATE  TABLE myschedule( schedule_id INT AUTO_INCREMENT PRIMARY KEY, article_id INT NOT NULL, catid INT NULL, startdate datetime, enddate datetime, type TEXT)";
			String CREATE_TABLE_MSCHEDULE = "CREATE  TABLE mschedule( id INT AUTO_INCREMENT PRIMARY KEY,schedule_pid INT NOT NULL,schedule_id INT NOT NULL,title TEXT,description TEXT, status TEXT, startdate datetime, enddate datetime)";
			String CREATE_TABLE_NOTES = "CREATE  TABLE notes( _id INTEGER PRIMARY KEY, article_id INT NOT NULL, catid INT NOT NULL, notes TEXT NOT NULL, title TEXT NOT NULL, update_time LONG NOT NULL)";
			String CREATE_TABLE_ARTCAT = "CREATE TABLE artcat (article_id INT , catid INT, sortorder INT, last_modified_date datetime, widget TEXT NOT NULL,  datetimeformat  TEXT NOT NULL); ";
			db.execSQL(CREATE_TABLE_CATEGORIES);
			db.execSQL(CREATE_TABLE_ARTICLES);
			db.execSQL(CREATE_TABLE_HITCOUNT);
			db.execSQL(CREATE_TABLE_FIELDDETAIL);
			db.execSQL(CREATE_TABLE_FIELDRESPONSE);
			db.execSQL(CREATE_TABLE_SETTINGS);
			db.execSQL(CREATE_TABLE_MYSCHEDULE);
			db.execSQL(CREATE_TABLE_NOTES);
			db.execSQL(CREATE_TABLE_ARTCAT);
			db.execSQL(CREATE_TABLE_MSCHEDULE);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                        // The static flag is raised before the drops, so it is already true once
                        // the helper finishes opening.
                        DataBaseHelper.isDbUpgraded = true;
			db.execSQL("DROP TABLE IF EXISTS categories");
			db.execSQL("DROP TABLE IF EXISTS articles");
			db.execSQL("DROP TABLE IF EXISTS hitcount");
			db.execSQL("DROP TABLE IF EXISTS fielddetail");
			db.execSQL("DROP TABLE IF EXISTS fieldresponse");
			db.execSQL("DROP TABLE IF EXISTS settings");
			db.execSQL("DROP TABLE IF EXISTS myschedule");
			db.execSQL("DROP TABLE IF EXISTS mschedule");
			db.execSQL("DROP TABLE IF EXISTS notes");
			db.execSQL("DROP TABLE IF EXISTS artcat");
			onCreate(db);

		}

	}

/* Get All Categories */


public ArrayList<Category> getAllCategories(String keyword, int catID) {
	// An empty keyword returns an empty list. With catID 0, every title match is returned.
	// Otherwise direct children of catID are kept, and the loop below adds matched categories
	// whose parent is already in the list, repeating until a pass adds nothing. Example: catID 1
	// with matches A (parent 1), B (parent A) and C (parent 99): pass one adds B, pass two adds
	// none, and C is dropped.
	ArrayList<Category> list = new ArrayList<Category>();
	ArrayList<Category> Child_list = new ArrayList<Category>();
	ArrayList<Category> temp_list = new ArrayList<Category>();

	if ((keyword.equals("")) || (keyword.equals(null))) {
	} else {

		String rawSql = "SELECT category_id, parent_id, title, icon_path, sortorder, favorites_selected, last_modified_date, widget FROM categories where title like ?";
		Cursor cursor = db.rawQuery(rawSql, new String[] {"%" + keyword + "%"});
		System.out.println("@----getAllCategories : " + cursor.getCount()
				+ " : " + catID);
		if (cursor.moveToFirst()) {
			do {
				String category_id = String.valueOf(cursor.getInt(0));
				String parent_id = cursor.getString(1);
				String title = cursor.getString(2);
				String icon_path = cursor.getString(3);
				String sortorder = cursor.getString(4);
				String widget = cursor.getString(7);
				String favorites_selected = cursor.getString(5);
				String last_modified_date = cursor.getString(6);

				Category catObj = new Category(category_id, parent_id, title,
						icon_path, sortorder, favorites_selected,
						last_modified_date, widget);
				if (catID == 0) {
					list.add(catObj);
				} else {
					// parent_id must parse as an int, or the search throws NumberFormatException.
					if ((Integer.parseInt(parent_id) == catID)) {
						list.add(catObj);
					} else {
						Child_list.add(catObj);
					}
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		// Keep adding matched children whose parent is already in the list
		if (catID != 0) {
			do {
				// temp_list is cleared on each pass, so the loop ends on the first pass that finds
				// no new child.
				temp_list.clear();
				for (int i = 0; i < Child_list.size(); i++) {
					Category child = Child_list.get(i);
					if (list.contains(child) || temp_list.contains(child)) {
						continue;
					}
					for (int j = 0; j < list.size(); j++) {
						String Parent_id_frm_catObj = list.get(j)
								.getCategory_id();
						if (Parent_id_frm_catObj.equals(child
								.getParentid())) {
							temp_list.add(child);
							break;
						}
					}

				}
				list.addAll(temp_list);
			} while (temp_list.size() != 0);
		}
	}

	return list;
}

/* To get Only Articles belonging to  categoryid */


public ArrayList<Articles> getAllArticles(String keyword, int catID, ArrayList<Category> cate_list) {
	// Matches the keyword in title or introtext. catID 0 keeps every match; otherwise it keeps
	// articles whose ";"-separated catid contains catID, such as "3;7" for catID 7. Each catid
	// part must parse as an int.
	ArrayList<Articles> list = new ArrayList<Articles>();

	if ((keyword.equals("")) || (keyword.equals(null))) {
	} else {
		String likePattern = "%" + keyword + "%";
		String newRawSql = "SELECT * FROM articles where title like ? OR introtext like ?";
		Cursor cursor = db.rawQuery(newRawSql, new String[] {likePattern, likePattern});
		System.out.println("@----getAllArticles : " + cursor.getCount() + " : "
				+ catID);
		if (cursor.moveToFirst()) {
			do {
				String article_id = String.valueOf(cursor.getInt(0));
				String catid = cursor.getString(1);
				String title = cursor.getString(2);
				String introtext = cursor.getString(3);
				String fulltext = cursor.getString(4);
				String sortorder = cursor.getString(5);
				String last_modified_date = cursor.getString(6);
				String widget = cursor.getString(7);
				String startdate = cursor.getString(8);
				String enddate = cursor.getString(9);
				String datetimeformat = cursor.getString(10);

				Articles artObj = new Articles(article_id, catid, title,
						introtext, fulltext, sortorder, last_modified_date,
						widget, startdate, enddate, datetimeformat);
				System.out.println("--obj in artical " + artObj.getArticle_id() + " : "+widget);

				String[] cat = catid.split(";");
				if (catID == 0) {
					System.out.println("--in if");
					list.add(artObj);
				} else {
					for (int i = 0; i < cat.length; i++) {

						if (Integer.parseInt(cat[i]) == catID) {
							list.add(artObj);
						}
					}
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
	return list;
}

public ArrayList<Articles> getAllArticlesbyCategory(String keyword,
		int parent_id, ArrayList<Category> resultCategoryList,
		ArrayList<Category> categoryList) {

	// Collects parent_id and every category below categoryList. Subcategories are appended while
	// looping and the loop re-reads the size, so deeper levels are visited too. An article matches
	// when any catid part is in the collected set, and it is added once per matching part.
	ArrayList<Integer> catIdList = new ArrayList<Integer>();

	ArrayList<Category> subCategoryList = new ArrayList<Category>();
	subCategoryList.addAll(categoryList);
	catIdList.add(parent_id);
	for (int i = 0; i < subCategoryList.size(); i++) {
		catIdList.add(Integer.parseInt(subCategoryList.get(i).category_id));

		int totalSubCategories = this.getSubCategoryCount(Integer
				.parseInt(subCategoryList.get(i).category_id));
		if (totalSubCategories > 0) {
			subCategoryList.addAll(this.selectAllCategory(Integer
					.parseInt(subCategoryList.get(i).category_id)));
		}
	}

	ArrayList<Articles> list = new ArrayList<Articles>();

	if ((keyword.equals("")) || (keyword.equals(null))) {
	} else {
		String likePattern = "%" + keyword + "%";
		String newRawSql = "SELECT * FROM articles where title like ? OR introtext like ?";
		Cursor cursor = db.rawQuery(newRawSql, new String[] {likePattern, likePattern});

		if (cursor.moveToFirst()) {
			do {
				System.out.println("@-----getAllArticles runnig do");

				String article_id = String.valueOf(cursor.getInt(0));
				String catid = cursor.getString(1);
				String title = cursor.getString(2);
				String introtext = cursor.getString(3);
				String fulltext = cursor.getString(4);
				String sortorder = cursor.getString(5);
				String last_modified_date = cursor.getString(6);
				String widget = cursor.getString(7);
				String startdate = cursor.getString(8);
				String enddate = cursor.getString(9);
				String datetimeformat = cursor.getString(10);

				Articles artObj = new Articles(article_id, catid, title,
						introtext, fulltext, sortorder, last_modified_date,
						widget, startdate, enddate, datetimeformat);
				System.out.println("--obj in artical " + artObj.getArticle_id());

				String[] cat = catid.split(";");
				for (int i = 0; i < cat.length; i++) {

					if (catIdList.contains(Integer.parseInt(cat[i]))) {
						list.add(artObj);
					}
				}

			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

	}
	return list;
}

public ArrayList<Articles> getAllArticlesbyArticle(String keyword,
		int parent_id, ArrayList<Category> resultCategoryList,
		ArrayList<Articles> articleList) {

	// Starts from the given articles' catids. For each catid that has subcategories, every article
	// of each direct subcategory joins the work list, so its catid is visited too. Each article
	// catid must be a single number, since parseInt runs on it.
	ArrayList<Integer> catIdList = new ArrayList<Integer>();

	ArrayList<Articles> subCategoryList = new ArrayList<Articles>();
	subCategoryList.addAll(articleList);
	catIdList.add(parent_id);
	for (int i = 0; i < subCategoryList.size(); i++) {
		catIdList.add(Integer.parseInt(subCategoryList.get(i).catid));

		int totalSubCategories = this.getSubCategoryCount(Integer
				.parseInt(subCategoryList.get(i).catid));
		if (totalSubCategories > 0) {
			for (Category subCategory : this.selectAllCategory(Integer.parseInt(subCategoryList.get(i).catid)))
				subCategoryList.addAll(this.getAllArticles(Integer.parseInt(subCategory.category_id), 0,-1));
		}
	}

	ArrayList<Articles> list = new ArrayList<Articles>();

	if ((keyword.equals("")) || (keyword.equals(null))) {
	} else {
		String likePattern = "%" + keyword + "%";
		String newRawSql = "SELECT * FROM articles where title like ? OR introtext like ?";
		Cursor cursor = db.rawQuery(newRawSql, new String[] {likePattern, likePattern});

		if (cursor.moveToFirst()) {
			do {
				System.out.println("@-----getAllArticles runnig do");

				String article_id = String.valueOf(cursor.getInt(0));
				String catid = cursor.getString(1);
				String title = cursor.getString(2);
				String introtext = cursor.getString(3);
				String fulltext = cursor.getString(4);
				String sortorder = cursor.getString(5);
				String last_modified_date = cursor.getString(6);
				String widget = cursor.getString(7);
				String startdate = cursor.getString(8);
				String enddate = cursor.getString(9);
				String datetimeformat = cursor.getString(10);

				Articles artObj = new Articles(article_id, catid, title,
						introtext, fulltext, sortorder, last_modified_date,
						widget, startdate, enddate, datetimeformat);
				System.out.println("--obj in artical " + artObj.getArticle_id() + " = " + widget);

				String[] cat = catid.split(";");
				for (int i = 0; i < cat.length; i++) {

					if (catIdList.contains(Integer.parseInt(cat[i]))) {
						list.add(artObj);
					}
				}

			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

	}
	return list;
}


public int getCategoryIdForAtoALinking(int article_id) {
int cat_id = 0;
// Returns the catid (column 1) of the last matching articles row, excluding 29 and 30, or 0 when
// none match.
Cursor c = db.query("articles", null, "article_id = "+article_id+" AND catid NOT IN(29,30) ", null, null, null, null);
if (c.moveToFirst()) {
	do
	{
		cat_id=(c.getInt(1));
	}
	while (c.moveToNext());
}
if (c!= null && !c.isClosed()) {
	c.close();
}
return cat_id;
}


public String getCatWidgetAtoALinking(int cat_id) {
String widget = "";
// widget is column 7 of categories; the result is "" when there is no row.
Cursor c = db.query("categories", null, "category_id = "+cat_id, null, null, null, null);
if (c.moveToFirst()) {
	do
	{
		widget=(c.getString(7));
	}
	while (c.moveToNext());
}
if (c!= null && !c.isClosed()) {
	c.close();
}
return widget;
}

public String getArtWidgetAtoALinking(int article_id) {
String widget = "";
// widget is column 7 of articles; the result is "" when there is no row, and the last row wins
// when the article has several.
Cursor c = db.query("articles", null, "article_id = "+article_id, null, null, null, null);
if (c.moveToFirst()) {
	do
	{
		widget=(c.getString(7));
	}
	while (c.moveToNext());
}
if (c!= null && !c.isClosed()) {
	c.close();
}
return widget;
}

/* Loading Note of an Article */
	public String loadNote(int article_id, int cat_id){
		String allNoteData = "";
		
		// Returns the text of the first note stored for this article and category, or "" when
		// there is none.
		String cond	= " catid = "+cat_id+ " AND article_id = "+article_id;
		Cursor c = db.query("notes", null, cond, null, null, null, null);
		if (c.moveToFirst()) {
			String noteData = c.getString(3);
			allNoteData = noteData;
		}
		if (c!= null && !c.isClosed()) {
        	c.close();
        }
		return allNoteData;
	}
	
	public String getArticleWidget(int article_id,int catid){
		String articleWidget = "";
		// Returns the article's own widget through the artcat join for this placement, or "" when
		// there is no placement.
		String cond	= "ac.article_id = "+article_id + " AND ac.catid = "+catid;
		String rawSql="SELECT a.article_id, ac.catid, a.widget FROM articles a" +
						" LEFT JOIN artcat ac" +
						" ON a.article_id=ac.article_id" +
						" WHERE "+cond+
						" ORDER BY ac.sortorder" +
						" ASC";
		Cursor c = db.rawQuery(rawSql, null);
		try {
			c.moveToFirst(); articleWidget = c.getString(2);
			if (c!= null && !c.isClosed()) {
	        	c.close();
	        }
		} catch(Exception e){
			if (c!= null && !c.isClosed()) {
	        	c.close();
	        }
			articleWidget = "";
		}
		return articleWidget;
		
	}
	
	/**
	 * The Handler built here binds to the calling thread's Looper, so this must be called on a
	 * thread that has one, normally the UI thread. The ad callback is posted back to that thread.
	 */
	public void showSplash(final int category_id,final int article_id, final int width, final int height,final Context ctx,final Activity act, final SharedPreferences sp){
		
		L.r(CLASS_NAME, "showSplash Starts");
		String widget = "";
		boolean isAdWidget = false;  
	
    
 final Handler handler = new Handler();
		
		// An article id of 0 means the category's widget is checked; otherwise the article's
		// widget for this category is.
		if (article_id == 0) {
			ArrayList<Category> categoryDetail = selectCategory(category_id);
			if (categoryDetail.size()>0) {
				Category category = categoryDetail.get(0);
				widget = category.widget;
			}
		} else {
			widget  = getArticleWidget(article_id, category_id);
		}
		
	
		// Ad detection: a category widget such as "2,9" matches on a part equal to "9". For an
		// article, a part such as "3#9" matches on the text after '#'. Example: "3#2,3#9" splits
		// its second part into ["3","9"], so an ad is requested.
		String[] widgetParts = widget.split(",");
		for (int yy = 0; yy < widgetParts.length; yy++) {
			
			if (widgetParts[yy].compareTo("9")== 0) {
				isAdWidget = true;
			} else {
				if (article_id > 0)
				{
					String[] artWidgetParts = widgetParts[yy].split("#");
					if (artWidgetParts.length==2){
						if (artWidgetParts[1].compareTo("9")==0) {
							isAdWidget = true;
						}
					}
					
				}
			}
		}
		System.out.println("-- isAdWidget "+isAdWidget);
		
				if (isAdWidget) {
					// The request runs on a new thread and sends the category, article and screen
					// size.
					new Thread() {
						public void run() {
						
							RestClient client = new RestClient("http://webservice.example/ws/webservice.php");
							client.AddParam("task", "getAdsList");
							client.AddParam("category_id", String.valueOf(category_id));
							client.AddParam("article_id", String.valueOf(article_id));
							client.AddParam("widthResolution", String.valueOf(width));
							client.AddParam("heightResolution", String.valueOf(height));
							
							L.e(CLASS_NAME, "showSplash :: catid:" + String.valueOf(category_id) + " | artid:" + String.valueOf(article_id) + " width:" + String.valueOf(width) + " height:" + String.valueOf(height));

							try {
								client.Execute(RestClient.RequestMethod.GET);
								final String response = client.getResponse();

								// Success and failure are both posted back to the handler's
								// thread, so the callbacks may touch views.
								handler.post(new Runnable() {
									 
									@Override
									public void run() {
										
										try {
											callback(response, ctx, act, sp, article_id, category_id);
										} catch (IOException e) {
											e.printStackTrace();
										}
										
									}
								});
							} catch (final Exception e) {
									Log.e("Ad XML load error", "Error");
								handler.post(new Runnable() {
									@Override
									public void run() {
										callback(e);

									}
								});
							}

						}

					}.start();
				}
			
		L.r(CLASS_NAME, "show Splash Ends");
	}

	private void callback(Exception e) {
		Log.e("Ad xml callback error response", e.getMessage());
		
	}

	/**
	 * A null response makes contains throw, which is caught and returns early, as does a response
	 * containing "<error>".
	 */
	private void callback(String response, Context ctx, Activity act, SharedPreferences sp, int article_id, int category_id) throws IOException {
		L.r(CLASS_NAME, "callback Starts ");
		try{
		if (response.contains("<error>")) {
			L.e(CLASS_NAME, "callback response contains error");
			return;
		}
		} catch (Exception e) {
			 L.r(CLASS_NAME, "callback response contains error "+e.getMessage());
			 return;
		}
			 storeInfoFromResponseToAdPref(response, ctx, sp,article_id,category_id);
		
		L.r(CLASS_NAME, "CallBack :: Ends");
	}
	/**
	 * Stores the ad settings from the response
	 * and displays the ad.
	 */
	private void storeInfoFromResponseToAdPref(String response, Context ctx, SharedPreferences sp, int article_id, int category_id) {
		
		L.r(CLASS_NAME, "storeInfoFromResponseToAdPref :: starts");
		
		// XmlHelper.getAdResponse must return at least six entries in this order: display time,
		// frequency, link, type, landscape URL, portrait URL. Keys get a category_article suffix,
		// for example "ad_type12_34" for category 12 and article 34.
		if (!response.equalsIgnoreCase("")){
			
			SharedPreferences.Editor ed = adsettings.edit();
			String ad_display_time;
			String ad_frequency;
			String ad_link;
			String ad_type;
			String LUrl;
			String PUrl;
									
			
			final String[] AdResponse = XmlHelper.getAdResponse(response);
			ad_display_time = AdResponse[0];
			ed.putString("ad_display_time" + category_id + "_" + article_id, ad_display_time);

			ad_frequency = AdResponse[1];
			ed.putString("ad_frequency" + category_id + "_" + article_id, ad_frequency);

			ad_link = AdResponse[2];
			ed.putString("ad_link" + category_id + "_" + article_id, ad_link);

			ad_type = AdResponse[3];
			ed.putString("ad_type" + category_id + "_" + article_id, ad_type);

			LUrl = AdResponse[4];
			ed.putString("LUrl" + category_id + "_" + article_id, LUrl);

			PUrl = AdResponse[5];
			ed.putString("PUrl" + category_id + "_" + article_id, PUrl);

			// commit runs before the read in getStoredAdPrefValuesAndDisplayAd, so that method
			// sees the values just stored.
			ed.commit();

			System.out.println("Add --- ad_link : LURL : PURL" + ad_link + " : "
					+ LUrl + " : " + PUrl);
			
			getStoredAdPrefValuesAndDisplayAd(article_id, category_id, sp, ctx);
		}
		
		L.r(CLASS_NAME, "storeInfoFromResponseToAdPref :: ends");
	}
	
	/**
	 *Read the stored ads values 
	 *Process the time against the frequency
	 *	if frequency Ends
	 *	Download the ad in background
	 * Update the frequency value depending upon the frequency option 	
	 */
	public void getStoredAdPrefValuesAndDisplayAd(final int article_id,final int category_id,SharedPreferences sp, final Context ctx) 
	{
		
		L.r(CLASS_NAME, "getStoredAdPrefValuesAndDisplayAdd :: starts");
		
		String ad_type;
		String ad_display_time;
		final String ad_link;
		String LUrl;
		String PUrl;
		String ad_frequency;

		// Time in whole seconds, matching the unit of the stored next-allowed time.
		Long ts = System.currentTimeMillis() / 1000;

		adsettings.getAll();
		
		ad_type = adsettings.getString("ad_type" + category_id + "_"
				+ article_id, "");
		ad_frequency = adsettings.getString("ad_frequency" + category_id + "_"
				+ article_id, "");
		ad_display_time = adsettings.getString("ad_display_time" + category_id
				+ "_" + article_id, "");
		ad_link = adsettings.getString("ad_link" + category_id + "_"
				+ article_id, "");
		PUrl = adsettings.getString("PUrl" + category_id + "_" + article_id, "");
		LUrl = adsettings.getString("LUrl" + category_id + "_" + article_id, "");
		// In landscape the landscape URL replaces the portrait one, so the code below always loads
		// PUrl.
		if (ctx.getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			PUrl = LUrl;

		// sp holds the next allowed time in seconds, keyed article then category, the reverse
		// order of the AdPref keys. The default -1 means the first call always shows. Example:
		// frequency "30" at ts 1000 stores 2800, so calls before 2800 show nothing. A non-numeric
		// frequency parses as 1, giving 60 seconds.
		Long SharedPref_ad_frequency = sp.getLong("ad_frequency_"
				+ article_id + "_" + category_id,
				-1);
		if (SharedPref_ad_frequency < ts) {

			SharedPreferences.Editor editor = sp.edit();
			// The next allowed time is saved before any image loads, so a failed load still waits
			// out the full interval.
			long SharedPref_ad_frequencyNew = ts
					+ (parseLong(ad_frequency) * 60);
			editor.putLong("ad_frequency_" + article_id + "_"
					+ category_id, SharedPref_ad_frequencyNew);
			editor.commit();

			
			L.r(CLASS_NAME, "getStoredAdPrefValuesAndDisplayAdd :: ad_type " + ad_type);

			if (ad_type.equalsIgnoreCase("banner-top")) {
				L.r(CLASS_NAME, "banner-top");
				// The display time arrives in seconds and is turned into milliseconds for
				// Thread.sleep.
				long ad_disp_time = parseLong(ad_display_time) * 1000;
				// ctx must be an Activity whose content view holds the banner containers
				// R.id.llBannerT and R.id.llBannerB.
				View rootView = ((Activity) ctx).getWindow().getDecorView()
						.findViewById(android.R.id.content);
				final LinearLayout llBannerT = (LinearLayout) rootView
						.findViewById(R.id.llBannerT);

				final ImageView imgvw = new ImageView(ctx);

				if (!PUrl.equalsIgnoreCase("")) {
					try {
						decodeBannerStreamInBGandUpdateUIThread(ctx, imgvw,
								PUrl, ad_disp_time, llBannerT, ad_link);
					} catch (MalformedURLException e) {
					}

				}
			} 
			else if (ad_type.equalsIgnoreCase("banner-bottom")) {
				L.r(CLASS_NAME, " show splash : banner-bottom");
				long ad_disp_time = parseLong(ad_display_time) * 1000;
				
				View rootView = ((Activity) ctx).getWindow().getDecorView()
						.findViewById(android.R.id.content);
				final LinearLayout llBannerB = (LinearLayout) rootView
						.findViewById(R.id.llBannerB);

				final ImageView imgvw = new ImageView(ctx);

				if (!PUrl.equalsIgnoreCase("")) {
					try {
						decodeBannerStreamInBGandUpdateUIThread(ctx, imgvw,
								PUrl, ad_disp_time, llBannerB, ad_link);
					} catch (MalformedURLException e) {
					}

				}
			} 
			
			else if (ad_type.equalsIgnoreCase("splash")) {
				
				
				L.r(CLASS_NAME, "showSplash :: if ::splash");

				// The dialog cannot be cancelled by the user; it goes away only through the timed
				// dismissal, and it is never shown if the image fails to load.
				final Dialog dialog = new Dialog(ctx);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.splash);
				dialog.setCancelable(false);

				final ImageView img = (ImageView) dialog
						.findViewById(R.id.splashscreen);

				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ad_link.startsWith("http://")) {
							Intent intent = new Intent(
									Intent.ACTION_VIEW);
							intent.setData(Uri.parse(ad_link));
							ctx.startActivity(intent);
						}
					}
				});

				if (!PUrl.equalsIgnoreCase("")) {
					try {
						long ad_disp_time = parseLong(ad_display_time)
								* 1000;
						
						decodeSplashInBGandUpdateUIThread(ctx, img,
								PUrl, dialog, ad_disp_time);
					} catch (Exception e) {
					}

				}

			}
			

		} else {
			L.r(CLASS_NAME, " getStoredAdPrefValuesAndDisplayAd Time not lapsed do nothing ");
		}
		L.r(CLASS_NAME, "getStoredAdPrefValuesAndDisplayAdd :: ends");
	}

	private void removetheSplashDialogAfterTimeDelay(Context ctx,
			long ad_disp_time, final Dialog dialog) {
		L.r(CLASS_NAME, "Dialog :: removetheSplashDialogAfterTimeDelay Starts");

		try {

			// Sleeps the calling thread. It is called from the worker thread, so the UI keeps
			// running, and the dismissal is posted to the UI thread.
			Thread.sleep(ad_disp_time);

		} catch (InterruptedException e) {
			
			e.printStackTrace();
		}

		((Activity) ctx).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				L.e(CLASS_NAME, "Dialog :: dismissing on UI");
				if (dialog != null && dialog.isShowing()) {
					dialog.hide();
					dialog.dismiss();
				}

			}
		});

		L.r(CLASS_NAME, "Dialog :: removetheSplashDialogAfterTimeDelay ends");
	}

	

	
	private void decodeSplashInBGandUpdateUIThread(final Context ctx, final ImageView img,
			String pUrl, final Dialog dialog,final long ad_disp_time) throws MalformedURLException {
		L.r(CLASS_NAME, "decodeSplashInBGandUpdateUIThread Starts");
		// The URL is built on the calling thread, so a malformed address throws here before any
		// thread starts; the splash caller catches it.
		final URL newurl = new URL(pUrl);
		new Thread() {
			public void run() {
					Bitmap bitmapCheck = null;
				try {
					

					
					long startTime = System.currentTimeMillis();

					// The image is fetched from cache or network on the worker thread, never on
					// the UI thread.
					final Bitmap icon = getdecodedBitMapFromCacheOrServer(newurl);
					 bitmapCheck  =  icon;
					long endTime = System.currentTimeMillis();
					long elapsedSeconds = (endTime - startTime) / 1000;

					

					((Activity) ctx).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							img.setImageBitmap(icon);
							try {
								// The dialog is shown only when a bitmap was loaded.
								if (dialog != null && icon != null)
									dialog.show();
							} catch (Exception e) {
								//no need to show the dialog.
							}

						}
					});

			} 
				catch (Exception e) {
					L.r(CLASS_NAME, "Exception e " + e.getMessage());

				}
				// The removal timer starts only when a bitmap loaded, so a dismissal always
				// follows a show.
				if(bitmapCheck != null)
				{
					removetheSplashDialogAfterTimeDelay(ctx, ad_disp_time, dialog);
				}
				else
				{
					L.r(CLASS_NAME, "BitMap null no need to remove view as it was not added");
				}

		}
	}.start();
		L.r(CLASS_NAME, "decodeSplashInBGandUpdateUIThread Ends");
}


	private void removeBannerFromTheUIAfterGivenTimeInterval(Context ctx,	long ad_disp_time, final LinearLayout llBanner) {

			L.r(CLASS_NAME, "removeTheTopOrTheBottomAddFromTheUIAfterGivenTimeInterval OnStarts");
		
		try 
		{
			// Sleeps the worker thread for the display time before posting the removal to the UI
			// thread.
			Thread.sleep(ad_disp_time);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		((Activity) ctx).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Removes every child of the banner container, not only the image added by this
				// ad.
				llBanner.removeAllViews();
				
			}
		});
		
		L.r(CLASS_NAME, "removeTheTopOrTheBottomAddFromTheUIAfterGivenTimeInterval Ends");
	}
	
	
	/**
	 * Loads the banner image in the background and shows it in the given layout.
	 */
	private void decodeBannerStreamInBGandUpdateUIThread(final Context ctx,final ImageView img, String pUrl, final long ad_disp_time,	final LinearLayout llBanner, final String ad_link) throws MalformedURLException {

		L.r(CLASS_NAME, "decodeBannerStreamInBGandUpdateUIThread starts");
		// A malformed address throws here on the calling thread, where
		// getStoredAdPrefValuesAndDisplayAd catches it.
		final URL newurl = new URL(pUrl);
		new Thread() {
			public void run() {
				Bitmap bitmapCheck = null;
				try {

					long startTime = System.currentTimeMillis();
					final Bitmap icon = getdecodedBitMapFromCacheOrServer(newurl);
					bitmapCheck  = icon;
					long endTime = System.currentTimeMillis();
					long elapsedSeconds = (endTime - startTime) / 1000;

					// Without a bitmap nothing is added to the layout and no removal timer is
					// started.
					if (icon != null) {
						((Activity) ctx).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								img.setImageBitmap(icon);
								img.setOnClickListener(new View.OnClickListener() {

									@Override
									 public void onClick(View v) {
										if (ad_link.startsWith("http://")) {
											Intent intent = new Intent(
													Intent.ACTION_VIEW);
											intent.setData(Uri.parse(ad_link));
											ctx.startActivity(intent);
										}
									}
								});
								llBanner.addView(img);
							}
						});
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				if(bitmapCheck != null)
				{
				removeBannerFromTheUIAfterGivenTimeInterval(ctx, ad_disp_time, llBanner);
				}
				else
				{
					L.r(CLASS_NAME, "No view added no need to remove ");
				}
			}
		}.start();
		
		L.r(CLASS_NAME, "decodeBannerStreamInBGandUpdateUIThread ends");
	}

	protected Bitmap getdecodedBitMapFromCacheOrServer(URL newurl) throws IOException,InterruptedException {
		L.r(CLASS_NAME, "getdecodedBitMapFromCacheOrServer Starts newUrl "	+ newurl);
					// Uses the static context cast to Activity, so the most recently constructed
					// helper must have been given an Activity.
					Bitmap bitmap = imageLoader.DisplayImage(newurl.toString()
							+ "!%!" + "NO", (Activity) context);
		L.r(CLASS_NAME, "getdecodedBitMapFromCacheOrServer Ends");		
		return bitmap;
	}

	/**
	 * Any parse failure, including null, yields 1: an empty display time gives 1 second, and "abc"
	 * as a frequency gives 1 minute.
	 */
	private Long parseLong(String longString) {
		Long l;

		try {
			l = Long.parseLong(longString);
		} catch (Exception e) {
			l = Long.parseLong("1");
		}

		return l;
	}
	
	/**
	 * Non-null data is saved with an expiry of now plus four days. Null clears the session keys
	 * and the update flag together.
	 */
	public void saveLinkedInLogin(String data, Context ctx, String matchedCatId,
			String matchedArtId) 
	{
		L.al(CLASS_NAME, "saveLinkedInLogin starts");
		SharedPreferences savedSession = ctx.getSharedPreferences("linkedInInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedSession.edit();
		 if(data != null)
	     {
			editor.putString("userinfo", data);
			editor.putString("matchedCatId", matchedCatId);
			editor.putString("matchedArtId", matchedArtId);
			// 4 * 24 * 60 * 60 * 1000 is 345,600,000, which fits in an int, so the product does
			// not overflow before it is added to the long.
			long expireTime =  System.currentTimeMillis() + 4 * 24 * 60 * 60 * 1000;
			// The relative time text is only printed and plays no part in the stored values.
			CharSequence result = DateUtils.getRelativeTimeSpanString(System.currentTimeMillis(), expireTime , 0);
			System.out.println("@ result : "+result);
			editor.putLong("expireTime",expireTime);
			editor.commit();
	     }
		 else
	     {
			editor.remove("userinfo");
			editor.remove("expireTime");
			editor.remove("matchedCatId");
			editor.remove("matchedArtId");
			editor.remove("updatedfromlinkedin");
			editor.commit();
	     }

		L.al(CLASS_NAME, "saveLinkedInLogin ends");
	}

	public String getLinkedInLoginData(Context ctx) 
	{
		L.e(CLASS_NAME, "getLinkedInLoginData starts");
		SharedPreferences savedSession = ctx.getSharedPreferences("linkedInInfo", Context.MODE_PRIVATE);
		String data = null;
		// Returns null once the session has expired, even though the stored text is still present.
		boolean isExpired = isLinkedLoginExpired(ctx);
		if(!isExpired)
		{
			data = savedSession.getString("userinfo", null);
		}
		
		return data;
		
	}
	public String getLinkedInLoginmatchedCatId(Context ctx) 
	{
		SharedPreferences savedSession = ctx.getSharedPreferences("linkedInInfo", Context.MODE_PRIVATE);
		String data = null;
		// Returns null once the session has expired, like getLinkedInLoginData.
		boolean isExpired = isLinkedLoginExpired(ctx);
		if(!isExpired)
		{
			data = savedSession.getString("matchedCatId", null);
		}
		
		return data;
		
	}
	public String getLinkedInLoginmatchedArtId(Context ctx) 
	{
		SharedPreferences savedSession = ctx.getSharedPreferences("linkedInInfo", Context.MODE_PRIVATE);
		String data = null;
		// Returns null once the session has expired, like getLinkedInLoginData.
		boolean isExpired = isLinkedLoginExpired(ctx);
		if(!isExpired)
		{
			data = savedSession.getString("matchedArtId", null);
		}
		
		return data;
		
	}
	
	public boolean isLinkedLoginExpired(Context ctx) 
	{
		 SharedPreferences savedSession = ctx.getSharedPreferences("linkedInInfo", Context.MODE_PRIVATE);
		 // A missing expireTime reads as 0, so having no saved session counts as expired. A
		 // current time equal to the expiry still counts as valid.
		 long expiryDate = savedSession.getLong("expireTime", 0);
		 L.e(CLASS_NAME, "expiryDate :: "+expiryDate);
		 long currentDate	= System.currentTimeMillis();
		return (currentDate>expiryDate)?true:false;
		
	}

	public boolean haveUpdatedFromLinkedIn(Context ctx) 
	
	{
		L.e(CLASS_NAME, "haveUpdatedFromLinkedIn :: start");
		SharedPreferences savedSession = ctx.getSharedPreferences("linkedInInfo", Context.MODE_PRIVATE);
		// Defaults to false when the flag was never saved or was removed by
		// saveLinkedInLogin(null, …).
		boolean updatedFromLinkedIn = savedSession.getBoolean("updatedfromlinkedin",false);
		
		
		return updatedFromLinkedIn;
	}

	public void saveUpdatedFromLinkedIn(Context ctx, boolean val)
	{
		SharedPreferences savedSession = ctx.getSharedPreferences("linkedInInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedSession.edit();
		editor.putBoolean("updatedfromlinkedin", val);
		editor.commit();
		
		
	}
	/**
	 * Counts articles rows whose catid text equals the id exactly and whose readState (column 11)
	 * is not "viewed". A combined catid such as "3;7" does not match "3". New rows count as unread
	 * because insertArticle stores "".
	 */
	public int getBadgerCount(String catetoryId)
    {
       int count = 0;
       String cond	= " catid = ?";
       String rawSql="SELECT * FROM articles WHERE" + cond ;
      Cursor cursor = db.rawQuery(rawSql,new String[] {catetoryId});
      System.out.println(rawSql+" --- "+cursor.getCount());
      if (cursor.moveToFirst()) {
 		do
 		{
 			if (cursor.getString(11).equals("viewed") == false) count++;
 		}
 		while (cursor.moveToNext());
 	}
       
      if (cursor!= null && !cursor.isClosed()) {
    	  cursor.close();
      }
      return count;
    }
	
    public boolean getBadgerState(String artId)
    {
       // Returns true when any articles row for this id is unread, so an article stored under
       // several catid strings stays flagged until every row is marked.
       boolean ret = false;
       String cond	= " article_id = ?";
       String rawSql="SELECT * FROM articles WHERE" + cond ;
       Cursor cursor = db.rawQuery(rawSql,new String[] {artId});
       if (cursor.moveToFirst()) {
  		do
  		{
  			System.out.println(cursor.getString(cursor.getColumnIndex("readState")));
  			if (cursor.getString(cursor.getColumnIndex("readState")).equals("viewed") == false) ret = true;
  			
  		}
  		while (cursor.moveToNext());
  	}
      if (cursor!= null && !cursor.isClosed()) {
    	  cursor.close();
      }
      return ret;
    }
    
    public long updateBadgerState(String artId)
    {
    	ContentValues values = new ContentValues();
    	// Marks every articles row with this id as viewed, across all its catid values, and
    	// returns how many rows changed.
    	values.put("readState",  "viewed");
    	
    	// Which row to update, based on the ID
    	String selection = "article_id = ?";
    	String[] selectionArgs = { artId };

    	long rows = db.update(
    	    "articles",
    	    values,
    	    selection,
    	    selectionArgs);
    	return rows;
    }

    
}
