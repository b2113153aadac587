/*
 * Models a main news item and loads the list from the main news feed. getMainNews runs
 * DownloadDocumentTask and waits for its result, so the caller blocks until the document arrives.
 * It then maps each item element to a MainNewsObj through GetNodeValue. A bad item is printed and
 * skipped, and a failure before the loop is printed and yields an empty list.
 */
package com.garsalio.communication_tablet.models;

import android.os.AsyncTask;

import com.garsalio.communication_tablet.MainActivity;
import com.garsalio.communication_tablet.helpers.DownloadDocumentTask;

import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MainNewsObj {
    private String _content_key;
    private String _image;
    private String _image_ipad;
    private String _type;
    private String _url_web;
    private String _title;
    private String _abstract;
    private String _text;
    /**
     * Built directly from a millisecond value; see set_date.
     */
    private Timestamp _date;

    public String get_content_key() {
        return _content_key;
    }

    public void set_content_key(String _content_key) {
        this._content_key = _content_key;
    }

    public String get_image() {
        return _image;
    }

    public void set_image(String _image) {
        this._image = _image;
    }

    public String get_image_ipad() {
        return _image_ipad;
    }

    public void set_image_ipad(String _image_ipad) {
        this._image_ipad = _image_ipad;
    }

    public String get_type() {
        return _type;
    }

    public void set_type(String _type) {
        this._type = _type;
    }

    public String get_url_web() {
        return _url_web;
    }

    public void set_url_web(String _url_web) {
        this._url_web = _url_web;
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

    public String get_text() {
        return _text;
    }

    public void set_text(String _text) {
        this._text = _text;
    }

    public Timestamp get_date() {
        return _date;
    }

    /**
     * The value is taken as milliseconds since the epoch, so 1500 gives 1.5 s after it. A null
     * argument throws on unboxing.
     */
    public void set_date(Long _date) {
        this._date = new Timestamp(_date);
    }

    public MainNewsObj() {

    }

    public List<MainNewsObj> getMainNews()
    {
        List<MainNewsObj> arrayList = new ArrayList<MainNewsObj>();

        URL url = null;
        try {
            url = new URL("http://www.portal.example/portal/app/MainNewsServlet?locale=" + MainActivity.LOCALE);

            // Execute the download on a different Thread
            AsyncTask<URL, Document, Document> task=new DownloadDocumentTask().execute(url);

            // Block caller until download complete
            Document doc = task.get();

            NodeList itemNodes = doc.getElementsByTagName("item");

            for (int i = 0; i < itemNodes.getLength(); i++) {
                Node fstNode = itemNodes.item(i);

                if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
                    MainNewsObj mn = new MainNewsObj();
                    try {
                        Element fstElmnt = (Element) fstNode;
                        mn.set_title(GetNodeValue(fstElmnt, "title"));
                        // date-main-news is required. An absent tag or an empty value makes the
                        // item throw, and it is skipped.
                        mn.set_date(Long.parseLong(GetNodeValue(fstElmnt, "date-main-news")));
                        mn.set_content_key(GetNodeValue(fstElmnt, "content-key"));
                        mn.set_image(GetNodeValue(fstElmnt, "image"));
                        mn.set_image_ipad(GetNodeValue(fstElmnt, "image-ipad"));
                        mn.set_type(GetNodeValue(fstElmnt, "type"));
                        mn.set_url_web(GetNodeValue(fstElmnt, "url-web"));
                        mn.set_abstract(GetNodeValue(fstElmnt, "abstract"));
                        mn.set_text(GetNodeValue(fstElmnt, "text"));
                        arrayList.add(mn);
                    } catch (Exception ex) {
                        System.out.print("Errore : " + ex.getMessage());
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return arrayList;
    }

    /**
     * An absent tag makes elContent null, and getChildNodes throws outside the try, which skips
     * the whole item. An empty element makes item(0) null, and the method returns "".
     */
    private String GetNodeValue(Element node, String chiave )  throws Exception {

        NodeList nlContent = node.getElementsByTagName(chiave);

        Element elContent = (Element) nlContent
                .item(0);
        NodeList ndNode = elContent.getChildNodes();
        String ret = "";
        try {
            ret = ndNode.item(0).getNodeValue();
        }
        catch(Exception ignored)
        {
        }

        return ret;
    }

}
