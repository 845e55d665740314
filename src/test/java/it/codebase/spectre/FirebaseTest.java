/*
 * Robolectric tests that start the app's Firebase services the way the manifest routes them, by
 * intent action, and check what each leaves behind. A token refresh must store the current
 * instance token in the "PREF" preferences under "firebaseToken". A push must post notification 1,
 * and its title and text depend on whether a "seriale" extra is present. Either kind of push must
 * open MainActivity when tapped.
 */
package it.codebase.spectre;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.codebase.spectre.Firebase.FirebaseHandleService;
import it.codebase.spectre.Firebase.FirebaseService;
import it.codebase.spectre.spectre.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private <T extends Service> void avvia(Class<T> servizio, Intent intent) {
        // Asserts that the manifest resolves this action, within the app's own package, to exactly
        // this service class. setPackage changes the intent in place, so the intent started on the
        // next line also carries the package.
        assertEquals(servizio.getName(), app.getPackageManager().resolveService(intent.setPackage(app.getPackageName()), 0).serviceInfo.name);
        // startCommand(0, 1) passes flags 0 and start id 1, and runs the service's onStartCommand
        // on this thread before returning.
        Robolectric.buildService(servizio, intent).create().startCommand(0, 1);
    }

    private Notification push(String... coppie) {
        // Every push is sent from "portale".
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "portale");
        // Arguments are read as key, value pairs. push("oggetto", "Versione 2", "corpo", "Novità")
        // gives two extras, and an odd count throws ArrayIndexOutOfBoundsException on the last
        // key.
        for (int i = 0; i < coppie.length; i += 2) intent.putExtra(coppie[i], coppie[i + 1]);
        avvia(FirebaseHandleService.class, intent);
        // Only the notification posted with id 1 is read.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void ilNuovoTokenVieneSalvatoPerIlPortale() {
        avvia(FirebaseService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
        // Compares against the same singleton's token, so the test holds whatever value the token
        // has.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), app.getSharedPreferences("PREF", 0).getString("firebaseToken", null));
    }

    @Test
    public void pushConSerialeMostraLOggetto() {
        // With "seriale" present, the text comes from "oggetto" and the "corpo" value must not
        // appear.
        Notification notifica = push("seriale", "42", "oggetto", "Nuovo documento", "corpo", "ignorato");
        assertEquals("Spectre", notifica.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nuovo documento", notifica.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification must start MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notifica.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushSenzaSerialeMostraLAggiornamento() {
        // Without "seriale", the title becomes "ByronWeb - " plus "oggetto" ("ByronWeb - Versione
        // 2"), and "corpo" becomes the text.
        Notification notifica = push("oggetto", "Versione 2", "corpo", "Novità");
        assertEquals("ByronWeb - Versione 2", notifica.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Novità", notifica.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(notifica.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
