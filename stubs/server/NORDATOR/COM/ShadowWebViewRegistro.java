/*
 * For the start and the tests: a WebView shadow that records, in order, each javascript: call and page
 * load that the app makes, since no page script runs on this host.
 */
package NORDATOR.COM;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(WebView.class)
public class ShadowWebViewRegistro extends ShadowWebView {
    public static final List<String> registro = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    @Override
    protected void loadUrl(String url) {
        registro.add(url);
        super.loadUrl(url);
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        registro.add("page " + baseUrl + " (" + data.length() + " characters)");
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
