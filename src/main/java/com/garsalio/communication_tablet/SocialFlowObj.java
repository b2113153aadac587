/*
 * Fetches a list of social news items from a remote servlet and turns each XML "notizia" element
 * into one of these objects. getSocialFlow opens the connection and hands the response stream to
 * parseXML to get a DOM document. It then reads each child tag through GetNodeValue into a fresh
 * instance. The instance it is called on only serves as an entry point; its own fields are not
 * read or changed.
 */
package com.garsalio.communication_tablet;

import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 *Entity per il flusso delle notizie relative a SocialFlow
 */

public class SocialFlowObj {

	private String _content_key;
	/**
	 * Boxed, so it stays null until set_date stores a parsed value; the setter itself takes a
	 * primitive long.
	 */
	private Long _date;
	private String _titolo;
	private String _immagine;
	private String _link_titolo;
	private String _testo;
	private String _type;
	private String _condividi;

	public String get_content_key() {
		return _content_key;
	}
	public void set_content_key(String _content_key) {
		this._content_key = _content_key;
	}
	public Long get_date() {
		return _date;
	}
	public void set_date(long _date) {
		this._date = _date;
	}
	public String get_titolo() {
		return _titolo;
	}
	public void set_titolo(String _titolo) {
		this._titolo = _titolo;
	}
	public String get_immagine() {
		return _immagine;
	}
	public void set_immagine(String _immagine) {
		this._immagine = _immagine;
	}
	public String get_link_titolo() {
		return _link_titolo;
	}
	public void set_link_titolo(String _link_titolo) {
		this._link_titolo = _link_titolo;
	}
	public String get_testo() {
		return _testo;
	}
	public void set_testo(String _testo) {
		this._testo = _testo;
	}
	public String get_type() {
		return _type;
	}
	public void set_type(String _type) {
		this._type = _type;
	}
	public String get_condividi() {
		return _condividi;
	}
	public void set_condividi(String _condividi) {
		this._condividi = _condividi;
	}

	// --------------------setter fine---------------------------------

	public List<SocialFlowObj> getSocialFlow(String _type) throws Exception {

		List<SocialFlowObj> arrList = new ArrayList<SocialFlowObj>(); 

		// An empty type falls back to "twit-news"; a null type throws here before any request is
		// made.
		if (_type.equals("")) {
			_type = "twit-news";
		}

		URL url = new URL("http://www.news-portal.example/portal/app/SocialNewsServlet?k="+_type);
		Log.d("SERVIZI", "Social flow :"+url.toString());

		// Create a connection to the URL
		URLConnection connection = url.openConnection();

		// getElementsByTagName finds "notizia" elements at any depth in document order, so the
		// returned list keeps the feed's order.
		NodeList nodeList = this.parseXML(connection.getInputStream()).getElementsByTagName("notizia");

		int totalNotizie = nodeList.getLength();

		for (int i = 0; i < totalNotizie; i++) {

			Node fstNode = nodeList.item(i);

			if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

				SocialFlowObj socia = new SocialFlowObj();

				// A failure for one item, such as a missing tag or a "data" value Long.parseLong
				// cannot read, skips only that item; the remaining items are still read.
				try {
					Element fstElmnt = (Element) fstNode;

					socia.set_content_key(GetNodeValue(fstElmnt, "content-key"));
					socia.set_date(Long.parseLong(GetNodeValue(fstElmnt, "data")));
					socia.set_immagine(GetNodeValue(fstElmnt, "immagine"));
					socia.set_titolo(GetNodeValue(fstElmnt, "titolo"));
					socia.set_link_titolo(GetNodeValue(fstElmnt, "linkTitolo"));
					socia.set_testo(GetNodeValue(fstElmnt, "testo"));
					socia.set_type(GetNodeValue(fstElmnt, "type"));
					socia.set_condividi(GetNodeValue(fstElmnt, "condividi"));

					arrList.add(socia);

				} catch (Exception e) {
					System.out.print("Errore : "+e.getMessage());	
				}

			}

		}

		return arrList;

	}


	/**
	 * Exceptions from building the parser or parsing the stream are rethrown to getSocialFlow,
	 * which lets them escape to its caller.
	 */
	private Document parseXML(InputStream stream) throws Exception {

		try {

			DocumentBuilderFactory objDocumentBuilderFactory = null;
			DocumentBuilder objDocumentBuilder = null;
			Document objDocument = null;
			objDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
			// rifiuta le dichiarazioni DOCTYPE, dove il parser lo consente
			try {
				// Not every parser supports this feature; the ParserConfigurationException is
				// swallowed so parsing goes on without it.
				objDocumentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
			}
			// non espandere le entità del documento remoto
			objDocumentBuilderFactory.setExpandEntityReferences(false);
			objDocumentBuilder = objDocumentBuilderFactory.newDocumentBuilder();

			objDocument = objDocumentBuilder.parse(stream);

			return objDocument;

		} catch (Exception ex) {
			throw ex;
		}

	}

	// -----------------fine parse------------------------------------------------------------------



	private String GetNodeValue(Element elem, String nodeName) {

		// Takes the first descendant tag with that name and returns the value of its first child,
		// so <titolo>Ciao</titolo> gives "Ciao"; a missing or empty tag throws, which the caller's
		// catch turns into a skipped item.
		NodeList nlList = elem.getElementsByTagName(nodeName);
		Element elValue = (Element)nlList.item(0);
		NodeList nlValueList = elValue.getChildNodes();
		return nlValueList.item(0).getNodeValue(); 

	}

}
