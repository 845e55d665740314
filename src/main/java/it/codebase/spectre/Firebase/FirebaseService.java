/*
 * Stores each refreshed messaging token in the app's shared preferences file. MainActivity later
 * reads it from there and sends it to the server together with the stored username.
 */
package it.codebase.spectre.Firebase;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import it.codebase.spectre.costanti.Costanti;

public class FirebaseService extends FirebaseInstanceIdService {
    /**
     * Log tag shared with FirebaseHandleService.
     */
    public static final String TAG = "FIREBASE_BYRON";

    @Override
    public void onTokenRefresh() {
        String ultimoToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + ultimoToken);
        sendRegistrationToServer(ultimoToken);
    }

    public void sendRegistrationToServer(String ultimoToken) {
        SharedPreferences pref = getSharedPreferences(Costanti.PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Uses the same file and key that MainActivity.sendRegistrationToken reads. commit writes
        // synchronously, unlike the apply in Utils.salvaCredenziali, so the token is on disk
        // before this method returns.
        editor.putString(Costanti.TOKEN_FIREBASE, ultimoToken);
        // Commit the edits!
        editor.commit();
    }
}
