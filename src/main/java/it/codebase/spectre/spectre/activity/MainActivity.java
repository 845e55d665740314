/*
 * Hosts the WebView that loads the server login page and connects it to the rest of the app. On
 * start it clears cookies and cache, adds MyJsInterface, and loads Utils.getUrlLogin. On the first
 * finished login page from the configured server, it calls the page function logAndroid with the
 * stored credentials. On other page loads it sends the stored messaging token to a REST path on a
 * worker thread. callJavaScript is the single way into page scripts; barcode scans go through an
 * external scanner app and return through onActivityResult.
 */
package it.codebase.spectre.spectre.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.codebase.spectre.R;
import it.codebase.spectre.Utils.Utils;
import it.codebase.spectre.costanti.Costanti;
import it.codebase.spectre.jsInterface.MyJsInterface;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class MainActivity extends AppCompatActivity {
    private WebView webView;
    /**
     * Set by apriQrCode and read in onActivityResult, so only one scan is pending at a time; a new
     * request overwrites the previous id.
     */
    private String idComponenteCorrente;

    /**
     * Counts login-page loads from the configured server, so that only the first of them triggers
     * an automatic login.
     */
    int cont = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        // The WebView must be looked up before attaccaMetodi configures and loads it.
        initComponents();
        attaccaMetodi();
    }

    public void apriQrCode(String idComponente) {
        try {
            idComponenteCorrente = idComponente;
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            // Targets the scanner package by name. If that app is missing, startActivityForResult
            // throws ActivityNotFoundException, which is caught below and turned into the install
            // dialog.
            intent.setPackage(Costanti.PACKAGE_ZXING);
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            startActivityForResult(intent, Costanti.ACTIVITY_BARCODE);
        } catch (Exception e) {
            e.printStackTrace();
            showDownloadDialog(this, " Barcode Scanner", getResources().getString(R.string.barcode_scanner), getResources().getString(R.string.si), getResources().getString(R.string.no));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled scans and other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == Costanti.ACTIVITY_BARCODE) {
            if (data == null) return;
            String valore = data.getStringExtra("SCAN_RESULT");
            // The field id saved by apriQrCode goes back with the scanned text, so the page knows
            // which field to fill.
            callJavaScript("impostaBarCode", idComponenteCorrente, valore);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public AlertDialog showDownloadDialog(final Activity activity, CharSequence stateDescription, CharSequence message, CharSequence buttonYes, CharSequence buttonNo) {
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(activity);
        downloadDialog.setTitle(stateDescription);
        downloadDialog.setMessage(message);

        downloadDialog.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The market: scheme opens a store search for the scanner package. If nothing
                // handles it, the exception is caught and nothing happens.
                Uri uri = Uri.parse("market://search?q=pname:" + Costanti.PACKAGE_ZXING);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Hmm, market is not installed
                }
            }
        });
        // The negative button only dismisses the dialog.
        downloadDialog.setNegativeButton(buttonNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        return downloadDialog.show();
    }


    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first, and closes the activity only once there
        // is nothing left to go back to.
        if (webView.canGoBack())
            webView.goBack();
        else {
            finish();
        }
    }

    private void startWebView(String url, final String username, final String password) {
        // Every start drops the existing session cookies, so login depends on the credentials
        // passed to logAndroid.
        CookieManager.getInstance().removeAllCookie();

        WebSettings webSettings = webView.getSettings();

        // Stops the WebView itself from storing form entries; credentials are kept only in the
        // app's preferences.
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(true);
        // Added before loadUrl, so the bridge is already present on the first page that loads.
        webView.addJavascriptInterface(new MyJsInterface(webView, this), Costanti.JS_INTERFACE);
        webView.setWebViewClient(new WebViewClient() {
                                     @Override
                                     public void onPageFinished(WebView view, final String url) {
                                         // Trace: the first server login page finishes loading
                                         // with cont at 0, so logAndroid runs and cont becomes 1.
                                         // Any later login page, for example after a failed
                                         // attempt, sends the token instead. Every non-login page
                                         // also sends the token.
                                         if (url.contains("login.seam") && isPaginaServer(url)) {
                                             if (cont++ == 0) {
                                                 // These credentials were captured when startWebView
                                                 // was called and are not re-read on later page
                                                 // loads.
                                                 callJavaScript("logAndroid", username, password);
                                             } else sendRegistrationToken();
                                         } else {
                                             sendRegistrationToken();
                                         }
                                     }
                                 }
        );
        webView.clearFormData();
        webView.clearCache(true);
        // Surrounding whitespace is trimmed from the URL before loading.
        webView.loadUrl(url.trim());
    }

    private void attaccaMetodi() {
        // Appends the app's marker to the default user agent, keeping the default string intact.
        String newUA = webView.getSettings().getUserAgentString() + " " + Costanti.USER_AGENT;
        webView.getSettings().setUserAgentString(newUA);
        Log.e("DEBUG", Utils.getUrlLogin());
        // Stored credentials are read once here, at creation.
        startWebView(Utils.getUrlLogin(), Utils.getUsernameShared(this), Utils.getPasswordShared(this));
    }


    private void sendRegistrationToken() {
        // When offline, nothing is sent, and nothing here retries later.
        if (Utils.isConnesso(this)) {
            SharedPreferences pref = getSharedPreferences(Costanti.PREF_NAME, MODE_PRIVATE);
            final String ultimoToken = pref.getString(Costanti.TOKEN_FIREBASE, null);
            // A missing username becomes "", and the username is lowercased before it goes into
            // the path.
            final String login = pref.getString(Costanti.USERNAME, "").toLowerCase();
            if (ultimoToken == null || ultimoToken.equals("")) return;
            // Network I/O runs off the main thread, because Android throws
            // NetworkOnMainThreadException for network calls there.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection urlConnection = null;
                    try {
                        String ip = Utils.getIp();
                        String porta = Utils.getPorta();
                        // The URL is built as address:port, then the REST path, then the
                        // Uri.encode-d login, then the stored token appended as is.
                        URL url = new URL(ip + ":" + porta +
                                "/ByronWeb/seam/resource/rest/androidNew/aggiornaTokenSpectre/" + Uri.encode(login) + "/" + ultimoToken);
                        Log.e("TOKENFIREBASE", "MANDO TOKEN " + url.toString());
                        urlConnection = (HttpURLConnection) url.openConnection();
                        // The connect timeout is 10 seconds; the read timeout keeps its default.
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.connect();
                        // Reading the body to its end completes the request, and its content is
                        // thrown away. HttpURLConnection throws an IOException here for error
                        // statuses, which lands in the catch below.
                        try (InputStream in = urlConnection.getInputStream()) {
                            IOUtils.consume(in);
                        }
                        Log.e("TOKENFIREBASE", "MANDATO TOKEN ");
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (urlConnection != null) urlConnection.disconnect();
                    }
                }
            }).start();
        }
    }

    private void initComponents() {
        webView = findViewById(R.id.webView);
    }

    /**
     * Same check as MyJsInterface.isPaginaServer; keep the two in step so that login and
     * credential saving agree on which pages belong to the server.
     */
    private static boolean isPaginaServer(String url) {
        if (url == null) return false;
        Uri pagina = Uri.parse(url);
        Uri server = Uri.parse(Utils.getIp() + ":" + Utils.getPorta());
        return server.getScheme() != null && server.getScheme().equalsIgnoreCase(pagina.getScheme())
                && server.getHost() != null && server.getHost().equalsIgnoreCase(pagina.getHost())
                && portaEffettiva(server) == portaEffettiva(pagina);
    }

    /**
     * Same port fallback as in MyJsInterface: -1 means no explicit port, so https counts as 443
     * and everything else as 80.
     */
    private static int portaEffettiva(Uri uri) {
        int p = uri.getPort();
        if (p != -1) return p;
        return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Builds a javascript: URL that calls a page function. For example,
     * callJavaScript("impostaBarCode", "f1", "it's") produces
     * javascript:try{impostaBarCode('f1','it\'s')}catch(error){JSInterface.onError(error.message);}.
     * It calls webView.loadUrl, so it must run on the UI thread, which is why MyJsInterface calls
     * it inside runOnUiThread.
     */
    public void callJavaScript(String methodName, Object... params) {
        StringBuilder args = new StringBuilder();
        args.append("javascript:try{");
        args.append(methodName).append("(");
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            if (p instanceof String) {
                // escape backslashes first, then quotes and line breaks, so the value stays inside the JS string literal
                args.append("'").append(p.toString().replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r")).append("'");
            } else if (p == null) {
                // A null argument becomes the JavaScript literal null instead of a quoted string.
                args.append("null");
            }
            // Commas go between arguments only, never after the last one.
            if (i < params.length - 1) {
                args.append(",");
            }
        }
        // An exception thrown by the page function is caught in the page and reported through the
        // bridge's onError, which only logs it.
        args.append(")}catch(error){" + Costanti.JS_INTERFACE + ".onError(error.message);}");
        webView.loadUrl(args.toString());
    }
}
