/*
 * Static helpers for network status, the server address and the credentials kept in shared
 * preferences. The address comes from the system properties "portale.ip" and "portale.porta" when
 * they are set. Otherwise it comes from the Costanti values picked by DEBUG. Credentials live in
 * the same preferences file as the messaging token.
 */
package it.codebase.spectre.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import it.codebase.spectre.costanti.Costanti;

public class Utils {
    public static boolean isConnesso(Context ctx) {
        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A network that is still connecting counts as connected. When there is no active network
        // at all, the result is false.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public static String getUrlLogin() {
        // With DEBUG false and no system properties set, this gives the release address, then
        // ":443", then the login path. The address constant already holds the scheme, so the
        // result is a complete URL.
        return getIp() + ":" + getPorta() + Costanti.URL_LOGIN;
    }


    /**
     * Values are stored exactly as passed in, with no trimming. apply updates the in-memory
     * preferences immediately and writes to disk later, so readers in this process see the new
     * pair at once.
     */
    public static void salvaCredenziali(String username, String pass, Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(Costanti.PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Costanti.USERNAME, username);
        editor.putString(Costanti.PASSWORD, pass);
        // Commit the edits!
        editor.apply();
    }

    public static String getUsernameShared(Context ctx){
        SharedPreferences pref = ctx.getSharedPreferences(Costanti.PREF_NAME, Context.MODE_PRIVATE);
        // Returns null when nothing has been saved; LoginActivity uses that null to decide whether
        // to open MainActivity.
        return pref.getString(Costanti.USERNAME, null);
    }
    public static String getPasswordShared(Context ctx){
        SharedPreferences pref = ctx.getSharedPreferences(Costanti.PREF_NAME, Context.MODE_PRIVATE);
        return pref.getString(Costanti.PASSWORD, null);
    }


    public static String getIp() {
        // A system property, when set, takes precedence over both constants.
        return System.getProperty("portale.ip", Costanti.DEBUG ? Costanti.URL_BYRON_DEBUG : Costanti.URL_BYRON);
    }

    public static String getPorta() {
        return System.getProperty("portale.porta", Costanti.DEBUG ? Costanti.PORTA_BYRON_DEBUG : Costanti.PORTA_BYRON);
    }

}
