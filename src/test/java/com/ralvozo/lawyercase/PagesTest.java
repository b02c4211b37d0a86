/*
 * Checks the screens that show web pages and About: each bare act item and the privacy policy load
 * a page bundled in the app's assets, the bell menu item loads one that the backend serves, and
 * About shows the version. page() takes the web screen just started, checks its title and returns
 * the URL its WebView loaded last, which the tests compare and then open.
 */
package com.ralvozo.lawyercase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.ralvozo.lawyercase.activities.AboutActivity;
import com.ralvozo.lawyercase.activities.WebViewActivity;
import com.ralvozo.lawyercase.activities.homeActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

public class PagesTest extends ScreenTest {

    /** The page that the web screen loaded, after checking its title. */
    private static String page(String title) throws Exception {
        Activity web = next(WebViewActivity.class);
        assertEquals(title, web.getTitle().toString());
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    private static void assertBundled(String url) throws Exception {
        // Strips the asset prefix to get the path AssetManager opens; callers check first that the
        // URL starts with it.
        String asset = url.substring("file:///android_asset/".length());
        try (InputStream in = app().getAssets().open(asset)) {
            // The \A delimiter makes next() return the whole stream as one token, which must
            // contain an h1 heading.
            assertTrue(asset, new Scanner(in).useDelimiter("\\A").next().contains("<h1>"));
        }
    }

    @Test
    public void eachBareActAndThePrivacyPolicyOpenTheirOwnBundledPage() throws Exception {
        homeActivity home = signIn(USERNAME, PASSWORD);
        String[] acts = {"coi", "crpc", "evidence", "ipc", "cpc1"};
        for (int i = 0; i < acts.length; i++) {
            click(home, "Bare Acts");
            // Item positions follow the acts array, so item i must load acts[i].html.
            choose(i);
            String url = page("Bare Act");
            assertEquals("file:///android_asset/" + acts[i] + ".html", url);
            assertBundled(url);
        }
        click(home, "Privacy Policy");
        String url = page("Privacy Policy");
        assertEquals("file:///android_asset/AsliCan.html", url);
        assertBundled(url);
    }

    @Test
    public void theBellOpensTheAlertsPageThatTheBackendServes() throws Exception {
        homeActivity home = signIn(USERNAME, PASSWORD);
        shadowOf(home).clickMenuItem(R.id.action_bell);
        String url = page("Alerts");
        assertEquals("https://backend.example/shikara/notification.php", url);
        // Fetches the page over the network and expects HTTP 200, so the bell opens a page the
        // backend actually serves.
        HttpURLConnection alerts = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, alerts.getResponseCode());
    }

    @Test
    public void aboutShowsTheAppAndItsVersion() throws Exception {
        homeActivity home = signIn(USERNAME, PASSWORD);
        click(home, "About");
        Activity about = next(AboutActivity.class);
        assertEquals("Version 1.0", text(about, R.id.about_version));
    }
}
