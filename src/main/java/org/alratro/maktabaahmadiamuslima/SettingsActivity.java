/*
 * Shows and edits the user's reading preferences. Each value is read from the Settings singleton
 * when the screen is built and written back as soon as a control changes. initViews fills the
 * colour buttons, font-size labels, storage path, result limit and three switches, and the public
 * click methods and onClick handle later taps. Choosing a colour takes two steps: colorButtonClick
 * records the pressed button in colorCaller and opens ColorDialog, then colorSelected uses that
 * button's id to pick which colour setting to store. Language and night-mode changes ask the user
 * to reopen the app.
 */
package org.alratro.maktabaahmadiamuslima;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import org.alratro.maktabaahmadiamuslima.db.Settings;
import org.alratro.maktabaahmadiamuslima.dialog.ColorDialog;
import org.alratro.maktabaahmadiamuslima.dialog.StorageLocationDialog;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvQuranFontSize;
    private TextView tvHadithFontSize;
    private TextView tvUrduFontSize;
    private TextView tvArabicFontSize;
    private TextView tvStorageLoc;
    public TextView tvMaxResults;
    private Switch switchLanguage;
    private Switch switchNightMode;
    private Switch switchWifi;
    private Button btnImportBooks;
    private Button btnQuranColor;
    private Button btnHadithColor;
    private Button btnUrduColor;
    private Button btnArabicColor;
    private Button btnReferenceColor;
    private Button btnHeadingColor;
    /**
     * Button that most recently opened ColorDialog; colorSelected switches on its id, so
     * colorButtonClick must have run before a colour comes back.
     */
    private Button colorCaller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, and setLocale runs before setContentView, so whatever they
        // apply is in place before the layout is inflated and strings are read.
        MaktabaUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        MaktabaUtils.setLocale(this);

        setContentView(R.layout.activity_settings);
        initViews();
        MaktabaUtils.customizeActionBar(getSupportActionBar(), this, getString(R.string.action_settings).toUpperCase(Locale.getDefault()));
    }

    private void initViews() {

        this.btnQuranColor = (Button) findViewById(R.id.btn_quran_color);
        // Each colour setting is a string passed to Color.parseColor, which throws
        // IllegalArgumentException for text it cannot parse; colorSelected writes values in the
        // #RRGGBB form it accepts.
        this.btnQuranColor.setBackgroundColor(Color.parseColor(Settings.getInstance().getQuranColor()));

        this.btnHadithColor = (Button) findViewById(R.id.btn_hadith_color);
        this.btnHadithColor.setBackgroundColor(Color.parseColor(Settings.getInstance().getHadithColor()));

        this.btnImportBooks = (Button) findViewById(R.id.btn_import_books);
        this.btnImportBooks.setOnClickListener(this);

        this.btnUrduColor = (Button) findViewById(R.id.btn_urdu_color);
        this.btnUrduColor.setBackgroundColor(Color.parseColor(Settings.getInstance().getUrduColor()));

        this.btnArabicColor = (Button) findViewById(R.id.btn_arabic_color);
        this.btnArabicColor.setBackgroundColor(Color.parseColor(Settings.getInstance().getArabicColor()));

        this.btnHeadingColor = (Button) findViewById(R.id.btn_heading_color);
        this.btnHeadingColor.setBackgroundColor(Color.parseColor(Settings.getInstance().getHeadingColor()));

        this.btnReferenceColor = (Button) findViewById(R.id.btn_reference_color);
        this.btnReferenceColor.setBackgroundColor(Color.parseColor(Settings.getInstance().getReferenceColor()));


        this.tvQuranFontSize = (TextView) findViewById(R.id.tv_quranfontsize);
        // The font-size labels also hold the working value: incrementViewValue and
        // decrementViewValue parse this text, so it must stay a plain integer string.
        this.tvQuranFontSize.setText(Settings.getInstance().getQuranFontSize());

        this.tvHadithFontSize = (TextView) findViewById(R.id.tv_hadithfontsize);
        this.tvHadithFontSize.setText(Settings.getInstance().getHadithFontSize());

        this.tvUrduFontSize = (TextView) findViewById(R.id.tv_urdufontsize);
        this.tvUrduFontSize.setText(Settings.getInstance().getUrduFontSize());

        this.tvArabicFontSize = (TextView) findViewById(R.id.tv_arabicfontsize);
        this.tvArabicFontSize.setText(Settings.getInstance().getArabicFontSize());

        this.tvStorageLoc = (TextView) findViewById(R.id.tv_storageloc);
        this.tvStorageLoc.setText(Settings.getInstance().getStorageLocation());
        tvStorageLoc.setPaintFlags(tvStorageLoc.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        this.tvMaxResults = (TextView) findViewById(R.id.tv_max_results);
        // Underlined below like the storage label; tapping it opens the limit dialog through
        // setMaxSearchResults.
        this.tvMaxResults.setText(String.valueOf(Settings.getInstance().getMaxResults()));
        this.tvMaxResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMaxSearchResults();
            }
        });
        tvMaxResults.setPaintFlags(tvMaxResults.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        switchLanguage = (Switch) this.findViewById(R.id.switch_language);
        // Any stored language other than exactly "English" shows the switch off, and the off
        // position stands for the Urdu value written by the listener.
        switchLanguage.setChecked("English".equals(Settings.getInstance().getAppLanguage()));
        // The listener is attached after setChecked, so restoring the saved state neither writes
        // the setting back nor shows the toast.
        switchLanguage.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                Settings.getInstance().setAppLanguage("English");
                // Stores the choice and calls MaktabaUtils.changeLocale for this activity; the
                // toast below still tells the user to reopen the app.
                MaktabaUtils.changeLocale(SettingsActivity.this, "English");
            } else {
                Settings.getInstance().setAppLanguage("اردو");
                MaktabaUtils.changeLocale(SettingsActivity.this, "اردو");
            }
            Toast toast = Toast.makeText(SettingsActivity.this, R.string.close_and_reopen_maktaba, Toast.LENGTH_SHORT);
            toast.show();
        });

        switchNightMode = (Switch) this.findViewById(R.id.switch_night_mode);
        switchNightMode.setChecked("YES".equals(Settings.getInstance().getNightModeActive()));
        // Only the stored YES/NO flag changes here; nothing in this listener re-themes the screen
        // that is already showing.
        switchNightMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                Settings.getInstance().setNigthModeActive("YES");
            } else {
                Settings.getInstance().setNigthModeActive("NO");
            }

            Toast toast = Toast.makeText(SettingsActivity.this, R.string.close_and_reopen_maktaba, Toast.LENGTH_SHORT);
            toast.show();
        });

        switchWifi = (Switch) this.findViewById(R.id.switch_wifi);
        switchWifi.setChecked("YES".equals(Settings.getInstance().getOnlyWifi()));
        // Stores YES or NO in the same way as night mode, but shows no restart toast.
        switchWifi.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                Settings.getInstance().setOnlyWifi("YES");
            } else {
                Settings.getInstance().setOnlyWifi("NO");
            }
        });
    }

    /**
     * Opens a numeric input dialog prefilled with the current limit. On OK the parsed number is
     * stored and shown in tvMaxResults; on Cancel nothing changes.
     */
    public void setMaxSearchResults() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.set_limit_of_search_results));

        final EditText input = new EditText(this);
        // Number input without the signed flag, so the usual keypad offers no minus sign; zero is
        // still accepted and stored as entered.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(String.valueOf(Settings.getInstance().getMaxResults()));
        builder.setView(input);

        builder.setPositiveButton(R.string.action_ok, (dialogInterface, i) -> {
            int numOfResults;
            try {
                numOfResults = Integer.parseInt(input.getText().toString());
            } catch (NumberFormatException e) {
                // empty or out-of-range input keeps the current limit
                return;
            }
            Settings.getInstance().setMaxResults(numOfResults);
            tvMaxResults.setText(numOfResults + "");
        });
        builder.setNegativeButton(R.string.action_cancel, (dialogInterface, i) -> {
            // canceled
        });

        // Create the AlertDialog
        final AlertDialog dialog = builder.create();
        // Typefaces are set in the show listener because the dialog's buttons and message view are
        // looked up only once the dialog is showing.
        dialog.setOnShowListener(dialogInterface -> {
            Typeface urduFont = MaktabaUtils.getUrduFont(getApplicationContext());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(urduFont);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(urduFont);
            TextView textView = dialog.findViewById(android.R.id.message);
            textView.setTypeface(urduFont);
        });
        dialog.show();
    }


    @Override
    public void onClick(View v) {
        // Only the import button registers this activity as its click listener; any other id falls
        // through with no effect.
        switch (v.getId()) {
            case R.id.btn_import_books:
                MaktabaUtils.importBooks(SettingsActivity.this);
                break;
        }
    }

    /**
     * Each font-size button id maps to its label. The label is updated first and the same string
     * is stored, so the screen and the setting stay equal. Unlisted ids do nothing.
     */
    public void plusButtonClick(View v) {
        switch (v.getId()) {
            case R.id.btn_quranfontsize_plus:
                Settings.getInstance().setQuranFontSize(incrementViewValue(tvQuranFontSize));
                break;
            case R.id.btn_hadithfontsize_plus:
                Settings.getInstance().setHadithFontSize(incrementViewValue(tvHadithFontSize));
                break;
            case R.id.btn_urdufontsize_plus:
                Settings.getInstance().setUrduFontSize(incrementViewValue(tvUrduFontSize));
                break;
            case R.id.btn_arabicfontsize_plus:
                Settings.getInstance().setArabicFontSize(incrementViewValue(tvArabicFontSize));
                break;
        }
    }

    /**
     * Mirrors plusButtonClick with a step of minus one for the same four labels.
     */
    public void minButtonClick(View v) {
        switch (v.getId()) {
            case R.id.btn_quranfontsize_min:
                Settings.getInstance().setQuranFontSize(decrementViewValue(tvQuranFontSize));
                break;
            case R.id.btn_hadithfontsize_min:
                Settings.getInstance().setHadithFontSize(decrementViewValue(tvHadithFontSize));
                break;
            case R.id.btn_urdufontsize_min:
                Settings.getInstance().setUrduFontSize(decrementViewValue(tvUrduFontSize));
                break;
            case R.id.btn_arabicfontsize_min:
                Settings.getInstance().setArabicFontSize(decrementViewValue(tvArabicFontSize));
                break;
        }
    }

    /**
     * Parses the label, adds one, writes the result back and returns the new text for the caller
     * to store; "14" becomes "15". Text that is not an integer throws NumberFormatException.
     */
    private String incrementViewValue(TextView tv) {
        int newValue = Integer.parseInt(tv.getText().toString()) + 1;
        String newValueStr = String.valueOf(newValue);
        tv.setText(newValueStr);
        return newValueStr;
    }

    private String decrementViewValue(TextView tv) {
        int newValue = Integer.parseInt(tv.getText().toString()) - 1;
        String newValueStr = String.valueOf(newValue);
        tv.setText(newValueStr);
        return newValueStr;
    }

    /**
     * Hands this activity to StorageLocationDialog through setData before showing it; the
     * storage_locations string is used as the fragment tag.
     */
    public void changeStorageClick(View v) {
        StorageLocationDialog dialog = new StorageLocationDialog();
        dialog.setData(SettingsActivity.this);
        dialog.show(getFragmentManager(), getString(R.string.storage_locations));
    }

    /**
     * Uses the framework FragmentManager from getFragmentManager, as changeStorageClick does; the
     * color string is the fragment tag.
     */
    public void colorButtonClick(View v) {
        this.colorCaller = (Button) v;
        ColorDialog dialog = new ColorDialog();
        dialog.setCaller(SettingsActivity.this);
        dialog.show(getFragmentManager(), getString(R.string.color));
    }

    /**
     * Shows the new path in the underlined label, then passes it to
     * MaktabaUtils.setStorageLocation; this method does not write to Settings directly.
     */
    public void setStorageLocation(String location) {
        tvStorageLoc.setText(location);
        MaktabaUtils.setStorageLocation(location);
    }

    public void colorSelected(int color) {
        colorCaller.setBackgroundColor(color);
        // Masking with 0xFFFFFF drops the alpha byte, and %06X pads to six upper-case hex digits,
        // so 0xFF0A1B2C becomes "#0A1B2C", the form initViews later passes to Color.parseColor.
        // The button itself keeps the full colour, alpha included.
        String hexColor = String.format("#%06X", (0xFFFFFF & color));
        switch (colorCaller.getId()) {
            case R.id.btn_quran_color:
                Settings.getInstance().setQuranColor(hexColor);
                break;
            case R.id.btn_hadith_color:
                Settings.getInstance().setHadithColor(hexColor);
                break;
            case R.id.btn_urdu_color:
                Settings.getInstance().setUrduColor(hexColor);
                break;
            case R.id.btn_arabic_color:
                Settings.getInstance().setArabicColor(hexColor);
                break;
            case R.id.btn_reference_color:
                Settings.getInstance().setReferenceColor(hexColor);
                break;
            case R.id.btn_heading_color:
                Settings.getInstance().setHeadingColor(hexColor);
                break;
        }
    }
}
