/*
 * Robolectric tests for LoginActivity as the launcher entry point. Empty credentials show a toast,
 * and valid ones are saved through Utils and open MainActivity. Credentials saved earlier open
 * MainActivity during startup. With no active network, a toast shows and nothing starts. Each test
 * gets a fresh Robolectric application, so saved preferences do not carry over between tests.
 */
package it.codebase.spectre;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import it.codebase.spectre.Utils.Utils;
import it.codebase.spectre.spectre.activity.LoginActivity;
import it.codebase.spectre.spectre.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private LoginActivity avvia() {
        // The launch intent comes from the manifest's launcher entry, and the next line requires
        // it to name LoginActivity.
        Intent lancio = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), lancio.getComponent().getClassName());
        // setup() runs the full create, start and resume sequence, so any forwarding done at
        // startup has already happened when this returns.
        return Robolectric.buildActivity(LoginActivity.class, lancio).setup().get();
    }

    @Test
    public void loginSalvaLeCredenzialiEApreIlPortale() {
        LoginActivity login = avvia();
        // With no credentials saved yet, startup must not leave the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.username)).setText(" mario ");
        login.findViewById(R.id.login).performClick();
        assertEquals(app.getString(R.string.no_credenziali), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.password)).setText("segreta");
        login.findViewById(R.id.login).performClick();
        // The saved username is " mario " trimmed to "mario". The password is saved as typed.
        assertEquals("mario", Utils.getUsernameShared(app));
        assertEquals("segreta", Utils.getPasswordShared(app));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void credenzialiGiaSalvateApronoSubitoIlPortale() {
        // Saving before avvia() means LoginActivity finds the credentials during setup and
        // forwards without any click.
        Utils.salvaCredenziali("mario", "segreta", app);
        assertEquals(MainActivity.class.getName(), shadowOf(avvia()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void senzaReteMostraNonConnesso() {
        Utils.salvaCredenziali("mario", "segreta", app);
        // Clearing the active network makes the connectivity check fail. Credentials are saved, so
        // the missing network is the only thing that blocks forwarding.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoginActivity login = avvia();
        assertEquals(app.getString(R.string.non_connesso), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
