/*
 * Exercises the Showcase, the app catalogue that MainActivity keeps in myShowcase. It covers the
 * counter of new apps, the flip of viewFlipper to the store page, and the way its WebViewClient
 * routes the links of the showcase page. It also covers how the store button reacts to a loss of
 * network and what a pause without a stop rebuilds. The link checks read the hrefs from the page
 * ContentServer actually serves, so they follow that server's app rows. The parser and escaping
 * tests use a Showcase whose own list request fails, so only the test's input reaches it.
 */
package com.garsalio.communication_tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ViewAnimator;

import com.garsalio.communicationtablet.R;

import contentserver.ContentServer;

import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xml.sax.InputSource;

public class ShowcaseTest extends AppTestBase {

	/** The links of the showcase page the server gives, made absolute against the page. */
	private static List<String> pageLinks(String page) throws Exception {
		String html = page(page);
		List<String> links = new ArrayList<>();
		Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
		while (m.find())
			links.add(m.group(1).contains(":") ? m.group(1) : URI.create(page).resolve(m.group(1)).toString());
		return links;
	}

	/**
	 * Returns the first link in page order that contains part.
	 */
	private static String link(List<String> links, String part) {
		for (String l : links)
			if (l.contains(part))
				return l;
		throw new AssertionError("no link with " + part);
	}

	@Test
	public void switchCounterLinksAndNetworkLoss() throws Exception {
		startApp("it");
		Showcase sc = MainActivity.myShowcase;
		// The checks below need the app list to be parsed first.
		waitFor(() -> sc.xmlLoaded);
		String self = activity.getPackageName();
		View toStore = activity.findViewById(R.id.btnToStore);
		ViewAnimator flipper = (ViewAnimator) activity.findViewById(R.id.viewFlipper);
		assertEquals(3, sc.mjsonArray.size());
		// The app under test is itself installed, so its own package must appear as "true" in the
		// JSON string; the string doubles as the failure message.
		assertTrue(sc.installedApps, sc.installedApps.contains("\"" + self + "\":\"true\""));
		assertTrue(toStore.isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.updateCounter).getVisibility());
		assertEquals("3", text(activity.getWindow().getDecorView(), R.id.newAppCounter));

		toStore.performClick();
		assertEquals(1, flipper.getDisplayedChild());
		// Opening the store saves the current app count under app_cache in Showcase's preferences.
		assertEquals(3, activity.getSharedPreferences(sc.SHARED_PREFERENCES_NAME, 0).getInt("app_cache", 0));

		List<String> links = pageLinks(sc.HtmlConfigUrl);
		WebViewClient client = shadowOf(sc.browser).getWebViewClient();
		// true means the client handled the URL itself: the app's own eniapp-<package>:// link
		// starts that package's launcher activity.
		assertTrue(client.shouldOverrideUrlLoading(sc.browser, link(links, self + "://")));
		Intent app = shadowOf(activity).getNextStartedActivity();
		assertEquals(self, app.getComponent().getPackageName());
		assertTrue(app.hasCategory(Intent.CATEGORY_LAUNCHER));
		// an app that isn't on the device: nothing starts, the page stays
		assertTrue(client.shouldOverrideUrlLoading(sc.browser, link(links, "eniapp-com.example.gruppo.report://")));
		assertNull(shadowOf(activity).getNextStartedActivity());

