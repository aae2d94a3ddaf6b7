/*
 * Keeps the app's preferences as string key/value pairs read from the database through
 * DBHelper.readPreferences(), behind one lazily created shared instance. There are two loading
 * paths: initialize(context) fills the instance map preferences and keeps a DBHelper, while
 * getInstanceNew(context) fills the static map preferencesNew. Both paths pick the first writable
 * path as StoragePath when none is stored. Every setter goes through updatePreference, which
 * changes the in-memory map and then writes the same pair to the database. Integer getters parse
 * the stored text, and the directory getters append a subfolder name to StoragePath.
 */
package org.alratro.maktabaahmadiamuslima.db;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.alratro.maktabaahmadiamuslima.MaktabaUtils;

public class Settings {
    /**
     * Created on the first call to getInstance or getInstanceNew and shared by both afterwards.
     */
    private static Settings instance;

    private DBHelper dbHelper;

    /**
     * Cache of the preference table, null until initialize runs; the getters read only this map
     * and never query the database.
     */
    private HashMap<String, String> preferences;

    /**
     * Raw map that getInstanceNew fills separately from preferences; its values are cast to String
     * when read.
     */
    public static HashMap preferencesNew;


    private Settings() {
    }

    /**
     * Loads nothing, so initialize has to run before any getter that reads preferences.
     */
    public static Settings getInstance() {
        if (Settings.instance == null) {
            Settings.instance = new Settings();
        }

        return Settings.instance;
    }

    /**
     * Shares instance with getInstance. preferencesNew is read on the first call, whether or not
     * getInstance created the instance before.
     */
    public static Settings getInstanceNew(Context context) {
        if (Settings.instance == null) {
            Settings.instance = new Settings();
        }
        if (preferencesNew == null) {
            preferencesNew = DBHelper.getInstance(context).readPreferences();
            String storageLoc = getStorageLocationNew();
            // With no stored path, the first writable path becomes the default; if there are no
            // writable paths, the empty or null value is passed back as it was.
            if (storageLoc == null || storageLoc.isEmpty()) {
                List<String> paths = MaktabaUtils.getWritablePaths(context);
                MaktabaUtils.setStorageLocationNew((paths.size() > 0 ? paths.get(0) : storageLoc), context);
            }
        }

        return Settings.instance;
    }

    /**
     * Loads the map first, because getStorageLocation below reads it, and the setter needs
     * dbHelper to be assigned.
     */
    public void initialize(Context context) {
        this.dbHelper = DBHelper.getInstance(context);
        this.preferences = this.dbHelper.readPreferences();

        String storageLoc = getStorageLocation();
        if (storageLoc == null || storageLoc.isEmpty()) {
            List<String> paths = MaktabaUtils.getWritablePaths(context);
            MaktabaUtils.setStorageLocation((paths.size() > 0 ? paths.get(0) : storageLoc));
        }
    }

    public String getStorageLocation() {
        // Gives "" before initialize, and null once loaded if the StoragePath row is absent.
        return (this.preferences == null ? "" : this.preferences.get("StoragePath"));
    }

    public void setStorageLocation(String location) {
        this.updatePreference("StoragePath", location);
    }

    public String getTempDir() {
        // With a StoragePath of /storage/emulated/0 and a "/" separator, this gives
        // /storage/emulated/0/ followed by MaktabaUtils.DIR_TEMP; the directory getters below
        // build their paths the same way.
        return this.getStorageLocation() + File.separator + MaktabaUtils.DIR_TEMP;
    }

    public String getBooksDir() {
        return this.getStorageLocation() + File.separator + MaktabaUtils.DIR_BOOKS;
    }

    public String getThumbsDir() {
        return this.getStorageLocation() + File.separator + MaktabaUtils.DIR_THUMBS;
    }

    public String getPDFDir() {
        return this.getStorageLocation() + File.separator + MaktabaUtils.DIR_PDF;
    }

    public String getAppLanguage() {
        return this.preferences.get("Language");
    }

    public void setAppLanguage(String language) {
        this.updatePreference("Language", language);
    }

    public String getQuranColor() {
        return this.preferences.get("QuranTextColor");
    }

    public void setQuranColor(String color) {
        this.updatePreference("QuranTextColor", color);
    }

    public String getQuranFontSize() {
        return this.preferences.get("QuranTextFontSize");
    }

    public void setQuranFontSize(String fontSize) {
        this.updatePreference("QuranTextFontSize", fontSize);
    }

    public String getHadithFontSize() {
        return this.preferences.get("HadithTextFontSize");
    }

    public void setHadithFontSize(String fontSize) {
        this.updatePreference("HadithTextFontSize", fontSize);
    }

    public String getUrduFontSize() {
        return this.preferences.get("UrduTextFontSize");
    }

    public void setUrduFontSize(String fontSize) {
        this.updatePreference("UrduTextFontSize", fontSize);
    }

    public String getArabicFontSize() {
        return this.preferences.get("ArabicTextFontSize");
    }

    public void setArabicFontSize(String fontSize) {
        this.updatePreference("ArabicTextFontSize", fontSize);
    }

    public String getAppFontSize() {
        return this.preferences.get("AppFontSize");
    }

    public void setAppFontSize(String fontSize) {
        this.updatePreference("AppFontSize", fontSize);
    }

