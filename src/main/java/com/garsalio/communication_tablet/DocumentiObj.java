/*
 * Holds one document entry with its attachments and also loads lists of such entries from XML
 * servlets. Each loader builds a request URL from MainActivity.LOCALE and its filters, runs a
 * DownloadDocumentTask and waits for the parsed Document. It then walks every item element,
 * reading child text through GetNodeValue into fresh DocumentiObj instances. Callers therefore
 * create a throwaway instance just to call a loader, and each loader blocks its caller until the
 * download ends.
 */
package com.garsalio.communication_tablet;

import android.os.AsyncTask;

import com.garsalio.communication_tablet.helpers.DownloadDocumentTask;

import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocumentiObj {
	private List<Attachments> _attachments;
	private String _contentkey;
	private String _year;
	private Timestamp _date;
	private String _title;
	private String _categorykey;
	private String _category;
	private String _url;


	/**
	 * Non-static inner class, so each instance is bound to an enclosing DocumentiObj; the loaders
	 * create them inside instance methods. Every field is the raw text of an XML child, with size
	 * and type kept as strings.
	 */
	public class Attachments
	{
		private String Url;
		private String title;
		private String type;
		private String size;
		public String getUrl() {
			return Url;
		}
		public void setUrl(String url) {
			Url = url;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getSize() {
			return size;
		}
		public void setSize(String size) {
			this.size = size;
		}
	}


	public List<Attachments> get_attachments() {
		return _attachments;
	}

	public void set_attachments(List<Attachments> _attachments) {
		this._attachments = _attachments;
	}

	public String get_contentkey() {
		return _contentkey;
	}

	public void set_contentkey(String _contentkey) {
		this._contentkey = _contentkey;
	}

	public String get_year() {
		return _year;
	}

	public void set_year(String _year) {
		this._year = _year;
	}

	public Timestamp get_date() {
		return _date;
	}

	/**
	 * The argument is in seconds and is scaled to the milliseconds Timestamp expects: 1500 becomes
	 * new Timestamp(1500000), 1.5 seconds after the epoch.
	 */
	public void set_date(long _date) {
		this._date = new Timestamp(1000*_date);
	}

	public String get_title() {
		return _title;
	}

	public void set_title(String _title) {
		this._title = _title;
	}

	public String get_categorykey() {
		return _categorykey;
	}

	public void set_categorykey(String _categorykey) {
		this._categorykey = _categorykey;
	}

	public String get_category() {
		return _category;
	}

	public void set_category(String _category) {
		this._category = _category;
	}

	public String get_url() {
		return _url;
	}

	public void set_url(String _url) {
		this._url = _url;
	}

	/**
	 * Asks for the top two documents. Each item yields an entry with only content key and title
	 * set, while the other fields stay null. It also gets a one-element attachment list read from
	 * the item's own url, title, doc-type and size children. A missing attachment field leaves
	 * that list empty but keeps the entry; a missing contentKey or title skips the whole item with
	 * a printed message.
	 */
	public List<DocumentiObj> GetDashboard() throws Exception
	{
		Document doc;
		List<DocumentiObj> arrayList = new ArrayList<DocumentiObj>();

		URL url = new URL("http://www.company.example/portal/app/TopDocumentServlet?locale=" + MainActivity.LOCALE + "&n_doc=2");
		DownloadDocumentTask Task = new DownloadDocumentTask();
		AsyncTask<URL, Document, Document> task = Task.execute(url);
		// get() waits for the background download to finish; if the task failed, was cancelled or
		// the wait was interrupted, the exception leaves this method through throws Exception.
		doc = task.get();

		NodeList itemNodes = doc.getElementsByTagName("item");
		for (int i = 0; i < itemNodes.getLength(); i++) {
			Node fstNode = itemNodes.item(i);
			if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
				DocumentiObj doc1 = new DocumentiObj();
				try {
					Element fstElmnt = (Element) fstNode;
					doc1.set_contentkey(GetNodeValue(fstElmnt,"contentKey"));
					doc1.set_title(GetNodeValue(fstElmnt,"title"));

					List<DocumentiObj.Attachments> attaL = new ArrayList<DocumentiObj.Attachments>();
					DocumentiObj.Attachments atta = new DocumentiObj.Attachments();
					try {
						atta.setUrl(GetNodeValue(fstElmnt,"url"));
						atta.setTitle(GetNodeValue(fstElmnt, "title"));
						atta.setType(GetNodeValue(fstElmnt, "doc-type"));
						atta.setSize(GetNodeValue(fstElmnt, "size"));
						attaL.add(atta);
					} catch (Exception e1) {
					}

					doc1.set_attachments(attaL);
					arrayList.add(doc1);
				} catch (Exception ex) {
					System.out.print("Errore : " + ex.getMessage());
				}
			}
		}
		return arrayList;
	}


	/**
	 * Requests ten documents of one category and year and fills every field. Attachments come from
	 * the item's attached-document descendants, and one with a missing child is dropped on its
	 * own. A missing or non-numeric field of the item itself drops the whole item.
	 */
	public List<DocumentiObj> getDocumenti(String __category,String __year) throws Exception
	{
		Document doc;
		List<DocumentiObj> arrayList = new ArrayList<DocumentiObj>();

		// Category and year are appended verbatim, so callers must pass text that is already valid
		// inside a query string.
		URL url = new URL("http://www.company.example/portal/app/DocumentServlet?locale=" + MainActivity.LOCALE + "&category=" + __category + "&year=" + __year + "&n_documenti=10");
		DownloadDocumentTask Task = new DownloadDocumentTask();
		AsyncTask<URL, Document, Document> task = Task.execute(url);
		doc = task.get();

		NodeList itemNodes = doc.getElementsByTagName("item");
		for (int i = 0; i < itemNodes.getLength(); i++) {
			Node fstNode = itemNodes.item(i);
			if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
				DocumentiObj doc1 = new DocumentiObj();
				try {
					Element fstElmnt = (Element) fstNode;
					doc1.set_contentkey(GetNodeValue(fstElmnt,"contentKey"));
					doc1.set_year(GetNodeValue(fstElmnt,"year"));
					doc1.set_title(GetNodeValue(fstElmnt,"title"));
					doc1.set_url(GetNodeValue(fstElmnt,"url"));
					doc1.set_categorykey(GetNodeValue(fstElmnt,"categoryKey"));
					doc1.set_category(GetNodeValue(fstElmnt,"category"));
					// Long.parseLong throws on an empty or non-numeric date, and the outer catch
					// turns that into skipping this item.
					doc1.set_date(Long.parseLong(GetNodeValue(fstElmnt,"date")));

					List<DocumentiObj.Attachments> attaL = new ArrayList<DocumentiObj.Attachments>();

					NodeList attaNodes = fstElmnt.getElementsByTagName("attached-document");
					for (int j = 0; j < attaNodes.getLength(); j++) {
						Node fstNodeX = attaNodes.item(j);
						if (fstNodeX.getNodeType() == Node.ELEMENT_NODE) {
							DocumentiObj.Attachments atta = new DocumentiObj.Attachments();
							try {
								Element fstElmntX = (Element) fstNodeX;
								atta.setUrl(GetNodeValue(fstElmntX,"url"));
								atta.setTitle(GetNodeValue(fstElmntX, "title"));
								atta.setType(GetNodeValue(fstElmntX, "doc-type"));
								atta.setSize(GetNodeValue(fstElmntX, "size"));
								attaL.add(atta);
							} catch (Exception e1) {
							}
						}
					}

					doc1.set_attachments(attaL);
					arrayList.add(doc1);
				} catch (Exception ex) {
					System.out.print("Errore : " + ex.getMessage());
				}
			}
		}
		return arrayList;
	}

	/**
	 * Returns the node value of the first child of the first descendant named chiave, or an empty
	 * string when that element has no children: <title>Report</title> gives Report, <title/> gives
	 * an empty string. With no such descendant item(0) is null and the next line throws
	 * NullPointerException, which the callers' try blocks use to skip the item or attachment. The
	 * search covers all descendants in document order, so a nested element with the same name can
	 * match first.
	 */
	private String GetNodeValue(Element node,String chiave)
	{
		String ret = "";
		Node nlContent =  node.getElementsByTagName(chiave).item(0);
		NodeList nlContentx = nlContent.getChildNodes();
		if (nlContentx.getLength() > 0)
		{
			ret = nlContentx.item(0).getNodeValue();
		}
		return ret;
	}

	/**
	 * Returns one string per category item, joining key and name with an underscore: key 7 and
	 * name Safety give 7_Safety. Items missing either tag are dropped without any message.
	 */
	public List<String> getDocumentiCategory() throws Exception
	{
		Document doc;
		List<String> arrayList = new ArrayList<String>();

		URL url = new URL("http://www.company.example/portal/app/DocumentCategoryListServlet?locale="+MainActivity.LOCALE);
		DownloadDocumentTask Task = new DownloadDocumentTask();
		AsyncTask<URL, Document, Document> task = Task.execute(url);
		doc = task.get();

		NodeList itemNodes = doc.getElementsByTagName("item");
		for (int i = 0; i < itemNodes.getLength(); i++) {
			Node fstNode = itemNodes.item(i);
			if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
				try {
					Element fstElmnt = (Element) fstNode;
					arrayList.add(GetNodeValue(fstElmnt,"categoryKey") + "_" +GetNodeValue(fstElmnt,"category"));
				} catch (Exception ex) {
				}
			}
		}
		return arrayList;
	}
}
