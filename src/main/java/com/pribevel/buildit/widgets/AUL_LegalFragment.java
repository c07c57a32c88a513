/*
 * Dialog fragment whose only view is a WebView showing the legal notice, preferring a copy in the
 * app's files directory over the remote URL.
 */
package com.pribevel.buildit.widgets;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pribevel.buildit.plugins.BI_LegalNoticeView;

import java.io.File;

/**
 * Dialog with the legal notice: the local copy BI_LegalNoticeView keeps, else the page itself.
 */
public class AUL_LegalFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String url = BI_LegalNoticeView.URL_LEGAL_NOTICE_ANDROID;
        // The local name comes from BI_LegalNoticeView.formatExternalUrl applied to the URL, under
        // getFilesDir; the navigation test writes a file at exactly that name to switch this
        // branch.
        File localCopy = new File(getActivity().getFilesDir() + "/" + BI_LegalNoticeView.formatExternalUrl(url));
        WebView webView = new WebView(getActivity());
        if (localCopy.exists())
            webView.loadUrl("file://" + localCopy.getAbsolutePath());
        else
            webView.loadUrl(url);
        return webView;
    }
}
