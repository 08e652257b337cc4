/*
 * Reads and writes string values in private SharedPreferences files chosen per call.
 */
package com.prefs;

import android.content.Context;

public class PrefsStore
{
	Context context;

	public PrefsStore(Context context)
	{
		this.context = context;
	}

	public void save(String key, String value, String file)
	{
		// commit() writes synchronously before returning.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public String get(String key, String file)
	{
		// A missing key yields an empty string rather than null.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}
}
