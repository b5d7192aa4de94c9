/*
 * Stores recordings as Gson JSON strings in one private SharedPreferences file. Each AudioInfo is
 * kept under its own file name, and a JSON list of those names is kept under RECORD_KEYS.
 * saveRecord and deleteRecord rewrite the index and the entry through one editor, so both change
 * together. The lookup methods read only the index.
 */
package com.galsavan.pianopro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;

public class AppPrefrence {
    private final SharedPreferences mPrefs;
    private static final String TOTAL_RECORDS= "totalRecords";
    private static final String NEW_USER = "new_user";
    private static final String RECORD_KEYS= "recordKeys";
    private static AppPrefrence appPrefrence=null;


    public static AppPrefrence getInstance(Context context){
        return appPrefrence == null ? new AppPrefrence(context) : appPrefrence;

    }

    private AppPrefrence(Context context){
        mPrefs = context.getSharedPreferences("com.galsavan.pianopro", Context.MODE_PRIVATE);
    }

    public AudioInfo getSavedRecord(String fileName){
        Gson gson = new Gson();
        String saveRecord = mPrefs.getString(fileName, "");
        // A missing key yields "", which Gson turns into null, so callers get null for an unknown
        // name.
        return gson.fromJson(saveRecord, AudioInfo.class);

    }

    public void saveRecord(AudioInfo audioInfo) {
        Gson gson = new Gson();
        String fileName = audioInfo.getFileName();
        // A name already in the index is added again, so it appears twice while its stored entry
        // is overwritten.
        ArrayList<String> allRecords = getRecordFileNames();
        allRecords.add(fileName);
        final SharedPreferences.Editor editor = mPrefs.edit();
        String saveRecordKeys = gson.toJson(allRecords);
        editor.putString(RECORD_KEYS, saveRecordKeys);

        String saveRecord= gson.toJson(audioInfo);
        editor.putString(fileName, saveRecord);
        editor.apply();

    }

    public void deleteRecord (String recordName) {
        Gson gson = new Gson();
        ArrayList<String> allRecords = getRecordFileNames();
        // ArrayList.remove(Object) drops only the first matching name.
        allRecords.remove(recordName);
        final SharedPreferences.Editor editor = mPrefs.edit();
        String saveRecordKeys = gson.toJson(allRecords);
        editor.putString(RECORD_KEYS, saveRecordKeys);
        editor.remove(recordName);
        editor.apply();
    }

    public ArrayList<String> getRecordFileNames() {
        Gson gson = new Gson();
        String result = mPrefs.getString(RECORD_KEYS, "");
        // Without a type token Gson builds the list from JSON strings, so each element is a
        // String.
        ArrayList<String> allRecords = gson.fromJson(result, ArrayList.class);
        // Gson returns null for the "" default, so an empty index gives a new empty list.
        if (allRecords == null)
        {
            return new ArrayList<>();
        }
        return allRecords;
    }

    public boolean isPlayFileNameExits(String fileName){
        boolean isFound = false;
        ArrayList<String> allRecords = getRecordFileNames();
        for(String recordFile :allRecords){
            if(recordFile.equals(fileName)){
                isFound = true;
                break;
            }
        }
        return isFound;
    }

    /**
     * The first call finds the default true, stores false and returns true. Every later call reads
     * and returns the stored false.
     */
    public boolean isNewUser(){
        boolean isNew = true ;
        if (mPrefs.getBoolean(NEW_USER, true)) {
            final SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean(NEW_USER, false);
            editor.apply();
        } else {
            isNew = mPrefs.getBoolean(NEW_USER, true);
        }

        return isNew;
    }
}
