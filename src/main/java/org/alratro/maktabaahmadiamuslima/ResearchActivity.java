/*
 * Shows the research screen: applies the theme before super.onCreate, sets the locale, loads the
 * layout and puts the upper-cased research title in the action bar.
 */
package org.alratro.maktabaahmadiamuslima;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class ResearchActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        MaktabaUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        MaktabaUtils.setLocale(this);
        setContentView(R.layout.activity_research);
        MaktabaUtils.customizeActionBar(getSupportActionBar(), this, getString(R.string.action_research).toUpperCase(Locale.getDefault()));
    }
}
