/*
 * Robolectric tests for MainActivity driving the portal inside a WebView, against a PortaleStub
 * HTTP server on a free loopback port. The activity must be fullscreen, load the portal login page
 * with a custom user agent, and inject a login with quotes escaped. It must upload the push token
 * only when both a network and a token exist. The tests also cover the "JSInterface" bridge: QR
 * scanning, with a market fallback when no scanner exists, saving credentials, auto-login on the
 * portal only, logging and closing. Back navigation must go back in the WebView history or finish
 * the activity.
 */
package it.codebase.spectre;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import it.codebase.spectre.Utils.Utils;
import it.codebase.spectre.jsInterface.MyJsInterface;
import it.codebase.spectre.spectre.activity.MainActivity;
import portale.PortaleStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PortaleStub portale;
    private MainActivity main;
    private WebView webView;
    private ShadowWebView pagina;
    private MyJsInterface ponte;

    @Before
    public void avvia() throws Exception {
        // Port 0 lets the system pick a free port, and getPorta() reads the one actually bound.
        portale = new PortaleStub(0);
        System.setProperty("portale.ip", "http://127.0.0.1");
        System.setProperty("portale.porta", String.valueOf(portale.getPorta()));
        // The apostrophe in the password exercises the escaping of the injected JavaScript.
        Utils.salvaCredenziali("Mario.Rossi", "seg'reta", app);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = main.findViewById(R.id.webView);
        pagina = shadowOf(webView);
        // The bridge object registered under "JSInterface" is called directly, standing in for
        // calls from page script. It is the same name the injected catch block reports errors to.
        ponte = (MyJsInterface) pagina.getJavascriptInterface("JSInterface");
    }

    @After
    public void ferma() {
        // Stopping the server and clearing the properties keeps each test's port and address from
        // leaking into the next.
        portale.ferma();
        System.clearProperty("portale.ip");
        System.clearProperty("portale.porta");
    }

    private static String js(String chiamata) {
        // Builds the wrapper the activity is expected to put around every injected call. For
        // example, js("f()") gives
        // "javascript:try{f()}catch(error){JSInterface.onError(error.message);}", so script errors
        // come back through the bridge.
        return "javascript:try{" + chiamata + "}catch(error){JSInterface.onError(error.message);}";
    }

    private void paginaCaricata(String url) {
        // Robolectric's WebView loads nothing, so a finished page is simulated by calling the
        // activity's own WebViewClient directly.
        pagina.getWebViewClient().onPageFinished(webView, url);
    }

    @Test
    public void apreAPienoSchermoLaLoginDelPortaleEFaIlLogin() {
        // Tests the FLAG_FULLSCREEN bit in the window flags.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("http://127.0.0.1:" + portale.getPorta() + "/ByronWeb/spectre/login.seam", pagina.getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" CustomUserAgentSpectreMtt"));

        paginaCaricata(Utils.getUrlLogin());
        // The Java literal "seg\\'reta" is the JavaScript string seg\'reta, so the apostrophe in
        // the saved password must arrive escaped.
        assertEquals(js("logAndroid('Mario.Rossi','seg\\'reta')"), pagina.getLastLoadedUrl());
    }

    @Test
    public void ilTokenArrivaAlPortaleSoloConReteEToken() throws Exception {
        paginaCaricata(Utils.getUrlLogin());
        paginaCaricata(Utils.getUrlLogin());
        app.getSharedPreferences("PREF", 0).edit().putString("firebaseToken", "tok123").commit();
        ConnectivityManager connessione = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rete = connessione.getActiveNetworkInfo();
        shadowOf(connessione).setActiveNetworkInfo(null);
        // A token now exists, but the network is cleared, so this load must not upload it either.
        paginaCaricata("http://127.0.0.1/altra");

        // Switching users before the upload shows which credentials go with the token. The server
        // records the login as "luigi", so the expected key is lowercase.
        Utils.salvaCredenziali("Luigi", "x", app);
        shadowOf(connessione).setActiveNetworkInfo(rete);
        paginaCaricata("http://127.0.0.1/altra");
        // The request reaches the server on another thread, so this polls up to 100 times at 100
        // ms, about 10 seconds, before asserting.
        for (int i = 0; i < 100 && portale.getToken("luigi") == null; i++) Thread.sleep(100);
        assertEquals("tok123", portale.getToken("luigi"));
        assertNull(portale.getToken("mario.rossi"));
    }

    @Test
    public void qrDallaPaginaArrivaAImpostaBarCode() {
        // Asks the bridge to scan a QR code for field "campo1". The activity must start the
        // scanner app for a result with the action, package and SCAN_MODE checked below.
        ponte.apriQr("campo1");
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        assertEquals("com.srowen.bs.android", scan.intent.getPackage());
        assertEquals("QR_CODE_MODE", scan.intent.getStringExtra("SCAN_MODE"));
        // Feeds back a scan result containing both a quote and a backslash.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "a'b\\c"));
        // The raw result a'b\c must reach the page as the JavaScript string 'a\'b\\c' for field
        // 'campo1'.
        assertEquals(js("impostaBarCode('campo1','a\\'b\\\\c')"), pagina.getLastLoadedUrl());
    }

    @Test
    public void senzaScannerProponeIlMarket() {
        // checkActivities(true) makes starting an activity that nothing resolves throw, so
        // launching the scanner fails and the activity shows the install dialog instead.
        shadowOf(app).checkActivities(true);
        ponte.apriQr("campo1");
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.barcode_scanner), shadowOf(dialogo).getMessage());
        // Turned off again so that the market intent fired by the dialog can start without a
        // resolving app.
        shadowOf(app).checkActivities(false);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the button click posted to the main looper before the started intent
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://search?q=pname:com.srowen.bs.android", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void ilPonteSalvaCredenzialiFaAutoLoginSoloSulPortaleELoggaEChiude() {
        ponte.aggiornaCredenziali("anna", "nuova");
        assertEquals("anna", Utils.getUsernameShared(app));
        assertEquals("nuova", Utils.getPasswordShared(app));

        // Each URL differs from the portal in one part only: host (localhost), port (default), or
        // scheme (https).
        for (String altra : new String[]{"http://localhost:" + portale.getPorta() + "/", "http://127.0.0.1/", "https://127.0.0.1:" + portale.getPorta() + "/"}) {
            webView.loadUrl(altra);
            ponte.aggiornaCredenziali("eva", "altra");
            ponte.autoLogin();
            // Off the portal, autoLogin must inject nothing, so the last loaded URL stays the page
            // itself.
            assertEquals(altra, pagina.getLastLoadedUrl());
        }
        webView.loadUrl(Utils.getUrlLogin());
        ponte.autoLogin();
        assertEquals(js("logAndroid('anna','nuova')"), pagina.getLastLoadedUrl());

        ponte.logga("ciao");
        ponte.onError("errore");
        // logga and onError must log under the "DEBUG" tag, in call order, as the last two
        // entries.
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("DEBUG");
        assertEquals("ciao", log.get(log.size() - 2).msg);
        assertEquals("errore", log.get(log.size() - 1).msg);

        ponte.esci();
        assertTrue(main.isFinishing());
    }

    @Test
    public void indietroTornaNellaStoriaOChiude() {
        // Two history entries let the first back press go back inside the WebView.
        pagina.pushEntryToHistory("http://127.0.0.1/a");
        pagina.pushEntryToHistory("http://127.0.0.1/b");
        main.onBackPressed();
        // The first press must call goBack exactly once and keep the activity open. With no
        // earlier entry left, the second press must finish it.
        assertEquals(1, pagina.getGoBackInvocations());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
