/*
 * Relays Firebase callbacks to ZeroNotify: each new token goes to saveToken, and each message's
 * title, body, url, type and key data fields go to show, with missing keys passed as null.
 */
package kr.co.zalvolin.worker;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/** 푸시 수신: 토큰 저장, 메시지를 알림으로. */
public class ZeroMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        ZeroNotify.saveToken(this, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        var d = message.getData();
        ZeroNotify.show(this, d.get("title"), d.get("body"), d.get("url"), d.get("type"), d.get("key"));
    }
}
