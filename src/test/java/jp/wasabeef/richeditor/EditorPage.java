/*
 * Keeps one piece of state, the page content. setHtml replaces it without a report, while
 * insertHtmlAtCaret and type change it and then report it through changed. Every reaction is
 * posted to the main looper, so it arrives only after the call that caused it has returned and the
 * looper runs. Reports reach the editor view through its WebViewClient and, by reflection, through
 * the object registered as the androidTourWay interface.
 */
package jp.wasabeef.richeditor;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;

/**
 * Test shadow of WebView that plays the rich editor's page (editor.html with the app's script),
 * which no JavaScript engine runs under Robolectric. It keeps the page's content and answers the
 * calls the editor view makes as the page would: RE.setHtml sets the content, RE.insertHtmlAtCaret
 * adds to it and reports the change (re-callback://), RE.resultInnerText hands the text without
 * markup to the "androidTourWay" interface, RE.deComponent hands a piece back URI-encoded.
 * {@link #type(WebView, String)} stands for a person typing in the page.
 */
@Implements(WebView.class)
public class EditorPage extends ShadowWebView {
    /**
     * Only this URL brings an onPageFinished; any other URL loads without one.
     */
    private static final String SETUP_HTML = "file:///android_asset/editor.html";

    @RealObject
    private WebView real;

    /**
     * Starts empty. setHtml replaces it, insertHtmlAtCaret appends to it, and type overwrites it.
     */
    private String content = "";

    /** The page's content, as the person sees it. */
    public static String content(WebView view) {
        // The cast fails unless the test runs with this class configured as the WebView shadow.
        return ((EditorPage) Shadow.extract(view)).content;
    }

    /** A person types in the page: its content becomes html and the page reports the change. */
    public static void type(WebView view, String html) {
        EditorPage page = Shadow.extract(view);
        page.content = html;
        page.changed();
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // super keeps ShadowWebView's record of the last loaded URL.
        super.loadUrl(url);
        if (SETUP_HTML.equals(url)) {
            later(() -> {
                // The client is looked up when the message runs, so a client set after loadUrl
                // still gets onPageFinished.
                WebViewClient client = getWebViewClient();
                if (client != null) {
                    client.onPageFinished(real, url);
                }
            });
        }
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        // Loading content is not a change: setHtml never calls changed, so reopening a block with
        // text does not report an edit.
        if (script.startsWith("javascript:RE.setHtml('")) {
            // The text between the prefix and the last "')"; for "javascript:RE.setHtml('a%20b')"
            // that is a%20b, which decodes to "a b".
            String encoded = script.substring("javascript:RE.setHtml('".length(), script.lastIndexOf("')"));
            try {
                content = URLDecoder.decode(encoded.replace("+", "%20"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported by Java, so this is never reached in practice.
                throw new IllegalStateException(e);
            }
        } else if (script.startsWith("javascript:RE.insertHtmlAtCaret(")) {
            // The caret is not tracked; inserted html always goes at the end.
            content = content + argument(script);
            changed();
        } else if (script.startsWith("javascript:RE.resultInnerText(")) {
            // Markup is removed and trim drops any line breaks that block tags leave at the ends.
            // The text is taken now, so a later change does not alter what is handed over.
            final String text = Html.fromHtml(content).toString().trim();
            later(() -> bridge("resultInnerText", text));
        } else if (script.startsWith("javascript:RE.deComponent(")) {
            final String piece = Uri.encode(argument(script));
            later(() -> bridge("decodeURIs", piece));
        }
    }

    /** The page reports its content after a change, through the editor's URL scheme. */
    private void changed() {
        // Uri.encode escapes the markup, so "<b>" travels as %3Cb%3E.
        final String url = "re-callback://" + Uri.encode(content);
        // A WebViewClient must be set before the first change, because the posted call does not
        // check for null.
        later(() -> getWebViewClient().shouldOverrideUrlLoading(real, url));
    }

    private void bridge(String method, String value) {
        Object bridge = getJavascriptInterface("androidTourWay");
        if (bridge == null) {
            return;
        }
        try {
            // getMethod finds only public methods. setAccessible is needed so that invoke also
            // works when the interface object's class is not public, such as an anonymous class.
            Method m = bridge.getClass().getMethod(method, String.class);
            m.setAccessible(true);
            m.invoke(bridge, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The one quoted string argument of a call, with its \\uXXXX escapes undone. */
    private static String argument(String script) {
        // Everything from the first quote to the last; quotes inside the argument are kept.
        int start = script.indexOf('\'') + 1;
        int end = script.lastIndexOf('\'');
        String quoted = script.substring(start, end);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < quoted.length(); i++) {
            char c = quoted.charAt(i);
            if (c == '\\' && i + 5 < quoted.length() && quoted.charAt(i + 1) == 'u') {
                out.append((char) Integer.parseInt(quoted.substring(i + 2, i + 6), 16));
                i += 5;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
