/*
 * Extends the library editor with a web view client that injects PAGE_SCRIPT after each page load,
 * public methods that call the injected RE functions through exec, and a touch switch. Java calls
 * never wait for answers; results arrive later through androidTourWay, which the screen must add
 * to the web view. Text arguments pass through jsString, so any text fits in a single-quoted
 * JavaScript literal. The script checks RE.appReady, so a second injection into the same page adds
 * no duplicate listeners.
 */
package jp.wasabeef.richeditor.views;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.Locale;

/**
 * The editor view of the stamp text blocks: the served rich text editor
 * ({@link jp.wasabeef.richeditor.RichEditor}, a WebView over its editor.html page) with the
 * members the app's editor screen and stamp list use on top.
 * <p>When the page has loaded, a small script is added to it that reports back to the app through
 * the JavaScript interface "androidTourWay", if the screen registered one:
 * <ul>
 * <li>resultParams(attrs): the formatting at the cursor after a tap or a key, as "#"-separated
 * tokens ("bold", "italic", "justifyLeft", "justifyCenter", "justifyRight", "fontSize,N",
 * "rgb(r, g, b)");</li>
 * <li>keyUp(): a key was released in the page;</li>
 * <li>resultInnerText(text): the text without markup, asked for by {@link #getInnerText()};</li>
 * <li>decodeURIs(encoded): a piece handed in by {@link #deComponent(String)}, URI-encoded.</li>
 * </ul>
 */
public class RichEditor extends jp.wasabeef.richeditor.RichEditor {

    /**
     * Functions added to the page's RE object once editor.html has loaded.
     */
    private static final String PAGE_SCRIPT = "(function() {"
            + "if (!window.RE || RE.appReady) return;"
            + "RE.appReady = true;"
            // Formatting at the cursor, in the token form the editor screen reads.
            + "RE.resultParams = function() {"
            + "  if (!window.androidTourWay) return;"
            + "  var items = [];"
            + "  if (document.queryCommandState('bold')) items.push('bold');"
            + "  if (document.queryCommandState('italic')) items.push('italic');"
            + "  if (document.queryCommandState('justifyCenter')) items.push('justifyCenter');"
            + "  else if (document.queryCommandState('justifyRight')) items.push('justifyRight');"
            + "  else if (document.queryCommandState('justifyLeft')) items.push('justifyLeft');"
            + "  var size = String(document.queryCommandValue('fontSize'));"
            + "  if (/^[1-7]$/.test(size)) items.push('fontSize,' + size);"
            + "  var color = /^rgb\\((\\d+),\\s*(\\d+),\\s*(\\d+)\\)$/.exec(String(document.queryCommandValue('foreColor')));"
            + "  if (color) items.push('rgb(' + color[1] + ', ' + color[2] + ', ' + color[3] + ')');"
            + "  androidTourWay.resultParams(items.join('#'));"
            + "};"
            + "RE.resultInnerText = function() {"
            + "  if (window.androidTourWay) androidTourWay.resultInnerText(RE.getText());"
            + "};"
            + "RE.deComponent = function(text) {"
            + "  if (window.androidTourWay) androidTourWay.decodeURIs(encodeURIComponent(text));"
            + "};"
            // Without a saved cursor the caret goes to the end, so restorerange has a range.
            + "RE.insertHtmlAtCaret = function(html) {"
            + "  if (!RE.currentSelection.startContainer) { RE.focus(); RE.backuprange(); }"
            + "  RE.insertHTML(html);"
            + "};"
            + "RE.selectAll = function() {"
            + "  RE.editor.focus();"
            + "  var range = document.createRange();"
            + "  range.selectNodeContents(RE.editor);"
            + "  var selection = window.getSelection();"
            + "  selection.removeAllRanges();"
            + "  selection.addRange(range);"
            + "  RE.backuprange();"
            + "};"
            // Plain text: bold and italic are taken off, size, color and alignment stay.
            + "RE.clearTextStyle = function() {"
            + "  if (document.queryCommandState('bold')) document.execCommand('bold', false, null);"
            + "  if (document.queryCommandState('italic')) document.execCommand('italic', false, null);"
            + "};"
            + "RE.editor.addEventListener('click', RE.resultParams);"
            + "RE.editor.addEventListener('keyup', function() {"
            + "  if (window.androidTourWay) androidTourWay.keyUp();"
            + "  RE.resultParams();"
            + "});"
            + "})();";

    /**
     * When false the view takes no touches, so they go to the views under it.
     */
    private boolean touchEnable = true;

    public RichEditor(Context context) {
        super(context);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected EditorWebViewClient createWebviewClient() {
        // The library asks for its web view client here; returning the subclass keeps the
        // library's handling through super and adds the injection.
        return new PageWebViewClient();
    }

    /**
     * Adds {@link #PAGE_SCRIPT} to editor.html as soon as it has loaded, before any queued call of
     * the editor runs.
     */
    private class PageWebViewClient extends EditorWebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // evaluateJavascript exists only from KitKat (API 19); older versions run the same
            // script as a javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript(PAGE_SCRIPT, null);
            } else {
                view.loadUrl("javascript:" + PAGE_SCRIPT);
            }
        }
    }

    /**
     * Asks the page for its text without markup; the page answers through
     * androidTourWay.resultInnerText. The text is also returned at once, worked out from the HTML
     * the editor last reported.
     */
    public String getInnerText() {
        // The page answers only later through resultInnerText, so the value returned here is
        // worked out from getHtml instead.
        exec("javascript:RE.resultInnerText();");
        String html = getHtml();
        // null means the editor has reported no HTML yet; "" is returned then.
        if (html == null) {
            return "";
        }
        // Html.fromHtml drops tags and decodes entities; for example "<b>Hi</b>&amp;" gives "Hi&",
        // and trim then removes whitespace at both ends.
        return Html.fromHtml(html).toString().trim();
    }

    /**
     * Selects all the editor's content.
     */
    public void selectAll() {
        exec("javascript:RE.selectAll();");
    }

    /**
     * Takes bold and italic off the selection (or off what is typed next).
     */
    public void clearTextStyle() {
        exec("javascript:RE.clearTextStyle();");
    }

    /**
     * Makes the page report its content again (onTextChange), so a formatting change is kept.
     */
    public void refresh() {
        exec("javascript:RE.callback();");
    }

    /**
     * Hands a piece of text to the page, which sends it back URI-encoded through
     * androidTourWay.decodeURIs.
     */
    public void deComponent(String text) {
        // jsString quotes and escapes the text, so a quote or line break in it cannot end the
        // literal early.
        exec("javascript:RE.deComponent(" + jsString(text) + ");");
    }

    /**
     * Inserts HTML at the cursor.
     */
    public void insertHtml(String html) {
        // The injected insertHtmlAtCaret first moves the caret to the end when no cursor was
        // saved, then inserts the HTML.
        exec("javascript:RE.insertHtmlAtCaret(" + jsString(html) + ");");
    }

    /**
     * Whether the view takes touches. A read-only preview in a list turns them off so the row
     * under it gets the taps and the list scrolls.
     */
    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable) {
            // Returning false leaves the touch unconsumed, so it goes on to the views under this
            // one.
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A quoted JavaScript string literal of value, with every character other than ASCII letters
     * and digits escaped.
     */
    private static String jsString(String value) {
        // String.valueOf turns null into the text "null", so a null argument is inserted as that
        // word.
        String text = String.valueOf(value);
        // Sized for the worst case: six chars for every escaped char plus the two quotes.
        StringBuilder sb = new StringBuilder(text.length() * 6 + 2).append('\'');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }
}
