/*
 * Downloads and parses an XML document off the calling thread. doInBackground opens the first URL,
 * parses the response with a default DocumentBuilder and returns the DOM, or null when any step
 * fails.
 */
package com.garsalio.communication_tablet.helpers;

import android.os.AsyncTask;

import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class DownloadDocumentTask extends AsyncTask<URL, Document, Document> {

    @Override
    protected Document doInBackground(URL... urls) {
        Document doc = null;

        DocumentBuilder objDocumentBuilder;
        try {
            // Only urls[0] is read. An empty array throws here, and the catch turns that into a
            // null result too.
            URLConnection connection = urls[0].openConnection();
            objDocumentBuilder = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder();

            doc = objDocumentBuilder.parse(connection
                    .getInputStream());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return doc;
    }

}
