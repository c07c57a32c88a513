/*
 * Wraps a JSONObject and reads typed values by key without throwing. A missing or wrongly typed
 * key yields "", 0, false or null and a debug log, and only the String constructor throws.
 * intForKey falls back on booleanForKey, and configForKey and arrayForKey wrap nested values so
 * screen trees can be walked.
 */
package com.pribevel.buildit;

import com.pribevel.buildit.utils.AUL_Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper for Json Objects. Allows rendering modules to dynamically choose sub types
 * and invoke methods in those sub-types
 * 
 */
public class Config {

  private JSONObject onion;

  public Config() {
    onion = new JSONObject();
  }

  public Config(String config) throws Exception {
    try {
      onion = new JSONObject(config);
    }
    catch(JSONException jsonEx) {
      // The JSONException is replaced, so callers see only "Invalid JSON String".
      throw new Exception("Invalid JSON String");
    }
  }

  public Config(Config other) {
    // Shares the other's JSONObject rather than copying it.
    onion = other.onion;
  }

  public Config(JSONObject jsonObject) {
    onion = jsonObject;
  }

  /**
   * Returns "" when "st" is missing or unreadable.
   */
  public String getPluginType() {
    String type = "";
    try {
      type = onion.getString("st");
    }
    catch(JSONException jsonException) {
      AUL_Log.e("Config", "Cannot parse screen type", jsonException);
    }
    return type;
  }

  public boolean booleanForKey(String key) {
    boolean bool = false;
    try {
      bool = onion.getBoolean(key);
    }
    catch(JSONException e) {
      AUL_Log.d("Config", "No boolean value for key " + key);
    }
    return bool;
  }

  public int intForKey(String key) {
    int value = 0;
    try {
      // If getInt fails, a boolean true gives 1, so {"k":true} gives 1 while false or a missing
      // key gives 0.
      value = onion.getInt(key);
    }
    catch(JSONException e) {
      AUL_Log.d(this.getClass().getName(), "No int found. Try to get boolean instead. Key: " + key);
      boolean boolValue = booleanForKey(key);
      if(boolValue) {
        value = 1;
      }
    }
    return value;
  }

  public String stringForKey(String key) {
    String value = "";
    try {
      // The has check returns "" for a missing key without logging.
      if(onion.has(key))
        value = onion.getString(key);
    }
    catch(JSONException e) {
      AUL_Log.d("Config", "Unable to get string for key: " + key);
      value = "";
    }
    return value;
  }

  /**
   * Null when the key is missing or does not hold an array.
   */
  public ConfigArray arrayForKey(String key) {
    ConfigArray array = null;
    try {
      array = new ConfigArray(onion.getJSONArray(key));
    }
    catch(JSONException e) {
      AUL_Log.d("Config", "No array for key " + key);
    }
    return array;
  }

  public String[] stringArrayForKey(String key) {
    String[] array = null;
    try {
      JSONArray jsonArray = onion.getJSONArray(key);
      // The array is created before the loop, so a failing element leaves a partly filled array
      // rather than null.
      array = new String[jsonArray.length()];
      for(int i = 0; i < jsonArray.length(); i++) {
        array[i] = jsonArray.getString(i);
      }
    }
    catch(JSONException e) {
      AUL_Log.d("Config", "No string value for key " + key);
    }
    return array;
  }

  public Config configForKey(String key) {
    Config config = null;
    try {
      // Null when the key is missing or does not hold an object; a missing key is not logged.
      if(onion.has(key)) {
        JSONObject jsonObj = onion.getJSONObject(key);
        config = new Config(jsonObj);
      }
    }
    catch(JSONException e) {
      AUL_Log.d("Config", "No config value for key " + key);
    }
    return config;
  }

  @Override
  public String toString() {
    return onion.toString();
  }
}
