/*
 * Bridge object that MainActivity adds to its WebView, so scripts in the page can call its
 * annotated methods. Those calls arrive on a WebView background thread. Methods that read the page
 * URL or credentials therefore hop to the UI thread with runOnUiThread. Inside that hop they check
 * that the current page is on the configured server, comparing scheme, host and effective port.
 * Credentials are saved or pushed back into the page only when that check passes.
 */
package it.codebase.spectre.jsInterface;

import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import it.codebase.spectre.Utils.Utils;
import it.codebase.spectre.spectre.activity.MainActivity;

public class MyJsInterface {
    private WebView mAppView;
    /**
     * Must be a MainActivity in practice, because apriQr and autoLogin cast it to that type.
     */
    private AppCompatActivity activity;

    public MyJsInterface(WebView appView, AppCompatActivity ctx) {
        this.mAppView = appView;
        this.activity = ctx;
    }

    @JavascriptInterface
    public void apriQr(String idComponente) {
        // The cast throws ClassCastException if the bridge was built with any other activity.
        Log.e("DEBUG", "ENTRO");
        ((MainActivity) activity).apriQrCode(idComponente);
    }

    @JavascriptInterface
    public void onError(final String errore) {
        Log.e("DEBUG", errore);
    }

    @JavascriptInterface
    public void aggiornaCredenziali(final String username, final String pass) {
        // WebView methods such as getUrl must run on the UI thread, so the check and the save are
        // posted there. The URL is read when the runnable runs, not when the script made the call.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isPaginaServer(mAppView.getUrl())) return;
                // Unlike LoginActivity, this path does not trim the values before storing them.
                Utils.salvaCredenziali(username, pass, mAppView.getContext());
            }
        });
    }

    @JavascriptInterface
    public void logga(String messaggio) {
        Log.e("DEBUG", messaggio);
    }

    @JavascriptInterface
    public void autoLogin() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The stored values may be null; callJavaScript passes them to logAndroid as
                // JavaScript null.
                if (!isPaginaServer(mAppView.getUrl())) return;
                ((MainActivity)activity).callJavaScript("logAndroid", Utils.getUsernameShared(activity), Utils.getPasswordShared(activity));
            }
        });
    }

    private static boolean isPaginaServer(String url) {
        if (url == null) return false;
        Uri pagina = Uri.parse(url);
        Uri server = Uri.parse(Utils.getIp() + ":" + Utils.getPorta());
        return server.getScheme() != null && server.getScheme().equalsIgnoreCase(pagina.getScheme())
                && server.getHost() != null && server.getHost().equalsIgnoreCase(pagina.getHost())
                && portaEffettiva(server) == portaEffettiva(pagina);
    }

    private static int portaEffettiva(Uri uri) {
        int p = uri.getPort();
        // Uri.getPort returns -1 when the URL has no explicit port; the default is then chosen
        // from the scheme.
        if (p != -1) return p;
        return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
    }

    @JavascriptInterface
    public void esci(){
        // Closes only the hosting activity; other activities in the task stay where they are.
        activity.finish();
    }
}
