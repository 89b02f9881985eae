/*
 * Wraps one private preferences file: the constructor opens it and keeps a single editor for the
 * object's life.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;


    public PrefsStore(Context context){
        this.context = context;
        initPrefs();
    }

    public boolean getBoolean(String key, boolean defVal){
        return prefs.getBoolean(key,defVal);
    }


    public void initPrefs(){

        final String PREFERENCE_NAME = "OCN_SHARED_PREFERENCE";

        prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public String getString(String key, String defVal){
        return prefs.getString(key, defVal);
    }

    public void putBoolean(String key, boolean val){
        editor.putBoolean(key, val);
        // apply writes to memory at once and to disk in the background, so a later get on this
        // store sees the value immediately.
        editor.apply();
    }

    public void putString(String key, String val){
        editor.putString(key, val);
        editor.apply();
    }

}
