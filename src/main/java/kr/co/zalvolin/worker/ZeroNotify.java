/*
 * Creates the alert notification channel, keeps a push token in private shared preferences, and
 * posts notifications that open the main activity when tapped. show makes sure the channel exists
 * first and attaches a url extra only when isTrusted accepts it. It uses one id as both the
 * PendingIntent request code and the notification id, so a repeated stable key replaces the
 * earlier notification instead of adding another.
 */
package kr.co.zalvolin.worker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

/** 알림 채널·토큰 저장·알림 생성 도우미. */
final class ZeroNotify {
    static final String PREFS = "zero_app";
    static final String KEY_TOKEN = "fcm_token";
    static final String CHANNEL = "zero_alerts";

    private ZeroNotify() {}

    static void ensureChannel(Context c) {
        NotificationManager nm = (NotificationManager)
                c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns early once the channel exists, so calling this before every notification creates
        // it only once; Android keeps an existing channel's settings, so edits below do not reach
        // already-installed channels.
        if (nm == null || nm.getNotificationChannel(CHANNEL) != null) return;
        NotificationChannel ch = new NotificationChannel(
                CHANNEL, "ZERO 안전 알림", NotificationManager.IMPORTANCE_HIGH);
        ch.setDescription("긴급 알림 · 작업중지 · TBM · 폭염/한파 등 안전 알림");
        ch.enableVibration(true);
        ch.setVibrationPattern(new long[]{0, 300, 120, 300});
        nm.createNotificationChannel(ch);
    }

    static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static String token(Context c) {
        // A missing token comes back as an empty string, not null.
        return prefs(c).getString(KEY_TOKEN, "");
    }

    static void saveToken(Context c, String token) {
        // Null or empty tokens are ignored, so a previously stored token survives.
        if (token != null && !token.isEmpty())
            prefs(c).edit().putString(KEY_TOKEN, token).apply();
    }

    /** 허용된 도메인이면서 https 인 경우만 열 URL 로 인정 (푸시 오픈리다이렉트 차단). */
    static boolean isTrusted(Uri u) {
        if (u == null) return false;
        // The scheme match ignores case; a URL with no host is rejected.
        if (!"https".equalsIgnoreCase(u.getScheme()) || u.getHost() == null) return false;
        // The host is lowercased and must equal one listed entry exactly, so a host with any extra
        // or different label fails.
        String h = u.getHost().toLowerCase();
        for (String d : "alerts.example,www.alerts.example,demo.alerts.example".split(",")) {
            if (h.equals(d.trim())) return true;
        }
        return false;
    }

    static void show(Context c, String title, String body, String url, String type, String stableKey) {
        ensureChannel(c);
        NotificationManager nm = (NotificationManager)
                c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        Intent it = new Intent(c, MainActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With a missing or untrusted url, the activity opens without a url extra.
        if (url != null && isTrusted(Uri.parse(url))) it.putExtra("url", url);
        // 알림 고유키 (중복 표시 방지). 없으면 시간값.
        int notifId = (stableKey != null && !stableKey.isEmpty())
                ? stableKey.hashCode()
                : (int) (System.currentTimeMillis() & Integer.MAX_VALUE);
        // FLAG_UPDATE_CURRENT refreshes extras when a request code repeats; the same stableKey
        // gives the same hashCode, so a second call updates the first notification and its tap
        // target.
        PendingIntent pi = PendingIntent.getActivity(c, notifId, it,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder b = new NotificationCompat.Builder(c, CHANNEL)
                .setSmallIcon(R.drawable.ic_stat_zero)
                .setColor(0xFF12355F)
                .setContentTitle(title == null || title.isEmpty() ? "ZERO 안전 알림" : title)
                .setContentText(body == null ? "" : body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body == null ? "" : body))
                .setAutoCancel(true)
                .setContentIntent(pi)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        // The "danger" type switches the category to alarm and sets a longer vibration pattern.
        if ("danger".equals(type)) {
            b.setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setVibrate(new long[]{0, 400, 150, 400, 150, 700});
        }
        try {
            // A SecurityException is swallowed, so without notification permission nothing is
            // shown and no error reaches the caller.
            nm.notify(notifId, b.build());
        } catch (SecurityException ignore) {
            // POST_NOTIFICATIONS 미허용
        }
    }
}
