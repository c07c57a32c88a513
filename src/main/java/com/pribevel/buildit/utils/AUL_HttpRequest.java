/*
 * Sends one text message as a "message" form field in an HTTP POST on a background thread, then
 * hands a result string to the listener on the UI thread. doInBackground first checks for a Wi-Fi
 * or mobile connection and returns the no-connection text without contacting the server if neither
 * is up. Otherwise it returns the response body on status 200 and the failure text in every other
 * case.
 */
package com.pribevel.buildit.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AUL_HttpRequest extends AsyncTask<String, String, String> {
	/**
	 * Returned in place of a response body, so the listener gets these texts as its result.
	 */
	private static final String  HTTP_REQUEST_NO_CONNECTION = "No network connection detected."; 
	private static final String  HTTP_REQUEST_FAILURE = "An issue has occurred while attempting to complete this task. Please try again.";
	onRequestCompleteListener requestCompletedListener;
	Context context;
	
	//Interface for callback
    public interface onRequestCompleteListener {
        void callback(String result);
    }
	
	public AUL_HttpRequest(Context context, onRequestCompleteListener callback){
		this.requestCompletedListener = callback;
		this.context = context;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String result  = "";
		
		if (!checkNetworkConnection(context)) { 
			result = HTTP_REQUEST_NO_CONNECTION;
		}
		else{
			HttpClient httpclient = new DefaultHttpClient();
		    // execute must be given the URL first and the message second, since params[1] is read
		    // below.
		    HttpPost httppost = new HttpPost(params[0]);
		    // Preset so that any exception caught below leaves the failure text as the result,
		    // because the catch blocks set nothing.
		    result = HTTP_REQUEST_FAILURE;
		    
		    // post the message as a form field
		    try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("message", params[1]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse  response = httpclient.execute(httppost);
							
				StatusLine statusLine = response.getStatusLine();
		        // Only 200 counts as success; any other status, such as 404, closes the content
		        // and throws, which ends in the IOException catch.
		        if(statusLine.getStatusCode() == HttpStatus.SC_OK){
		            ByteArrayOutputStream out = new ByteArrayOutputStream();
		            response.getEntity().writeTo(out);
		            out.close();
		            // The bytes are decoded with the platform default charset.
		            result = out.toString();
		        } else{
		            //Closes the connection.
		            if (response.getEntity() != null) response.getEntity().getContent().close();
		            throw new IOException(statusLine.getReasonPhrase());
		        }
			} catch (ClientProtocolException e) {
			    
			} catch (IOException e) {
				
			} finally {
				// Each request has its own client, so its connections are closed here.
				httpclient.getConnectionManager().shutdown();
			}
		}
		
		return result;
	}
	
	private static boolean checkNetworkConnection(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// devices without a given radio return null for that network type
		return (wifi != null && wifi.isConnectedOrConnecting ()) || (mobile != null && mobile.isConnectedOrConnecting ());
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Runs on the UI thread and calls the listener unconditionally, so it must not be null.
		requestCompletedListener.callback(result);
	}
}