    public String getHadithColor() {
        return this.preferences.get("HadithTextColor");
    }

    public void setHadithColor(String color) {
        this.updatePreference("HadithTextColor", color);
    }

    public String getUrduColor() {
        return this.preferences.get("UrduTextColor");
    }

    public void setUrduColor(String color) {
        this.updatePreference("UrduTextColor", color);
    }

    public String getArabicColor() {
        return this.preferences.get("ArabicTextColor");
    }

    public void setArabicColor(String color) {
        this.updatePreference("ArabicTextColor", color);
    }

    public String getHeadingColor() {
        return this.preferences.get("HeadingTextColor");
    }

    public String getReferenceColor() {
        return this.preferences.get("ReferenceTextColor");
    }

    public void setHeadingColor(String color) {
        this.updatePreference("HeadingTextColor", color);
    }

    public void setReferenceColor(String color) {
        this.updatePreference("ReferenceTextColor", color);
    }

    public String getDefaultViewer() {
        return this.preferences.get("DefaultBookViewer");
    }

    public String getOnlyWifi() {
        return this.preferences.get("ONLY_WIFI");
    }

    public void setDefaultViewer(String option) {
        this.updatePreference("DefaultBookViewer", option);
    }

    public void setOnlyWifi(String option) {
        this.updatePreference("ONLY_WIFI", option);
    }

    /**
     * Integer.parseInt throws NumberFormatException when the row is absent (null) or not decimal
     * text; stored "42" gives 42.
     */
    public int getMaxCategory() {
        return Integer.parseInt(this.preferences.get("CategoryRowVersion"));
    }

    public void setMaxCategory(int version) {
        // version + "" stores decimal text, so 7 becomes "7", which getMaxCategory parses back to
        // 7.
        this.updatePreference("CategoryRowVersion", version + "");
    }

    public int getMaxDeleted() {
        return Integer.parseInt(this.preferences.get("DeletedRowVersion"));
    }

    public void setMaxDeleted(int version) {
        this.updatePreference("DeletedRowVersion", version + "");
    }

    public int getMaxAuthor() {
        return Integer.parseInt(this.preferences.get("AuthorRowVersion"));
    }

    public void setMaxAuthor(int version) {
        this.updatePreference("AuthorRowVersion", version + "");
    }

    public int getMaxPublisher() {
        return Integer.parseInt(this.preferences.get("PublisherRowVersion"));
    }

    public void setMaxPublisher(int version) {
        this.updatePreference("PublisherRowVersion", version + "");
    }

    public int getMaxBook() {
        return Integer.parseInt(this.preferences.get("BookRowVersion"));
    }

    public void setMaxBook(int version) {
        this.updatePreference("BookRowVersion", version + "");
    }

    public int getMaxResults() {
        return Integer.parseInt(this.preferences.get("MaxSearchResults"));
    }

    public void setMaxResults(int maxResults) {
        this.updatePreference("MaxSearchResults", maxResults + "");
    }

    public String getLastSyncDate() {
        return this.preferences.get("LastSyncDate");
    }

    public void setLastSyncDate(String date) {
        this.updatePreference("LastSyncDate", date);
    }

    /**
     * Base URL of the catalogue update service; the given default while "UpdateServiceURL" has no
     * entry.
     */
    public String getUpdateServiceUrl(String defaultUrl) {
        return this.preferences.containsKey("UpdateServiceURL") ? this.preferences.get("UpdateServiceURL") : defaultUrl;
    }
    /**
     * Stores the string as given, and getNightModeActive returns it unchanged.
     */
    public void setNigthModeActive(String active) {
        this.updatePreference("NIGHT_MODE", active);
    }

    public String getNightModeActive() {
        return getPreference("NIGHT_MODE", "NO");
    }

    /**
     * A null or missing value yields "NO"; defaultString is used only if reading the map throws,
     * in which case it is stored through updatePreference and read back.
     */
    private String getPreference(String key, String defaultString) {
        String value;
        try {
            value = this.preferences.get(key) == null ? "NO" : this.preferences.get(key);
        } catch (Exception e) {
            updatePreference(key, defaultString);
            value = preferences.get(key);
        }
        return value;
    }

    /**
     * Writes the map before the database, so later getters see the new value; it needs dbHelper
     * from initialize.
     */
    private void updatePreference(String name, String value) {
        this.preferences.remove(name);
        this.preferences.put(name, value);
        this.dbHelper.setPreference(name, value);
    }

    public static String getStorageLocationNew() {
        // Gives "" until getInstanceNew has loaded preferencesNew.
        return (preferencesNew == null ? "" : (String)preferencesNew.get("StoragePath"));
    }

    public void setStorageLocationNew(String location, Context context) {
        // Reaches the database through DBHelper.getInstance(context), so it works even if
        // initialize never ran.
        this.updatePreference("StoragePath", location, context);
    }

    /**
     * Writes preferencesNew, the instance map preferences once initialize has loaded it, and the
     * database.
     */
    private void updatePreference(String name, String value, Context context) {
        // Needs getInstanceNew to have loaded preferencesNew already, because that map is written
        // without a null check.
        preferencesNew.put(name, value);
        if (preferences != null) {
            preferences.remove(name);
            preferences.put(name, value);
        }
        DBHelper.getInstance(context).setPreference(name, value);
    }
}
