package com.pelsaria.aagapp.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelsaria.leaders.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Base activity that keeps favourite names in the "userFavorites" preferences under numeric string
 * keys.
 */
@SuppressLint("WorldWriteableFiles")
public class BaseActivity extends SuperActivity  {

	protected String[] categoryArray;
	HashMap<String, Integer> map = new HashMap<String, Integer>();
	
	// handle add the key values for sharePreference for add to settings
	// and delete the item from settings dialog
	
	@SuppressLint("WorldWriteableFiles")
	protected void setPreferences(String name) {
		
		// Favourites and selectAllPreferences read and write the same "userFavorites" file; a
		// different name here would split the list.
		SharedPreferences myPrefs = getSharedPreferences("userFavorites", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();		
		
		// Read before the edit: the current size decides the next key.
		Map<String, ?> maps = selectAllPreferences();
		if(maps.isEmpty()){
			prefsEditor.putString("1", name);			
		}else{	
				// New entries get key size+1, so a first entry is "1" and the third becomes "3";
				// deletePreferences keeps the keys "1" to size without gaps.
				prefsEditor.putString(""+(String.valueOf((maps.size())+1)), name);
				

		}	
		// commit() writes synchronously, so the read below already sees the new entry.
		prefsEditor.commit();	
		Map<String, ?> maps2 = selectAllPreferences();
		Log.d("RAK-Pref-map size >>", ""+maps2.size());
	}

	/**
	 * key is a stored name, not a preference key. The matching entry goes and later entries move
	 * down one key. Example: "1"=A, "2"=B, "3"=C; deleting B gives "1"=A, "2"=C, and "3" is
	 * removed.
	 */
	protected void deletePreferences(String key){
		SharedPreferences myPrefs = getSharedPreferences("userFavorites", Context.MODE_PRIVATE);
		Map<String, ?> maps = selectAllPreferences();
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		
				
		// Keys are tried from "1" to size; the later entries move down one key.
		for(int i=1;i<=maps.size();i++){
			Object obj = maps.get(String.valueOf(i));
			Log.d("RAK-Pref-map delkey >>", key+":"+String.valueOf(i));
			if(obj != null && obj.equals(key)){
				Log.d("RAK-Pref-map deleting >>", key+":"+String.valueOf(i));
				for(int x=i;x<maps.size();x++){
					prefsEditor.putString(String.valueOf(x), (String) maps.get(String.valueOf(x+1)));
				}
				// The last key's value has already moved down, so that key is dropped.
				prefsEditor.remove(String.valueOf(maps.size()));
				prefsEditor.commit();
			}			
				}
			
				Map<String, ?> maps2 = selectAllPreferences();
				Log.d("RAK-Pref-map size >>", ""+maps2.size());
			}
	
    @SuppressLint("WorldReadableFiles")
	protected Map<String, ?> selectAllPreferences(){
    	SharedPreferences myPrefs = getSharedPreferences("userFavorites", Context.MODE_PRIVATE);
		Map<String, ?> preferences = myPrefs.getAll();
		return preferences;
	}
    
    protected String[] convertPreferencesToArray(){
    	Map<String, ?> maps = selectAllPreferences();
    	// Slot i holds key "i+1"; a missing key leaves its slot null.
    	String[] arr = new String[maps.size()];
    	Log.d("RAK-size",""+maps.size());
    	for(int i=0;i<maps.size();i++){

    		Log.d("RAK-map-size>>", "Loop:"+i+":"+ String.valueOf(i) );
    		Object obj = (String) maps.get(String.valueOf(i+1));
    		if(obj != null){
    			arr[i] = (String) obj;
    		}
    		
    	}
    	
    	return arr;
    }
    
    /**
     * Compares against the stored names, not the numeric keys.
     */
    protected Boolean isCategoryExitsInPreferences(String value){
		
		Map<String, ?> maps = selectAllPreferences();
		
		return maps.containsValue(value);
		
	}
    
	protected HashMap<String, Integer> getList(){
		return map;
	}
	
	protected Integer getResourceId(String key){
		// Keys with no mapping fall back to the "more" drawable.
		return getList().get(key) != null ? getList().get(key) : R.drawable.more;
	}
	

	@Override
	public void refreshUI() {
	}

	protected void animateOut() {
		overridePendingTransition(R.anim.activity_end_push_up_in,
				R.anim.activity_end_push_up_out);
	}
}
