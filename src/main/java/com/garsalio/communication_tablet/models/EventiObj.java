/*
 * Models an event with title, description, date, category, URL and attachments, and loads events
 * from an events XML feed. Both loaders open the feed synchronously, parse it with DOM and turn
 * each item element into an EventiObj through GetNodeValue. An item that throws while being read
 * is printed and skipped. GetSingle keeps only the last item read, while getEventi keeps every
 * item and also collects its att children as Attachments. Categories are sent as repeated category
 * parameters, together with the locale from MainActivity.LOCALE.
 */
package com.garsalio.communication_tablet.models;

import android.util.Log;

import com.garsalio.communication_tablet.MainActivity;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EventiObj {

    private String _title;
    private String _description;
    private Date _date;
    private String _category;
    private String _url;
    private String _location;

    /**
     * Only getEventi sets this field; events built by GetSingle leave it null.
     */
    private List<Attachments> _attachments;

    public List<Attachments> get_attachments() {
        return _attachments;
    }

    public void set_attachments(List<Attachments> _attachments) {
        this._attachments = _attachments;
    }

    public Date get_date() {
        return _date;
    }

    /**
     * Treats the value as seconds and multiplies by 1000 to get the milliseconds Date expects, so
     * 90 becomes 90000 ms after the epoch. A null argument throws on unboxing.
     */
    public void set_date(Long date) {
        this._date = new Date(date*1000L);
    }

    public String get_title() {
        return _title;
    }

    public void set_title(String _title) {
        this._title = _title;
    }

    public String get_category() {
        return _category;
    }

    public void set_category(String _category) {
        this._category = _category;
    }

    public String get_description() {
        return _description;
    }

    public void set_description(String _description) {
        this._description = _description;
    }

    public String get_url() {
        return _url;
    }

    public void set_url(String _url) {
        this._url = _url;
    }

    public String get_location() {
        return _location;
    }

    public void set_location(String _location) {
        this._location = _location;
    }

    public EventiObj () {

    }

    /**
     * Returns at most one element: the last item that parsed without error, or an empty list when
     * none did. Network and parse failures propagate to the caller.
     */
    public List<EventiObj> GetSingle() throws Exception {

        List<EventiObj> arrayList = new ArrayList<EventiObj>();

        URL url = new URL("http://www.portal.example/portal/app/EventsServlet?locale=" + MainActivity.LOCALE + "&category=finanziari");

        URLConnection connection = null;
        connection = url.openConnection();

        DocumentBuilderFactory objDocumentBuilderFactory = null;
        DocumentBuilder objDocumentBuilder = null;
        Document doc = null;

        objDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
        objDocumentBuilder = objDocumentBuilderFactory.newDocumentBuilder();

        doc = objDocumentBuilder.parse(connection
                .getInputStream());

        NodeList itemNodes = doc.getElementsByTagName("item");
        EventiObj ev1;
        // l'ultimo evento letto per intero
        EventiObj evento = null;
        // Each successful item overwrites evento. An item that fails therefore leaves the previous
        // one as the result.
        for (int i = 0; i < itemNodes.getLength(); i++) {
            Node fstNode = itemNodes.item(i);

            if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
                try {
                    Element fstElmnt = (Element) fstNode;
                    ev1 = new EventiObj();
                    ev1.set_title(GetNodeValue(fstElmnt, "title"));
                    // A missing, empty or non-numeric date makes parseLong throw, so the item is
                    // skipped.
                    ev1.set_date(Long.parseLong(GetNodeValue(fstElmnt, "date")));
                    ev1.set_category(GetNodeValue(fstElmnt, "category"));
                    ev1.set_description(GetNodeValue(fstElmnt, "description"));
                    ev1.set_url(GetNodeValue(fstElmnt, "url"));
                    evento = ev1;
                } catch (Exception ex) {
                    System.out.print("Errore : " + ex.getMessage());
                }
            }
        }
        if (evento != null)
            arrayList.add(evento);
        return arrayList;
    }

    public List<EventiObj> getEventi(String _type) throws Exception {
        List<EventiObj> arrayList = new ArrayList<EventiObj>();
        String qry;
        // An exact match on "finanziario" selects two categories; any other value selects the
        // other four. A null _type throws here.
        if (_type.equals("finanziario"))
            qry = "&category=finanziari&category=presentazioni";
        else
            qry = "&category=incontri&category=presentazioni&category=istituzionali&category=formazione-lavoro";
        URL url = new URL("http://www.portal.example/portal/app/EventsServlet?locale=" + MainActivity.LOCALE + qry);

        URLConnection connection = null;

        Log.d("TESTING","Prima download");
        connection = url.openConnection();

        DocumentBuilderFactory objDocumentBuilderFactory = null;
        DocumentBuilder objDocumentBuilder = null;
        Document doc = null;

        objDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
        objDocumentBuilder = objDocumentBuilderFactory.newDocumentBuilder();

        doc = objDocumentBuilder.parse(connection
                .getInputStream());
        Log.d("TESTING","Dopo download");
        NodeList itemNodes = doc.getElementsByTagName("item");

        for (int i = 0; i < itemNodes.getLength(); i++) {
            Node fstNode = itemNodes.item(i);

            if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
                EventiObj ev = new EventiObj();
                try {
                    Element fstElmnt = (Element) fstNode;
                    ev.set_title(GetNodeValue(fstElmnt, "title"));
                    ev.set_date(Long.parseLong(GetNodeValue(fstElmnt, "date")));
                    ev.set_category(GetNodeValue(fstElmnt, "category"));
                    ev.set_description(GetNodeValue(fstElmnt, "description"));
                    ev.set_url(GetNodeValue(fstElmnt, "url"));
                    // Attachments are gathered per event. getElementsByTagName finds att elements
                    // at any depth inside the item.
                    List<Attachments> attaL = new ArrayList<Attachments>();
                    NodeList attaNodes = fstElmnt.getElementsByTagName("att");
                    for (int j = 0; j < attaNodes.getLength(); j++) {
                        Node fstNodeX = attaNodes.item(j);
                        if (fstNodeX.getNodeType() == Node.ELEMENT_NODE) {
                            Attachments atta = new Attachments();
                            // An attachment missing link, title or type throws in GetNodeValue. It
                            // is dropped without affecting its event.
                            try {
                                Element fstElmntX = (Element) fstNodeX;
                                atta.setLink(GetNodeValue(fstElmntX, "link"));
                                atta.setTitle(GetNodeValue(fstElmntX, "title"));
                                atta.setType(GetNodeValue(fstElmntX, "type"));
                                attaL.add(atta);
                            } catch (Exception ignored) {

                            }
                        }
                    }
                    // Attachments are set, and the event is added, only after all its fields have
                    // parsed. A failing event is therefore never added half-filled.
                    ev.set_attachments(attaL);
                    arrayList.add(ev);
                } catch (Exception ex) {
                    System.out.print("Errore : " + ex.getMessage());
                }
            }
        }
        return arrayList;
    }

    /**
     * Reads the first descendant named chiave in document order. A same-named element that comes
     * earlier, such as an att title placed before the item's own title, would be read instead.
     * Throws NullPointerException when the tag is absent. Returns "" when the element has no
     * children, otherwise the first child's node value.
     */
    private String GetNodeValue(Element node, String chiave ) {
        String ret = "";

        Node nlContent = node.getElementsByTagName(chiave).item(0);

        NodeList nlContentx = nlContent.getChildNodes();
        if ( nlContentx.getLength() >0 )
            ret = nlContentx.item(0).getNodeValue();

        return ret;
    }

    /**
     * A non-static inner class, so each instance needs an enclosing EventiObj; inside getEventi
     * that is the instance running the method.
     */
    public class Attachments
    {
        private String title;
        private String type;
        private String link;

        public String getTitle ()
        {
            return title;
        }

        public void setTitle (String title)
        {
            this.title = title;
        }

        public String getType ()
        {
            return type;
        }

        public void setType (String type)
        {
            this.type = type;
        }

        public String getLink ()
        {
            return link;
        }

        public void setLink (String link)
        {
            this.link = link;
        }

    }
}
