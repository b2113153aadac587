/*
 * Holds one press release and fetches lists of them from a remote XML servlet. Each fetch builds a
 * URL from MainActivity.LOCALE and query parameters, parses the response into a DOM, and maps
 * every "item" element to an object by reading named child elements through GetNodeValue. An item
 * with a missing field or a non-numeric date throws inside its own try block, is printed and
 * skipped, so one bad item does not stop the rest. The no-argument constructor gives an object
 * with all fields null, which the screen uses as padding.
 */
package com.garsalio.communication_tablet;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComunicatiStampaObj {

	public String _content_key;
	public String _locale;
	public Timestamp _newsDate;
	public String _titolo;
	public String _abstract;
	public String _url;
	public String _url_mobie;
	public String _content_body;
	
	public ComunicatiStampaObj(){		
	}
	
	public String get_content_key() {
		return _content_key;
	}

	public void set_content_key(String _content_key) {
		this._content_key = _content_key;
	}

	public String get_locale() {
		return _locale;
	}

	public void set_locale(String _locale) {
		this._locale = _locale;
	}

	public Timestamp get_newsDate() {		
		return _newsDate;
	}

	/**
	 * The feed gives seconds since the epoch, and multiplying by 1000 gives the milliseconds
	 * Timestamp expects: 86400 becomes 86,400,000 ms, one day after the epoch. A null argument
	 * fails on unboxing.
	 */
	public void set_newsDate(Long _newsDate) {
		this._newsDate = new Timestamp(_newsDate * 1000);
	}

	public String get_titolo() {
		return _titolo;
	}

	public void set_titolo(String _titolo) {
		this._titolo = _titolo;
	}

	public String get_abstract() {
		return _abstract;
	}

	public void set_abstract(String _abstract) {
		this._abstract = _abstract;
	}

	
	public String get_url() {
		return _url;
	}

	public void set_url(String _url) {
		this._url = _url;
	}
	
	public String get_url_mobie() {
		return _url_mobie;
	}

	public void set_url_mobie(String _url_mobie) {
		this._url_mobie = _url_mobie;
	}

	public String get_content_body() {
		return _content_body;
	}

	public void set_content_body(String _content_body) {
		this._content_body = _content_body;
	}
	     
	
	/**
	 * Fetches up to n_comunicati entries; unlike getComunicatiStampa, it has no title filter.
	 */
	public List<ComunicatiStampaObj> GetSingle(int n_comunicati) throws Exception {
		
		List<ComunicatiStampaObj> arrayList = new ArrayList<ComunicatiStampaObj>();
		
		URL url = new URL("http://www.press-portal.example/mobile/comunicati/ComunicatiServlet?locale=" + MainActivity.LOCALE + "&n_comunicati=" + Integer.toString(n_comunicati));
		URLConnection connection = url.openConnection();
		
		Document doc = parseXML(connection.getInputStream());
		NodeList itemNodes = doc.getElementsByTagName("item");

		for (int i = 0; i < itemNodes.getLength(); i++) {
			Node fstNode = itemNodes.item(i);
	
			if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
				
				ComunicatiStampaObj cs = new ComunicatiStampaObj();
				
				try
				{
	
					Element fstElmnt = (Element) fstNode;
	
					cs.set_content_key(GetNodeValue(fstElmnt, "content_key"));
	
					cs.set_newsDate(Long.parseLong(GetNodeValue(fstElmnt, "newsDate")));
	
					cs.set_titolo(GetNodeValue(fstElmnt, "titolo"));
	
					cs.set_content_body(GetNodeValue(fstElmnt, "content_body"));
	
					cs.set_abstract(GetNodeValue(fstElmnt, "abstract"));

					cs.set_url(GetNodeValue(fstElmnt, "url"));

					arrayList.add(cs);
				}
				catch (Exception ex)
				{
					System.out.print("Errore : " + ex.getMessage());
				}	
			}			
		}
		
		return arrayList;
	}
	
	
	/**
	 * Fills this object from the entry with the given key. Each item in the response overwrites
	 * the fields in turn, so the last readable item wins, and the abstract is never set here. If
	 * no item parses, the fields stay null.
	 */
	public ComunicatiStampaObj(String key) throws Exception {		
		
		URL url = new URL("http://www.press-portal.example/mobile/comunicati/ComunicatiServlet?locale=" + MainActivity.LOCALE + "&content_key=" + key);
		URLConnection connection = url.openConnection();
		
		Document doc = parseXML(connection.getInputStream());
		NodeList itemNodes = doc.getElementsByTagName("item");

		for (int i = 0; i < itemNodes.getLength(); i++) {
			Node fstNode = itemNodes.item(i);
	
			if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
								
				try
				{
	
					Element fstElmnt = (Element) fstNode;
	
					this.set_content_key(GetNodeValue(fstElmnt, "content_key"));
	
					// If parsing fails partway, fields set before the failure keep their values.
					this.set_newsDate(Long.parseLong(GetNodeValue(fstElmnt, "newsDate")));
	
					this.set_titolo(GetNodeValue(fstElmnt, "titolo"));
	
					this.set_content_body(GetNodeValue(fstElmnt, "content_body"));
	
					this.set_url(GetNodeValue(fstElmnt, "url"));

				}
				catch (Exception ex)
				{
					System.out.print("Errore : " + ex.getMessage());
				}				
			}			
		}
	}
	
	
	/**
	 * Fetches up to 100 entries, optionally filtered by title.
	 */
	public List<ComunicatiStampaObj> getComunicatiStampa(String findTitle) throws Exception {
		
		List<ComunicatiStampaObj> arrayList = new ArrayList<ComunicatiStampaObj>();
		
		// Empty text sends no title parameter. Otherwise the text is URL-encoded, so "a b" becomes
		// "&title=a+b".
		if (!findTitle.equals("")) {			
			findTitle = "&title=" + URLEncoder.encode(findTitle, "UTF-8");			
		}
			
		URL url = new URL("http://www.press-portal.example/mobile/comunicati/ComunicatiServlet?locale=" + MainActivity.LOCALE + "&n_comunicati=100" + findTitle);
		URLConnection connection = url.openConnection();
		
		Document doc = parseXML(connection.getInputStream());
		NodeList itemNodes = doc.getElementsByTagName("item");

		for (int i = 0; i < itemNodes.getLength(); i++) {
			Node fstNode = itemNodes.item(i);
	
			if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
				
				ComunicatiStampaObj cs = new ComunicatiStampaObj();
				
				try
				{
	
					Element fstElmnt = (Element) fstNode;
	
					cs.set_content_key(GetNodeValue(fstElmnt, "content_key"));
	
					// A missing or non-numeric newsDate throws here, and the whole item is
					// skipped.
					cs.set_newsDate(Long.parseLong(GetNodeValue(fstElmnt, "newsDate")));
	
					cs.set_titolo(GetNodeValue(fstElmnt, "titolo"));
			
					cs.set_abstract(GetNodeValue(fstElmnt, "abstract"));
	
					cs.set_content_body(GetNodeValue(fstElmnt, "content_body"));
	
					cs.set_url(GetNodeValue(fstElmnt, "url"));
					
					arrayList.add(cs);	

				}
				catch (Exception ex)
				{
					System.out.print("Errore : " + ex.getMessage());
				}				
			}			
		}
		
		return arrayList;
	}
	
	/**
	 * Exceptions from building or parsing are rethrown unchanged to the fetch methods and on to
	 * their callers.
	 */
	private Document parseXML(InputStream stream) throws Exception {
		
		DocumentBuilderFactory objDocumentBuilderFactory = null;
		DocumentBuilder objDocumentBuilder = null;
		Document doc = null;

		try {

			objDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
			// refuse DOCTYPE declarations and entity expansion from remote documents
			try {
				// Rejects any document that declares a DOCTYPE. If the parser does not know this
				// feature, the exception is ignored and only the entity setting below applies.
				objDocumentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
			}
			objDocumentBuilderFactory.setExpandEntityReferences(false);
			objDocumentBuilder = objDocumentBuilderFactory.newDocumentBuilder();
			doc = objDocumentBuilder.parse(stream);
		}
		catch (Exception ex)
		{
			throw ex;
		}

		return doc;
	}

	/**
	 * Returns the value of the first child node of the first element named chiave anywhere below
	 * node; for <titolo>Testo</titolo> that is "Testo". If the element is missing or empty,
	 * item(0) returns null and a NullPointerException follows, which the callers' per-item catch
	 * turns into a skipped item.
	 */
	private String GetNodeValue(Element node, String chiave) {
		
		NodeList nlContent = node.getElementsByTagName(chiave);
		Element elContent = (Element) nlContent.item(0);
		NodeList nlContentx = elContent.getChildNodes();
		
		return nlContentx.item(0).getNodeValue();
	}
	
	
}
