package com.pribevel.buildit;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

public class MainThreadFragment extends Fragment 
{
	/**
	 * When the async task is attached to this fragment, we need it to not
	 * get destroyed and recreated.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// A retained fragment is not recreated on configuration changes. onCreate runs once per
		// instance, so Startup starts only once.
		setRetainInstance(true);
		Toast.makeText(getActivity().getApplicationContext(), "Initializing and checking for updates", Toast.LENGTH_SHORT).show();
		new Startup().execute();
	}

	/**
	 * This is called each time we need to update the message text.
	 * Only the message is shown, as a short toast.
	 * 
	 * @param title
	 * @param message
	 */
	public void updateMessage(String title, String message) 
	{
		// The title is ignored and only the message is shown.
		Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
	
	
	/*
	 * Runs the app configuration setup off the UI thread.
	 */
	public class Startup extends AsyncTask<Void, String, Boolean> 
	{
		@Override
		protected Boolean doInBackground(Void... Params) 
		{
			boolean setupSuccessful = true;
			AppInit initiliser = new AppInit(getActivity());
			initiliser.setupConfig();
			return (setupSuccessful);
		}
		/**
		 * We can call this method from doInBackground() by calling
		 * publishProgress().
		 * 
		 * publishProgress() takes in a String array with variable size. We
		 * are using a fixed size of 2 Strings.
		 */
		@Override
		protected void onProgressUpdate(String... progress) 
		{
			super.onProgressUpdate(progress);
			// Callers must publish at least two strings, title then message.
			updateMessage(progress[0], progress[1]);
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
		}
	}
}
