/*
 * Hosts one WebView and loads into it the url extra of the launching intent, or of any later
 * intent delivered through onNewIntent. open needs web to be set, so onCreate creates the view
 * before the first call.
 */
package kr.co.zalvolin.worker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

/** 앱 화면: 알림의 url, 없으면 홈을 연다. */
public class MainActivity extends Activity {
    static final String HOME = "https://alerts.example/";
    WebView web;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        web = new WebView(this);
        setContentView(web);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        open(getIntent());
    }

    @Override
    protected void onNewIntent(Intent it) {
        super.onNewIntent(it);
        open(it);
    }

    private void open(Intent it) {
        String url = it.getStringExtra("url");
        // A missing extra, as from the launcher, yields HOME; any non-null string is loaded as
        // given.
        web.loadUrl(url != null ? url : HOME);
    }
}
