/*
 * Models a glossary entry and loads entries from the glossary service. GetSingle fills this object
 * with one random term: it searches a random letter, picks a random result, then downloads that
 * term's definition as plain text. getGlossario downloads the full list and parses each result
 * element. It returns terms starting with an ASCII letter, sorted ignoring case, followed by all
 * other terms in feed order. The two-argument constructor builds letter header rows.
 */
package com.garsalio.communication_tablet.models;

import android.util.Log;

import com.garsalio.communication_tablet.MainActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GlossarioObj {
    private String _word;
    private String _description;
    private String _id;
    /**
     * True for header rows made by the two-argument constructor and false for loaded entries. An
     * object that never loaded leaves it null.
     */
    private Boolean _separator;

    public Boolean get_separator() {
        return _separator;
    }

    public void set_separator(Boolean _separator) {
        this._separator = _separator;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_word() {
        return _word;
    }

    public void set_word(String _word) {
        this._word = _word;
    }

    public String get_description() {
        return _description;
    }

    public void set_description(String _description) {
        this._description = _description;
    }

    public GlossarioObj() {
    }

    public GlossarioObj(String letter, Boolean separator) {
        this.set_word(letter);
        this.set_description("");
        this.set_separator(separator);
    }

    public void GetSingle() throws Exception {
        // Random Search with only 1 word retrieved
        String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S","T", "U", "V", "W", "X", "Y", "Z"};
        Random generator = new Random();
        // nextInt(26) gives 0 to 25, so each letter from A to Z is equally likely.
        int rnd = generator.nextInt(LETTERS.length);
        URL url = new URL("http://www.portal.example/portal/GlossaryServlet?t=0&q=" + LETTERS[rnd] + "&locale=" + MainActivity.LOCALE + "&act=search");

        URLConnection connection = null;
        connection = url.openConnection();
        Log.d("TESTING","URL Glossario: " + url.toString());
        try {
            Log.d("GLOSSARIO", "Prima di parsing");
            Document doc = parseXML(connection.getInputStream());
            Log.d("GLOSSARIO", "Dopo parsing");
            NodeList itemNodes = doc.getElementsByTagName("result");
            if ( itemNodes.getLength() > 0 )
            {
                // Reuses rnd to pick one result uniformly; with 5 results it falls in 0 to 4.
                rnd = generator.nextInt(itemNodes.getLength() );
                Log.d("TESTING","Item nodes > 0");
                Node fstNode = itemNodes.item(rnd);
                if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
                    Log.d("TESTING","fstNode is an element");
                    try {
                        Element fstElmnt = (Element) fstNode;
                        this.set_id(GetNodeValue(fstElmnt, "id"));
                        this.set_word(GetNodeValue(fstElmnt, "word"));
                        // The definition is fetched by id, not by word. An empty id from
                        // GetNodeValue still builds a request, with an empty q.
                        url = new URL("http://www.portal.example/portal/GlossaryServlet?t=0&q=" + this.get_id()+ "&locale=" + MainActivity.LOCALE + "&act=define");
                        Log.d("TESTING","ID da recuperare: "+ url.toString());

                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(url.openStream()));

                        String inputLine;
                        String descrizione = null;
                        while ((inputLine = in.readLine()) != null)
                            descrizione = (descrizione == null) ? inputLine : descrizione + "\n" + inputLine;
                        this.set_description(descrizione);
                        in.close();
                        this.set_separator(false);
                        // Returns on success. Every failure is only printed, and any fields set
                        // before the failure stay set.
                        return ;
                    }
                    catch (Exception ex) {
                        System.out.print("Errore : " + ex.getMessage());
                    }

                }
            }

        }

        catch(Exception exe) {
            System.out.print("Errore : " + exe.getMessage());
        }

    }

    /**
     * A failure to download or parse the list is rethrown, unlike in GetSingle. Only a single bad
     * result is skipped.
     */
    public List<GlossarioObj> getGlossario() throws Exception {

        List<GlossarioObj> arrayList = new ArrayList<GlossarioObj>();
        URL url = new URL("http://www.portal.example/portal/app/GlossaryListServlet?t=0&locale=" + MainActivity.LOCALE + "&act=search");

        URLConnection connection = null;
        connection = url.openConnection();

        try {

            Document doc = parseXML(connection.getInputStream());

            NodeList itemNodes = doc.getElementsByTagName("result");
            System.out.println("Numero di nodi result: " + itemNodes.getLength());

            for (int i = 0; i < itemNodes.getLength(); i++) {
                Node fstNode = itemNodes.item(i);
                if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
                    GlossarioObj glo = new GlossarioObj();
                    try {
                        Element fstElmnt = (Element) fstNode;
                        glo.set_id(GetNodeValue(fstElmnt, "id"));
                        // trim throws if GetNodeValue returned null, and that result is then
                        // skipped.
                        glo.set_word(GetNodeValue(fstElmnt, "word").trim());
                        glo.set_description(GetNodeValue(fstElmnt, "description").trim());
                        glo.set_separator(false);
                        arrayList.add(glo);
                    } catch (Exception ex) {
                        System.out.print("Errore : " + ex.getMessage());
                    }
                }
            }


        }
        catch(Exception exe) {
            System.out.print("Errore : " + exe.getMessage());
            // il chiamante mostra l'errore di caricamento
            throw exe;
        }

        ArrayList<GlossarioObj> symbolList = new ArrayList<GlossarioObj>();
        for( int i =0 ; i < arrayList.size() ; i++ ) {
            GlossarioObj obj = arrayList.get(i);

            String stringa = arrayList.get(i).get_word();
            // una parola vuota va con i simboli, in fondo
            if( stringa.length() == 0 || stringa.charAt(0) < 'A' || ( stringa.charAt(0) > 'Z' && stringa.charAt(0) < 'a') || stringa.charAt(0) > 'z'  ) {
                arrayList.remove(i);
                symbolList.add(obj);
                // Steps back after remove so the element shifted into slot i is not skipped.
                i--;
            }
        }

        class CustomComparator implements Comparator<GlossarioObj> {
            @Override
            public int compare(GlossarioObj o1, GlossarioObj o2) {
                return o1.get_word().compareToIgnoreCase(o2.get_word());
            }
        }
        // The order ignores case, so "alpha", "Beta" and "gamma" sort together whatever their
        // capitals. Symbol words were taken out first, so they never mix into the letters.
        Collections.sort(arrayList, new CustomComparator());

        // Symbol words follow the letters, in the order the feed gave them.
        arrayList.addAll( symbolList );

        return arrayList;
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
     * Any failure returns "": a missing tag, an element with no children or a failed cast. A first
     * child that is not text yields null.
     */
    private String GetNodeValue(Element node, String chiave )  throws Exception {
        String ret = "";
        try {
            Element elContent = (Element) node.getElementsByTagName(chiave).item(0);
            NodeList nlContent = elContent.getChildNodes();
            ret = nlContent.item(0).getNodeValue();
        }
        catch(Exception ignored)
        {
        }

        return ret;
    }


}
