/*
 * Holds one media item and also acts as a service object whose methods download XML lists and turn
 * them into items or a category map. getMedia and getMediaHighlights build a URL for
 * MainActivity.LOCALE, wait for DownloadDocumentTask to return a DOM and copy each item element's
 * child tags into a new MediaObj through the setters; an item whose fields fail is dropped and the
 * loop goes on. getMediaCategories maps each category's "id_label" key to a list of its
 * subcategories' "id_label" keys. These methods do not read or change the fields of the object
 * they are called on.
 */
package com.garsalio.communication_tablet;

import android.util.Log;

import com.garsalio.communication_tablet.helpers.DownloadDocumentTask;

import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MediaObj {
	
	private String _contentkey;
	private String _title;
	private String _abstract;
	private String _type;
	private String _category;
	private String _url;
	private String _thumbnail;
	private String _subcategory;
	private String _downloadurl;
	/**
	 * Holds milliseconds, while the service sends seconds; set_date converts them.
	 */
	private Timestamp _date;
	private Boolean _evidenza;
		
	public String get_contentkey() {return _contentkey;}
	public void set_contentkey(String _contentkey) {this._contentkey = _contentkey;}
	public String get_title() {return _title;}
	public void set_title(String _title) {this._title = _title;}
	public String get_abstract() {return _abstract;}
	public void set_abstract(String _abstract) {this._abstract = _abstract;}
	public String get_type() {return _type;}
	public void set_type(String _type) {this._type = _type;}
	public String get_category() {return _category;}
	public void set_category(String _category) {this._category = _category;}
	public String get_subcategory() {return _subcategory;}
	public void set_subcategory(String _subcategory) {this._subcategory = _subcategory;}
	public String get_url() {return _url;}
	public void set_url(String _url) {this._url = _url;}
	public String get_thumbnail() {return _thumbnail;}
	public void set_thumbnail(String _thumbnail) {this._thumbnail = _thumbnail;}
	public String get_downloadurl() {return _downloadurl;}
	public void set_downloadurl(String _downloadurl) {this._downloadurl = _downloadurl;}
	public Timestamp get_date() {return _date;}
	/**
	 * Seconds are multiplied by 1000: 1500 becomes a Timestamp of 1500000 ms.
	 */
	public void set_date(long _date) {this._date = new Timestamp(_date*1000);}	
	public Boolean get_evidenza() {return _evidenza;}
	public void set_evidenza(Boolean _evidenza) {this._evidenza = _evidenza;}
	
	/**
	 * Leaves _contentkey null and, unlike set_date, takes the Timestamp as given without
	 * converting seconds.
	 */
	public MediaObj(String _title, String _abstract, String _type, String _category, String _url, String _thumbnail, String _subcategory, String _downloadurl, Timestamp _date, Boolean _evidenza) {
		this._abstract = _abstract;
		this._category = _category;
		this._date = _date;
		this._downloadurl = _downloadurl;
		this._evidenza = _evidenza;
		this._subcategory = _subcategory;
		this._thumbnail = _thumbnail;
		this._title = _title;
		this._type = _type;
		this._url = _url;
	}
	
	public MediaObj() {
	}

	/**
	 * A tot of 0 or less leaves out the limit parameter; tot = 5 adds "&n_documenti=5". The type
	 * and category are put into the URL exactly as passed.
	 */
	public ArrayList<MediaObj> getMedia(String __type, String __category, int tot) throws Exception {
		// Get doc
		ArrayList<MediaObj> arrayList =  new ArrayList<MediaObj>();
		
		String count = "";
		if(tot > 0)
			count = "&n_documenti=" + Integer.toString(tot);
		
		URL url = new URL("https://www.company.example/portal/app/MediaInfoServlet?locale=" + MainActivity.LOCALE + "&mmType=" + __type + "&mmCategory=" + __category + count );
		Log.d("SERVIZI","Serv get media " + url.toString());

		// get() blocks the calling thread until the download finishes and throws if the task fails
		// or is interrupted.
		Document doc = new DownloadDocumentTask().execute(url).get();
		
		NodeList itemNodes = doc.getElementsByTagName("item");

		Log.d("TESTING", "Media length -> " + itemNodes.getLength());
		for (int i = 0; i < itemNodes.getLength(); i++) {
			Node fstNode = itemNodes.item(i);
			if (fstNode.getNodeType() == Node.ELEMENT_NODE){				
				MediaObj media = new MediaObj();
				try{
					Element fstElmnt = (Element) fstNode;
					
					// Fills subcategory but not downloadurl, unlike getMediaHighlights.
					media.set_contentkey(GetNodeValue(fstElmnt, "contentKey"));
					media.set_title(GetNodeValue(fstElmnt, "title"));
					media.set_abstract(GetNodeValue(fstElmnt, "abstract"));
					media.set_type(GetNodeValue(fstElmnt, "type"));
					media.set_category(GetNodeValue(fstElmnt, "category"));					
					media.set_url(GetNodeValue(fstElmnt, "url"));
					media.set_subcategory(GetNodeValue(fstElmnt, "subcategory"));
					media.set_thumbnail(GetNodeValue(fstElmnt, "thumbnail"));
					// An empty or non-numeric date throws NumberFormatException, so the item is
					// not added.
					media.set_date(Long.parseLong(GetNodeValue(fstElmnt, "date")));
					
					arrayList.add(media);
				}
				catch(Exception ex){
					// Only this item is lost; the error is printed and the loop continues.
					System.out.print("Errore : " +  ex.getMessage());
				}
			}
			else
				Log.d("TESTING", "Nodo NON valido");

		}
		
		return arrayList;
	}
	
	/**
	 * Takes the first descendant with that tag in document order and returns the value of its
	 * first child, or "" if it has none; if no such tag exists, item(0) is null, the next line
	 * throws, and the caller's catch drops the entry.
	 */
	private String GetNodeValue( Element node, String chiave ){
	    String ret = "";
	    Node nlContent = node.getElementsByTagName(chiave).item(0);
	    NodeList nlContentx = nlContent.getChildNodes();
	    if(nlContentx.getLength()>0)
		    ret = nlContentx.item(0).getNodeValue();	    
	    return ret;
	}
	
	public HashMap<String,ArrayList<String>> getMediaCategories() throws Exception {
		
		HashMap<String, ArrayList<String>> categoriesMap =  new HashMap<String, ArrayList<String>>();
		// Get doc
		URL url = new URL("https://www.company.example/portal/app/MediaCategoryListServlet?locale=" + MainActivity.LOCALE);
		Log.d("SERVIZI","Servizio media category " + url.toString());
		
		Document doc = new DownloadDocumentTask().execute(url).get();

	     // Only the first items element is read; if there is none, the exception goes to the
	     // caller.
	     Node items = doc.getElementsByTagName("items").item(0);
	     NodeList categories = items.getChildNodes();
	     
	     Log.d("TESTING", "Item elements start" + categories.getLength());

		  for (int i = 0; i < categories.getLength(); i++) {
		    Node fstNode = categories.item(i);
		    short nodeType = fstNode.getNodeType();
		    try{
			    // Non-element children, such as whitespace between categories, are skipped without
			    // a log.
			    if (nodeType == Node.ELEMENT_NODE) {
				      Element fstElmnt = (Element) fstNode;
				      // Because the lookup searches all descendants, the category's own id and
				      // label must come before its subcategories, or a subcategory's value is
				      // taken. Id "3" and label "Video" give the key "3_Video".
				      String id = GetNodeValue(fstElmnt, "id");
				      String label = GetNodeValue(fstElmnt, "label");
				      String key = id + "_" + label;
				      
				      // A category without a subcategories element throws here and is left out of
				      // the map.
				      Node subItem = fstElmnt.getElementsByTagName("subcategories").item(0);
				      NodeList subCategories = subItem.getChildNodes();
				      ArrayList<String> sons = new ArrayList<String>();
				      
				      if(subCategories.getLength() > 0) {
				    	 for(int j = 0; j < subCategories.getLength(); j++){
				    		 Node subcategory = subCategories.item(j);
				    		 // testo tra le sottocategorie (XML indentato): non è una sottocategoria
				    		 if (subcategory.getNodeType() != Node.ELEMENT_NODE)
				    			 continue;
				    		 Element subElement = (Element) subcategory;
				    		 String subId = GetNodeValue(subElement, "id");
				    		 String subLabel = GetNodeValue(subElement, "label");
				    		 String subKey = subId + "_" + subLabel;
				    		 sons.add(subKey);
				    	 }		    	  
				      }
				      // A category with no subcategory elements gets an empty list; a repeated key
				      // replaces the earlier entry.
				      categoriesMap.put(key, sons);
			    }
		    }
			catch(Exception ex){
				System.out.print("Errore : " +  ex.getMessage());
			}
	  }
		
		return categoriesMap;
	}
	
	public ArrayList<MediaObj> getMediaHighlights() {
		// Get doc
		ArrayList<MediaObj> arrayList =  new ArrayList<MediaObj>();
		Document doc = null;
		
		try {
			// Always asks for 10 documents.
			URL url = new URL("https://www.company.example/portal/app/MediaHighlightServlet?locale=" + MainActivity.LOCALE + "&n_documenti=10");
			Log.d("SERVIZI","Servizio media highlightservlet " + url.toString());
			doc = new DownloadDocumentTask().execute(url).get();
		} catch (Exception e) {
			// Download errors are only printed; doc stays null and an empty list is returned.
			e.printStackTrace();
		}
		
		// download fallito: nessun elemento
		if (doc == null)
			return arrayList;
		
		NodeList itemNodes = doc.getElementsByTagName("item");
		Log.d("TESTING", "High -> " + itemNodes.getLength());
		for (int i = 0; i < itemNodes.getLength(); i++) {
			Node fstNode = itemNodes.item(i);
			if (fstNode.getNodeType() == Node.ELEMENT_NODE){	
				MediaObj media = new MediaObj();
				
				try{
					Element fstElmnt = (Element) fstNode;
					
					media.set_contentkey(GetNodeValue(fstElmnt,"contentKey"));
					media.set_title(GetNodeValue(fstElmnt, "title"));
					media.set_abstract(GetNodeValue(fstElmnt, "abstract"));
					media.set_type(GetNodeValue(fstElmnt, "type"));
					media.set_category(GetNodeValue(fstElmnt, "category"));					
					media.set_url(GetNodeValue(fstElmnt, "url"));
					// Fills downloadurl but not subcategory, the reverse of getMedia.
					media.set_downloadurl(GetNodeValue(fstElmnt, "downloadUrl"));
					media.set_thumbnail(GetNodeValue(fstElmnt, "thumbnail"));
					media.set_date(Long.parseLong(GetNodeValue(fstElmnt, "date")));
					
					arrayList.add(media);
				}
				catch(Exception ex){
					System.out.print("Errore : " +  ex.getMessage());
				}
			}
		}
		
		return arrayList;
		}
}
