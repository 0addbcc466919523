/*
 * Shows HTML ads in a WebView that first loads a fixed page holding an empty iframe and a
 * refreshIframe script. loadContent escapes the ad HTML into a JavaScript string and runs
 * refreshIframe through a javascript: URL. That script writes the HTML into the iframe and turns
 * clicks on links into calls to doAction on the JsInterface registered as FENVEZO. Two timestamps,
 * one from loadContent and one from onPageFinished, feed getLoadDuration, which JsInterface reads
 * when it builds click info.
 */
package com.fenvezo.union.core;

import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvezo.union.AdView;
import com.fenvezo.union.util.Logger;

import java.io.File;

final class AdWebView extends WebView {
    AdContent currentContent = null;
    AdView adView;

    /**
     * Null or empty content is ignored. The show time is stamped only on the first call for a
     * given AdContent. refreshIframe exists only after the template loaded in the constructor has
     * been parsed.
     */
    public void loadContent(AdContent content) {
        if (content == null) {
            return;
        }
        String refreshedContent = content.getContent();
        if (refreshedContent == null || refreshedContent.equals("")) {
            return;
        }
        if (content.getLastShowTime() == 0) {
            content.setLastShowTime(System.currentTimeMillis());
        }

        // load in view
        Logger.debug("AdContainer,refresh html: " + refreshedContent);
        loadStartTime = System.currentTimeMillis();
        String data = String.format(refreshScript, escapeJsString(refreshedContent));
        this.loadUrl(data);
    }

    /**
     * Turns text into a form that fits between double quotes in a javascript: URL; for example
     * a"b% becomes a\"b\x25.
     */
    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // A literal percent sign is written as a JavaScript hex escape so it cannot be
                // taken as the start of a URL percent escape in the javascript: URL.
                case '%': sb.append("\\x25"); break;
                // U+2028 and U+2029 count as line terminators in JavaScript, so they are escaped
                // like \n and \r.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    private long pageFinishTime;
    private long loadStartTime;

    /**
     * Difference between the last onPageFinished time and the last loadContent start; both start
     * at 0.
     */
    public long getLoadDuration(){
        return pageFinishTime - loadStartTime;
    }
    
    public AdWebView(AdView adView) {
        super(adView.getContext());
        this.adView = adView;
        setBackgroundColor(Color.TRANSPARENT);
        // An adSize of 1 makes the view unfocusable; any other size makes it focusable and asks
        // for focus in the downward direction.
        if (adView.adSize == 1) {
            setFocusable(false);
        } else {
            setFocusable(true);
            requestFocus(FOCUS_DOWN);
        }
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setNeedInitialFocus(false);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setAllowFileAccess(true);

        // One private "database" directory serves the web database, the app cache and the
        // geolocation database.
        File dir = adView.getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE);
        String databasePath = dir.getPath();

        // database
        getSettings().setDomStorageEnabled(true);
        getSettings().setDatabasePath(databasePath);
        getSettings().setDatabaseEnabled(true);

        getSettings().setAppCacheEnabled(true);
        getSettings().setAppCachePath(databasePath);
        // 5 * 1024 * 1024 = 5,242,880 bytes.
        getSettings().setAppCacheMaxSize(5 * 1024 * 1024);// 缓存最大5M

        // Geo
        getSettings().setGeolocationEnabled(true);
        getSettings().setGeolocationDatabasePath(databasePath);
        setVerticalScrollBarEnabled(false);
        setWebChromeClient(new WebChromeClient());

        Logger.debug("AdContainer.type=" + adView.adSize);

        jsInterface = new JsInterface(this, adView.mHandler, adView);
        // The page script checks for window.FENVEZO.doAction before calling it, so this name must
        // match the template.
        addJavascriptInterface(jsInterface, "FENVEZO");

