/*
 * Shared constants for the preferences file and its keys, the JavaScript bridge name, the
 * user-agent suffix, the scan request code, and the server path, addresses and ports. DEBUG
 * chooses which address and port pair Utils returns.
 */
package it.codebase.spectre.costanti;

public class Costanti {

    /**
     * This is a compile-time false, so Utils picks the release address and port unless system
     * properties override them.
     */
    public static final boolean DEBUG = false;
    /**
     * Request code that MainActivity.onActivityResult matches to recognise a barcode scan result.
     */
    public static final int ACTIVITY_BARCODE = 1;

    public static final String PREF_NAME = "PREF";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    /**
     * Name under which MyJsInterface is visible to page scripts; the catch block built by
     * MainActivity.callJavaScript also calls onError through this name.
     */
    public static final String JS_INTERFACE = "JSInterface";
    public static final String TOKEN_FIREBASE = "firebaseToken";
    public static final String USER_AGENT = "CustomUserAgentSpectreMtt";

    public static final String URL_LOGIN = "/ByronWeb/spectre/login.seam";

    public static final String URL_BYRON = "https://portal.example";
    public static final String URL_BYRON_DEBUG = "http://192.168.0.159";

    public static final String PORTA_BYRON = "443";
    public static final String PORTA_BYRON_DEBUG = "8080";


    public static final String PACKAGE_ZXING = "com.srowen.bs.android";

}
