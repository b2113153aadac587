/*
 * Holds a popup's title, abstract, link and visibility, and loads them from an XML feed.
 * getPopupDetails fetches the feed synchronously with an HTTP GET, parses it with parseXML and
 * reads the first app-corporate element through GetNodeValue. It fills a new instance and leaves
 * the one it is called on untouched. The popup is visible only when the feed's flag says yes.
 */
package com.garsalio.communication_tablet.models;

import android.os.StrictMode;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CustomPopupObj {
    private String _title;
    private String _abstract;
    private String _link;


    /**
     * Unboxed by is_visible. The constructor sets it to false, so a fresh object reads as hidden.
     */
    private Boolean _visible;

    public boolean is_visible() {
        return _visible;
    }

    public void set_visible(Boolean _visible) {
        this._visible = _visible;
    }

    public String get_title() {
        return _title;
    }

    public void set_title(String _title) {
        this._title = _title;
    }

    public String get_abstract() {
        return _abstract;
    }

    public void set_abstract(String _abstract) {
        this._abstract = _abstract;
    }

    public String get_link() {
        return _link;
    }

    public void set_link(String _link) {
        this._link = _link;
    }

    public CustomPopupObj () {
        this.set_visible(false);
    }

    public CustomPopupObj getPopupDetails(String url_popup) throws Exception {
        CustomPopupObj objPopup = new CustomPopupObj();
        // Permitting everything in this thread's StrictMode policy lets the blocking network call
        // below run on whatever thread calls this method. The policy stays in force for that
        // thread afterwards.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        URL url = new URL(url_popup);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        Log.d("SERVIZI", "URL to Popup " + url_popup);
        // Only the first app-corporate element is used. If there is none, item(0) returns null and
        // the type check throws to the caller.
        NodeList itemNodes = parseXML(conn.getInputStream()).getElementsByTagName("app-corporate");
        Node fstNode = itemNodes.item(0);
        if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
            Element fstElmnt = (Element) fstNode;
            objPopup.set_title(GetNodeValue(fstElmnt, "title"));
            objPopup.set_abstract(GetNodeValue(fstElmnt, "abstract"));
            objPopup.set_link(GetNodeValue(fstElmnt, "link"));
            // The comparison ignores case, so "yes" or "Yes" becomes "YES" and shows the popup. An
            // empty or missing flag arrives as "" and hides it.
            if ("YES".equals(GetNodeValue(fstElmnt, "flag").toUpperCase()))
                objPopup.set_visible(true);
            else
                objPopup.set_visible(false);
        }

        return objPopup;

    }

    private Document parseXML(InputStream stream) throws Exception  {
        try {
            DocumentBuilderFactory objDocumentBuilderFactory = null;
            DocumentBuilder objDocumentBuilder = null;
            Document doc = null;

            objDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
            objDocumentBuilder = objDocumentBuilderFactory.newDocumentBuilder();

            doc = objDocumentBuilder.parse(stream);

            return doc;
        } catch (Exception ex) {
            throw ex;
        }

    }

    /**
     * Returns the text of the first descendant named chiave at any depth, or "" when that element
     * is absent or has no children. If its first child is not a text node, the value is null; that
     * is logged as an error and returned.
     */
    private String GetNodeValue(Element node, String chiave ) {

        NodeList nlContent = node.getElementsByTagName(chiave);

        Element elContent = (Element) nlContent
                .item(0);
        // elemento assente o vuoto: testo vuoto
        if (elContent == null || !elContent.hasChildNodes())
            return "";

        NodeList nlContentx = elContent.getChildNodes();
        String ret = nlContentx.item(0).getNodeValue();
        if ( ret != null) {
            Log.d("TESTING","Trovato " + ret);
        } else {
            Log.e("TESTING","Errore");
        }

        return ret;
    }
}