		String store = link(links, "https://play.google.com/store/apps/details?id=" + self);
		assertTrue(client.shouldOverrideUrlLoading(sc.browser, store));
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + self, market.getDataString());

		// An .apk link goes out unchanged, as the data of the started intent.
		String apk = link(links, ".apk");
		assertTrue(client.shouldOverrideUrlLoading(sc.browser, apk));
		assertEquals(apk, shadowOf(activity).getNextStartedActivity().getDataString());
		// any other page stays in the WebView
		assertFalse(client.shouldOverrideUrlLoading(sc.browser, sc.HtmlConfigUrl));

		// a flip is ignored until the previous one has ended
		waitFor(() -> !sc.animating);
		// closeView flips back to the first child and hides the update counter.
		assertTrue(client.shouldOverrideUrlLoading(sc.browser, link(links, "closeView")));
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(View.GONE, activity.findViewById(R.id.updateCounter).getVisibility());

		// The broadcast says there is no connectivity, and the store button must turn disabled.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		settle();
		assertFalse(toStore.isEnabled());

		// once the page has loaded, a pause without a stop (the system's app chooser) rebuilds the browser,
		// which loads the page and gives it the apps again
		client.onPageFinished(sc.browser, sc.HtmlConfigUrl);
		// No stop between pause and resume: the case the comment above describes.
		controller.pause().resume();
		assertFalse(activity.isFinishing());
		assertEquals(sc.HtmlConfigUrl, shadowOf(sc.browser).getLastLoadedUrl());
		// The browser has been rebuilt, so its client is fetched anew instead of reusing client.
		shadowOf(sc.browser).getWebViewClient().onPageFinished(sc.browser, sc.HtmlConfigUrl);
		// The exact text injected, including the space before the parenthesis, with installedApps
		// passed as a JSON literal.
		assertEquals("javascript:eniapps.initWebview (" + sc.installedApps + ");", shadowOf(sc.browser).getLastLoadedUrl());
	}

	/** A Showcase whose own app list request fails, so only the test feeds it. */
	private Showcase emptyShowcase() {
		// The prefix covers both the Italian and the English app list paths under templatedata.
		ContentServer.fail("/mobile/it_IT/templatedata/");
		// No lang extra is given here.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// let the start's retirement check end here, not in the next test
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
		return MainActivity.myShowcase;
	}

	@Test
	public void parseXmlBuildsOneEntryPerAppWithStoresByOs() throws Exception {
		Showcase sc = emptyShowcase();
		// The first link-element carries every field; the second one carries only nameAndroid.
		String xml = "<apps><link-element><title>L'app</title><devices><smartphone>1</smartphone><tablet>0</tablet></devices>"
				+ "<os><ios>1</ios><android>1</android><win>0</win></os><nameAndroid>a.b</nameAndroid><stores>"
				+ "<store><os>android</os><type>apk</type><link>http://h/a.apk</link></store>"
				+ "<store><os>ios</os><type>app-store</type><link>https://i/1</link></store></stores></link-element>"
				+ "<link-element><nameAndroid>c.d</nameAndroid></link-element></apps>";
		sc.parseXML(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))));
		assertEquals(Arrays.asList("a.b", "c.d"), sc.appList);
		// Each app becomes one JS object literal with dea_ keys, and its stores are grouped by os
		// (win gets an empty list). The apostrophe of the title comes out as \'. An element that
		// is missing gives no key at all, as the second entry shows.
		assertEquals(Arrays.asList("{'dea_title' : 'L\\'app', 'dea_smartphone' : '1', 'dea_tablet' : '0', "
				+ "'dea_ios' : '1', 'dea_android' : '1', 'dea_win' : '0', 'dea_name' : 'a.b', "
				+ "'dea_ios_stores': [  { 'type': 'app-store', 'link': 'https://i/1' }], "
				+ "'dea_android_stores': [  { 'type': 'apk', 'link': 'http://h/a.apk' }], 'dea_win_stores': []}",
				"{'dea_name' : 'c.d'}"), sc.mjsonArray);
	}

	@Test
	public void fixStringEscapesForJavaScript() {
		assertEquals("a\\\\ \\' \\\" \\n \\r \\x25 \\x3c \\x3e \\u2028 \\u2029",
				emptyShowcase().fixString("a\\ ' \" \n \r % < > \u2028 \u2029"));
	}

	@Test
	public void installedAppsListsOnlyShowcaseAppsOnTheDevice() {
		// The device gets altra and the app itself; assente is listed in appList but not
		// installed.
		Showcase sc = emptyShowcase();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.altra";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		shadowOf(activity.getPackageManager()).installPackage(other);
		String self = activity.getPackageName();
		sc.appList.addAll(Arrays.asList("com.example.altra", "com.example.assente", self));
		// Only installed packages appear. The app's own package comes first although it is last in
		// appList, and "self" names it.
		assertEquals("{\"apps\":{\"" + self + "\":\"true\",\"com.example.altra\":\"true\"},\"self\":\"" + self + "\"}",
				sc.getInstalledApps());
	}
}
