/*
 * Wraps an org.json JSONArray so callers can read entries by index without handling JSONException:
 * a failed lookup is logged and gives null for an object or 0 for an int. The copy constructor
 * shares the same underlying array, while clone builds an independent copy by reparsing the
 * array's text.
 */
package com.pribevel.buildit;

import com.pribevel.buildit.utils.AUL_Log;

import org.json.JSONArray;
import org.json.JSONException;

public class ConfigArray 
{
	private JSONArray jsonArr;
	
	public ConfigArray(JSONArray jsonArr)
	{
		this.jsonArr = jsonArr;
	}
	public ConfigArray(ConfigArray configArr)
	{
		jsonArr = configArr.jsonArr;
	}
	public ConfigArray(String jsonArrayString) throws Exception
	{
	    try 
		{
			jsonArr = new JSONArray(jsonArrayString);
		} 
		catch (JSONException e) 
		{
			throw new Exception("Invalid JSON String");
		}
	}
	
	public Config getConfigAtIndex(final int index)
	{
		// Stays null when the index is out of range or the entry is not a JSON object, so callers
		// must check the result.
		Config onion = null;
		try 
		{
			onion = new Config(jsonArr.getJSONObject(index));
		} 
		catch (JSONException e) 
		{
			AUL_Log.d("getConfigAtIndex", "Error", e);
		}
		
		return onion;
	}
	
	public int getInt(final int i)
	{
		int returnInt = 0;
		try 
		{
			returnInt = jsonArr.getInt(i);
		} 
		catch (JSONException jex) 
		{
			AUL_Log.d("get Int", "Error",jex );
		}
		return returnInt;
	}
	
	public int length()
	{
		return jsonArr.length();
	}
	
	protected ConfigArray clone() throws CloneNotSupportedException {
		ConfigArray tempArray = null;
		try 
		{
			tempArray = new ConfigArray(new JSONArray( jsonArr.toString()));
		} 
		catch (JSONException jex) 
		{
			jex.printStackTrace();
		}
		return tempArray;
	}
	public String toString() 
	{
		return jsonArr.toString();
	}
}
