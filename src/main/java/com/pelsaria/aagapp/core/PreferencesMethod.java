/*
 * Keeps an ordered favourites list in the userFavorites preferences file, through the Context
 * given to the constructor. Entries use the keys "1" to n: setPreferences adds at n+1,
 * deletePreferences removes a matching value and shifts the later entries down, and
 * convertPreferencesToArray reads the values back in key order. The drawable lookup map starts
 * empty, so getResourceId returns the icon drawable unless entries are put into the map from
 * getList.
 */
package com.pelsaria.aagapp.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelsaria.leaders.R;

import java.util.HashMap;
import java.util.Map;

@SuppressLint({ "WorldWriteableFiles", "WorldReadableFiles" })
public class PreferencesMethod{
	

	// Static, so these counters are shared by every instance and last as long as the class stays
	// loaded.
	static int count = 0, countt = 0;
	Context context;
	static String[] categoryArray;
	HashMap<String, Integer> map = new HashMap<String, Integer>();

	String enb = "";

	public PreferencesMethod(Context context) {
		Log.d("------------------------->",
				"in ArticleDetail's Oncreatepreferance method");
		this.context = context;
	}

	protected void setPreferences(String name) {

		SharedPreferences myPrefs = context.getSharedPreferences("userFavorites", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();

		if (selectAllPreferences() == null) {
			prefsEditor.putString("1", name);
			prefsEditor.commit();
		} else {
			Map<String, ?> maps = selectAllPreferences();
			// The key is the map size plus one: keys run "1" to size, as in BaseActivity.
			prefsEditor.putString("" + String.valueOf(maps.size() + 1)
					+ "", name);
			prefsEditor.commit();
			++countt;

			if (count > 0) {
				String.valueOf(countt - (--count));
			} else {
				String.valueOf(countt - count);
			}
		}
		selectAllPreferences();
	}

	protected void deletePreferences(String key) {

		SharedPreferences myPrefs = context.getSharedPreferences("userFavorites", Context.MODE_PRIVATE);
		Map<String, ?> maps = selectAllPreferences();
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		// On a match at key i, key i is removed and committed, then each later value moves down
		// one key and the last key is removed. Example: keys 1, 2, 3 holding A, B, C; deleting B
		// gives i = 2, key 2 gets C, key 3 is removed, leaving 1:A and 2:C.
		for (int i = 0; i <= maps.size(); i++) {
			Object obj = maps.get(String.valueOf(i));
			if (obj != null && obj.equals(key)) {
				++count;
				prefsEditor.remove(String.valueOf(i));
				prefsEditor.remove(key);
				prefsEditor.commit();

				// shift the following entries down by one position and drop the last key
				SharedPreferences myPrefs1 = context.getSharedPreferences("userFavorites", Context.MODE_PRIVATE);
				for (int x = i; x < maps.size(); x++) {
					// Keys are copied in ascending order, so key x+1 is read before it is
					// overwritten; an absent key is read as enb, the empty string.
					prefsEditor.putString(String.valueOf(x), myPrefs1.getString( String.valueOf(x + 1), enb));
					prefsEditor.commit();
				}
				prefsEditor.remove(String.valueOf(maps.size()));
				prefsEditor.commit();
			}

		}
		selectAllPreferences();
	}

	protected Map<String, ?> selectAllPreferences() {
		SharedPreferences myPrefs = context.getSharedPreferences("userFavorites",Context.MODE_PRIVATE);
		Map<String, ?> preferences = myPrefs.getAll();
		return preferences;

	}

	protected String[] convertPreferencesToArray() {

		Map<String, ?> maps = selectAllPreferences();

		String[] arr = new String[maps.size()];
		for (int i = 0; i < maps.size(); i++) {
			// Slot i holds key "i+1"; a missing key leaves its slot null.
			Object obj = (String) maps.get(String.valueOf(i + 1));
			if (obj != null) {
				arr[i] = (String) obj;

			}

		}

		return arr;
	}

	// for checking category name is present is in preferences
	protected Boolean isCategoryExitsInPreferences(String value) {

		Map<String, ?> maps = selectAllPreferences();
		return maps.containsValue(value);

	}

	protected HashMap<String, Integer> getList() {
		return map;
	}

	// look up the drawable for a key, falling back to the app icon
	protected Integer getResourceId(String key) {
		// Returns the mapped drawable id, or R.drawable.icon when the key has no entry.
		return getList().get(key) != null ? getList().get(key) : R.drawable.icon;
	}

}
