package com.pribevel.buildit.plugins;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribevel.buildit.Config;
import com.pribevel.buildit.ConfigMgr;
import com.pribevel.buildit.utils.AUL_Log;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

/**
 * Shows a fixed legal notice page. The page is downloaded once into the app's files directory.
 */
public class BI_LegalNoticeView extends BI_LoadServerContentFile {
    private static final String SCREEN_TYPE = "BILglNot";
    public static final String URL_LEGAL_NOTICE_ANDROID = "http://legal.example/Android-Legal.html";

    public static void getContentFiles(Config onion, ConfigMgr configMgr) {
        // Fetch the legal notice page
        BI_LegalNoticeView.downloadExternalURL(URL_LEGAL_NOTICE_ANDROID, configMgr);
    }

    /**
     * Download an external URL and save it to local files
     */

    public static void downloadExternalURL(String url, ConfigMgr cm) {
        // The local file name comes from formatExternalUrl. If that file already exists, nothing
        // is downloaded, so a saved copy is not refreshed here.
        File f = new File(cm.getFilesDir() + "/" + BI_LegalNoticeView.formatExternalUrl(url));
        if (!f.exists()) {
            AsyncHttpClient client = new AsyncHttpClient();
            // The request is asynchronous, so the file exists only after onSuccess has written it.
            client.get(url, new ExternalFileHttpResponseHandler(cm.getApplicationContext(), url));
        }
    }

    // Turns a download URL into a local file name
    public static String formatExternalUrl(String url) {
        // replaceAll treats its first argument as a regex, but "/" and ":" match literally. For
        // example, "a:b/c" becomes "a_b_c". Other characters are left as they are.
        url = url.replaceAll("/", "_");
        url = url.replaceAll(":", "_");
        return url;
    }

    public static String getScreenType(){
        return SCREEN_TYPE;
    }

    @Override
    public View createView(final FragmentActivity activity){
        //get the url for the external page
        fURL = URL_LEGAL_NOTICE_ANDROID;
        return super.createView(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = createView(this.getActivity());
        super.setupFrameUi();
        return v;
    }


    // A simple Handler for downloading external files for internal use
    static class ExternalFileHttpResponseHandler extends BinaryHttpResponseHandler {
        String url;
        Context context;


        public ExternalFileHttpResponseHandler(Context c, String url) {
            super(new String[]{".*"});
            this.url = url;
            this.context = c;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
            // If you open a file with MODE_PRIVATE the file cannot be read by other Apps!
            FileOutputStream fos = null;
            try {
                // Uses the same derived name that downloadExternalURL checks for. MODE_PRIVATE
                // replaces any existing file of that name.
                fos = context.openFileOutput(BI_LegalNoticeView.formatExternalUrl(url), Context.MODE_PRIVATE);
            } catch (FileNotFoundException e) {
                AUL_Log.e("ExternalFileHttpResponseHandler", "Could not open file", e);
            }
            // If the file could not be opened, the data is dropped. If the write fails, the stream
            // is still closed and the partial file is deleted, so the page is downloaded again.
            if (fos != null) {
                try {
                    fos.write(binaryData);
                } catch (IOException e) {
                    AUL_Log.e("ExternalFileHttpResponseHandler", "Could not write file", e);
                    context.deleteFile(BI_LegalNoticeView.formatExternalUrl(url));
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    AUL_Log.e("ExternalFileHttpResponseHandler", "Could not close file streamer", e);
                }
            }
            AUL_Log.d("udm", "File saved successfully: " + BI_LegalNoticeView.formatExternalUrl(url));


        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
            // The failure is only logged. Since no file was written, the next downloadExternalURL
            // call requests the page again.
            AUL_Log.e("ExternalFileHttpResponseHandler", "Download of external document " + url + "failed");
        }
    }
}
