/*
 * Collects a username and password and saves them, trimmed, to shared preferences. It opens
 * MainActivity when the network is available and both stored values exist. checkLogin runs once at
 * creation, so a pair saved earlier goes straight to MainActivity, and it runs again after each
 * save from the form. The activity is not finished after starting MainActivity, so it stays
 * underneath in the back stack. When offline, it only shows a toast and leaves the form in place.
 */
package it.codebase.spectre.spectre.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import it.codebase.spectre.R;
import it.codebase.spectre.Utils.Utils;

public class LoginActivity extends AppCompatActivity {
    private Button login;
    private EditText username;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Views must be looked up before attaccaMetodi, otherwise getLogin returns null there.
        initComponents();
        attaccaMetodi();
        checkLogin();
    }

    private void checkLogin(){
        // The offline check comes first, so even stored credentials do not open MainActivity
        // without a network.
        if (!Utils.isConnesso(this)) {
            Toast.makeText(this, R.string.non_connesso , Toast.LENGTH_SHORT).show();
            return;
        }
        String username = Utils.getUsernameShared(this);
        String password = Utils.getPasswordShared(this);
        // Only null is checked here; salvaCredenziali always writes both keys together.
        if (username != null && password != null){
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    private void initComponents() {
        // findViewById's generic return type lets each result go to the typed setter without a
        // cast.
        setLogin(findViewById(R.id.login));
        setUsername(findViewById(R.id.username));
        setPassword(findViewById(R.id.password));
    }

    private void attaccaMetodi() {
        getLogin().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields that are empty or hold only whitespace are rejected; accepted values are
                // trimmed before they are stored.
                if (!username.getText().toString().trim().equals("") && !password.getText().toString().trim().equals("")){
                    Utils.salvaCredenziali(username.getText().toString().trim(), password.getText().toString().trim(), getApplicationContext());
                    // Reads back the pair just written, which apply has already placed in the
                    // in-memory preferences.
                    checkLogin();
                }else{
                    Toast.makeText(LoginActivity.this, R.string.no_credenziali , Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public Button getLogin() {
        return login;
    }

    public void setLogin(Button login) {
        this.login = login;
    }

    public EditText getUsername() {
        return username;
    }

    public void setUsername(EditText username) {
        this.username = username;
    }

    public EditText getPassword() {
        return password;
    }

    public void setPassword(EditText password) {
        this.password = password;
    }

}
