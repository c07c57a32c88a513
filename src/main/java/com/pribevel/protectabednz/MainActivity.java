package com.pribevel.protectabednz;

import android.os.Bundle;

import com.pribevel.buildit.ActivityMain;

public class MainActivity extends ActivityMain {
	

	
	//override default main Activity methods as necessary

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		//the secret key is a setting: secret_key in res/values/strings.xml
		super.setSecretKey(getString(R.string.secret_key));
		//put the application id here.
		APP_ID = "";
		super.setForceDebugMode(getResources().getBoolean(R.bool.DEBUG_MODE));
		// Called last so the key, APP_ID and debug flag are already set when the base onCreate
		// runs.
		super.onCreate(savedInstanceState);
	}

}
