/*
 * Robolectric tests that run ZeroNotify, the messaging service and MainActivity together and read
 * the results through shadows. Notifications are looked up by the hash of their key, their content
 * intents are unwrapped, and the activity's last loaded URL is read from its WebView.
 */
package kr.co.zalvolin.worker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Notification shown(String key) {
        // Relies on show posting each notification under key.hashCode() as its id; a null key
        // would throw here.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(key.hashCode());
    }

    private Intent alert(String url) {
        // The url doubles as the key, so each alert gets its own notification id.
        ZeroNotify.show(app, "t", "b", url, null, url);
        return shadowOf(shown(url).contentIntent).getSavedIntent();
    }

    private static String loaded(MainActivity m) {
        return shadowOf(m.web).getLastLoadedUrl();
    }

    @Test
    public void launcherOpensHome() {
        var it = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.HOME, loaded(Robolectric.buildActivity(MainActivity.class, it).setup().get()));
    }

    @Test
    public void alertOpensOnlyTrustedUrl() {
        var a = Robolectric.buildActivity(MainActivity.class, alert("https://alerts.example/a")).setup();
        assertEquals("https://alerts.example/a", loaded(a.get()));
        // The second alert uses http, and the check expects HOME, so the intent reaching the
        // activity must carry no url extra.
        a.newIntent(alert("http://alerts.example/b"));
        assertEquals(MainActivity.HOME, loaded(a.get()));
    }

    @Test
    public void pushShowsAlertAndKeepsToken() {
        var s = Robolectric.setupService(ZeroMessagingService.class);
        s.onMessageReceived(new RemoteMessage.Builder("zero").setData(Map.of("title", "T", "body", "B", "url", "https://alerts.example/p", "key", "p")).build());
        var n = shown("p");
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("B", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("https://alerts.example/p", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("url"));
        s.onNewToken("a");
        // An empty token follows a valid one; the check below expects the stored token to stay
        // "a".
        s.onNewToken("");
        assertEquals("a", ZeroNotify.token(app));
    }

    @Test
    public void trustsOnlyListedHostsExactly() {
        // Host matching is expected to ignore case yet reject a subdomain that only ends with the
        // listed host.
        assertTrue(ZeroNotify.isTrusted(Uri.parse("https://WWW.Alerts.example/x")));
        assertFalse(ZeroNotify.isTrusted(Uri.parse("https://evil.alerts.example/x")));
        assertFalse(ZeroNotify.isTrusted(null));
    }

    @Test
    public void showAppliesTitleTypeAndKey() {
        ZeroNotify.show(app, "T", "b", null, null, "k");
        assertEquals(Notification.CATEGORY_MESSAGE, shown("k").category);
        // The same key is reused, so the checks read the replacement: an empty title gets the
        // default text and type danger gives the alarm category.
        ZeroNotify.show(app, "", "b", null, "danger", "k");
        assertEquals("ZERO 안전 알림", shown("k").extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Notification.CATEGORY_ALARM, shown("k").category);
        // Both calls share one id, hence a single notification.
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }
}
