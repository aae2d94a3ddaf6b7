/*
 * Shows the about screen: the app name, the build's version name, and the app name upper-cased in
 * the default locale as the action bar title.
 */
package org.alratro.maktabaahmadiamuslima;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so it takes effect before any view is
        // inflated.
        MaktabaUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        MaktabaUtils.setLocale(this);
        setContentView(R.layout.activity_about);

        ((TextView) findViewById(R.id.tv_app_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.tv_version)).setText(BuildConfig.VERSION_NAME);

        MaktabaUtils.customizeActionBar(getSupportActionBar(), this, getString(R.string.app_name).toUpperCase(Locale.getDefault()));
    }
}