        Logger.debug("AdContainer.constructor threadid:" + Thread.currentThread().getId());
        setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                Logger.debugTag("onLoadResource:", url);
                super.onLoadResource(view, url);
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageFinishTime = System.currentTimeMillis();
                Logger.debug("zzb::WebViewClient::onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debugTag("AdContainer shouldOverrideUrlLoading", url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.debugTag("AdContainer onReceivedError", errorCode + description + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Any certificate error cancels the load instead of continuing it.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
                Logger.debug("AdContainer ssl error & cancel!");
            }
        });
        // The template is loaded after the clients are set, so its page-finished event reaches the
        // WebViewClient above.
        loadHtmlData(this, pageTemplate);
        if (Build.VERSION.SDK_INT >= 19) {
        }
    }

    private final JsInterface jsInterface;
    /**
     * %s is replaced by the escaped ad HTML, which sits inside double quotes; this is why
     * escapeJsString escapes quotes and backslashes.
     */
    private String refreshScript = "javascript:refreshIframe(\"%s\")";
    private String setImgScript = "javascript:setImg(\"%s\")";
    /**
     * On a click, the script walks up from the target to the nearest anchor, bounded by the number
     * of elements, and sends its href and its extra attribute (defaulting to "{}") as JSON.
     */
    private String pageTemplate = "<!doctype html> <html style='width:100%;height:100%;padding:0;margin:0;overflow:hidden'> <head>     <meta charset='utf-8'>     <meta name='viewport' content='initial-scale=1.0, user-scalable=no,target-densitydpi=device-dpi' />     <title></title>     <script type='text/javascript'>       function refreshIframe(data){            var s = document.getElementById('ad_frame').contentDocument;        s.write(data);            s.close();                    s.addEventListener('click',function(evt){                evt.preventDefault();                var target = evt.target;                var maxDepth = s.getElementsByTagName('*').length;                while(maxDepth && target.nodeType !== 9 && target.tagName.toLowerCase() !== 'a'){                    target = target.parentNode;                    maxDepth--;                }                                if(window.FENVEZO && window.FENVEZO.doAction){                            var actionParams = {};                    actionParams.url = target.getAttribute(\"href\") || target.href;                    actionParams.extra = target.getAttribute(\"extra\") || \"{}\";                    window.FENVEZO.doAction(JSON.stringify(actionParams));                    }            });                           if (s.attachEvent){                    s.attachEvent('onload', function(){                        alert('Local iframe is now loaded.');});               } else {                    s.onload = function(){                        alert('Local iframe is now loaded.');                    };                }    }  </script></head><body style='width:100%;height:100%;margin: auto;overflow:hidden'>        <iframe id='ad_frame' frameborder='no' border='0' style='width:100%;height:100%;display:block' ></iframe></body></html>";

    /**
     * Becomes true on the first layout, or on attach under a GONE ancestor; after that both
     * callbacks return early.
     */
    private boolean loaded = false;

    /**
     * Walks up the parent chain looking for a GONE view. For an attached view the topmost parent
     * is not a View, so the cast throws there and the catch leads to false.
     */
    private boolean hasGoneParent() {
        try {
            // 获取父控件对象
            View parent = (View) this.getParent();
            // 只要有一个父控件为GONE，就返回true
            while (parent != null) {
                if (parent.getVisibility() == View.GONE) {
                    return true;
                }
                parent = (View) parent.getParent();
            }
        } catch (Exception e) {
            Logger.debugTag("hasParentGoneSetting", "AdContainer没有设置为Gone的父控件");
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            return;
        }
        boolean hasGoneParent = hasGoneParent();
        Logger.debug("AdContainer.onAttachedToWindow:" + hasGoneParent);
        if (hasGoneParent) {
            loaded = true;
            Logger.debugTag("AdContainer.Constructor.onAttachedToWindow Load from", pageTemplate);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Logger.debug(" AdContainer.Constructor.onLayout" + changed + left + top + right + bottom + loaded);
        if (loaded) {
            return;
        }
        loaded = true;
    }

    /**
     * Errors from loadData are logged and not rethrown, so the constructor still completes.
     */
    private void loadHtmlData(WebView webview, String html) {
        if (webview != null) {
            try {
                Logger.debugTag("AdContainer.Constructor Load data:", html);
                webview.loadData(html, "text/html", "UTF-8");
            } catch (Exception e) {
                Logger.debug("AdContainer:error in loadUrl");
            }
        }
    }
}
