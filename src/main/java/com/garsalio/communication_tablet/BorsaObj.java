/*
 * Downloads an XML stock-quote feed for MainActivity.LOCALE and keeps the name, last, change and
 * date text of up to three quotes as strings. All the work happens in the constructor, which
 * blocks while it opens the connection, parses the stream with parseXML, then walks every Stock
 * element and uses GetNodeValue to read each child's text. A quote goes into a group of fields
 * chosen by a substring of its lowercased name. The getters expose these values and the setters
 * let callers overwrite them; a group that no Stock matched stays null.
 */
package com.garsalio.communication_tablet;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BorsaObj {
	
	/**
	 * Group filled from a Stock whose lowercased name contains "milano"; every value is raw feed
	 * text, not a parsed number.
	 */
	private String EniMilName;

	private String EniMilLast;

	private String EniMilChange;

	private String EniMilDate;
	
	
	/**
	 * Group filled from a Stock whose lowercased name contains "new".
	 */
	private String EniNyName;
	
	private String EniNyLast;

	private String EniNyChange;

	private String EniNyDate;
	
	/**
	 * Group filled from a Stock whose lowercased name contains "sai".
	 */
	private String EniSaiName;
	
	private String EniSaiLast;

	private String EniSaiChange;

	private String EniSaiDate;
	
	
	public String getEniMilName() {
		return EniMilName;
	}

	public void setEniMilName(String eniMilName) {
		EniMilName = eniMilName;
	}

	public String getEniMilLast() {
		return EniMilLast;
	}

	public void setEniMilLast(String eniMilLast) {
		EniMilLast = eniMilLast;
	}

	public String getEniMilChange() {
		return EniMilChange;
	}

	public void setEniMilChange(String eniMilChange) {
		EniMilChange = eniMilChange;
	}

	public String getEniMilDate() {
		return EniMilDate;
	}

	public void setEniMilDate(String eniMilDate) {
		EniMilDate = eniMilDate;
	}

	public String getEniNyName() {
		return EniNyName;
	}

	public void setEniNyName(String eniNyName) {
		EniNyName = eniNyName;
	}

	public String getEniNyLast() {
		return EniNyLast;
	}

	public void setEniNyLast(String eniNyLast) {
		EniNyLast = eniNyLast;
	}

	public String getEniNyChange() {
		return EniNyChange;
	}

	public void setEniNyChange(String eniNyChange) {
		EniNyChange = eniNyChange;
	}

	public String getEniNyDate() {
		return EniNyDate;
	}

	public void setEniNyDate(String eniNyDate) {
		EniNyDate = eniNyDate;
	}

	public String getEniSaiName() {
		return EniSaiName;
	}

	public void setEniSaiName(String eniSaiName) {
		EniSaiName = eniSaiName;
	}

	public String getEniSaiLast() {
		return EniSaiLast;
	}

	public void setEniSaiLast(String eniSaiLast) {
		EniSaiLast = eniSaiLast;
	}

	public String getEniSaiChange() {
		return EniSaiChange;
	}

	public void setEniSaiChange(String eniSaiChange) {
		EniSaiChange = eniSaiChange;
	}

	public String getEniSaiDate() {
		return EniSaiDate;
	}

	public void setEniSaiDate(String eniSaiDate) {
		EniSaiDate = eniSaiDate;
	}

	/**
	 * Any failure to open the URL, connect or parse the whole document propagates to the caller,
	 * so the caller gets either a filled object or an exception; errors inside a single Stock are
	 * handled in the loop instead.
	 */
	public BorsaObj() throws Exception
	{
		URL url = new URL("http://www.company.example/portal/app/StockQuotesServlet?locale="+ MainActivity.LOCALE);
		URLConnection connection = url.openConnection();
		
		Document doc = parseXML(connection.getInputStream());
		// getElementsByTagName returns Stock elements at any depth, in document order.
		NodeList nodes = doc.getElementsByTagName("Stock");

		for (int i = 0; i < nodes.getLength(); i++) {
			Node fstNode = nodes.item(i);

			if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
				
				// A Stock missing one of the child tags makes GetNodeValue throw; the catch prints
				// the message and moves on to the next Stock, while fields already assigned from
				// that Stock keep their values.
				try {
					Element fstElmnt = (Element) fstNode;
					String Name = GetNodeValue(fstElmnt,"name");
					
					// The three checks are not exclusive: a name containing both "new" and "sai"
					// fills both groups, and a later Stock matching the same substring overwrites
					// an earlier one. Example: "Borsa Milano" lowercases to "borsa milano" and
					// fills only the EniMil fields.
					if(Name.toLowerCase().contains("milano")){
						
						EniMilName = Name;
						EniMilLast = GetNodeValue(fstElmnt,"last");
						EniMilChange = GetNodeValue(fstElmnt,"change");
						EniMilDate = GetNodeValue(fstElmnt,"date");
					}
					
					if(Name.toLowerCase().contains("new")){
						
						EniNyName = Name;
						EniNyLast = GetNodeValue(fstElmnt,"last");
						EniNyChange = GetNodeValue(fstElmnt,"change");
						EniNyDate = GetNodeValue(fstElmnt,"date");
					}
					
					if(Name.toLowerCase().contains("sai")){
						
						EniSaiName = Name;
						EniSaiLast = GetNodeValue(fstElmnt,"last");
						EniSaiChange = GetNodeValue(fstElmnt,"change");
						EniSaiDate = GetNodeValue(fstElmnt,"date");
					}
					
				}
				catch (Exception ex)
				{
					System.out.print("Errore : " + ex.getMessage());
				}
			}
		}
	}
	
	private Document parseXML(InputStream stream) throws Exception
    {
        try {
            DocumentBuilderFactory objDocumentBuilderFactory = null;  
            DocumentBuilder objDocumentBuilder = null;  
            Document doc = null;  

            objDocumentBuilderFactory = DocumentBuilderFactory.newInstance();  
            // Keep external entities out of the parsed feed where the parser supports it
            try {
                // These calls turn off loading of external general and parameter entities; a
                // parser that rejects a feature throws ParserConfigurationException, which is
                // ignored so parsing goes ahead with that parser's defaults.
                objDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                objDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            objDocumentBuilder = objDocumentBuilderFactory.newDocumentBuilder();  
            doc = objDocumentBuilder.parse(stream);

            return doc;
        }
        catch (Exception ex) 
        {
            // Rethrows unchanged, so a parse or read error reaches the constructor and then its
            // caller.
            throw ex;
        } 
    }

	/**
	 * Returns the value of the first child node of the first descendant named chiave. Example: for
	 * a child written as last with text 12,5 it returns "12,5". If the tag is absent, or present
	 * but empty so it has no child, the lookup ends in an exception; if that first child is an
	 * element rather than text, the result is null.
	 */
	private String GetNodeValue(Element node,String chiave)
	{
		NodeList nlContent = node.getElementsByTagName(chiave);
		Element elContent = (Element) nlContent.item(0);
		NodeList nlContentx = elContent.getChildNodes();
		return nlContentx.item(0).getNodeValue();
	}
}
