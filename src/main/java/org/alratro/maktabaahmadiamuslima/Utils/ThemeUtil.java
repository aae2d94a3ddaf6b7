/*
 * Stores the chosen theme name and the keep-screen-on option in the private preferences file
 * "properties" and applies them to an activity window. setupThemeActivity reads the name, writes a
 * matching status-bar color into Constants.STATUSBAR_COLOR for later use, sets the context theme,
 * tints the navigation bar through setNavColor and, when asked, sets or clears the keep-screen-on
 * flag. Unknown or missing names fall back to the Light/Default colors. Every branch applies the
 * same style resource, so themes differ only in bar colors.
 */
package org.alratro.maktabaahmadiamuslima.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import org.alratro.maktabaahmadiamuslima.R;

public class ThemeUtil {

    /**
     * These strings are display names and stored values at once: they are saved as they are in
     * preferences and matched by switch, so changing one orphans any value already stored under
     * the old text, which then falls to the default branch.
     */
    public static final String THEME_DEFAULT = "Default";
    public static final String THEME_LIGHT = "Light";
    public static final String THEME_NAVY = "Navy";
    public static final String THEME_BROWN = "Brown dust";
    public static final String THEME_GREEN = "Green";

    public static final String THEME_DARK = "Dark";
    public static final String THEME_MAROON = "Maroon";
    public static final String THEME_PINK = "Pink";
    public static final String THEME_PURPLE = "Purple";
    public static final String THEME_INDIGO = "Indigo";
    public static final String THEME_RED = "Red";
    public static final String THEME_TEAL = "Teal";
    public static final String THEME_BLUE = "Blue";
    public static final String THEME_DARK_NAVY_BLUE = "Dark Navy Blue";
    public static final String THEME_NIGHT = "Night";

    /**
     * Returns the saved name, or THEME_LIGHT when nothing has been saved yet.
     */
    public static String getTheme(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("properties", Context.MODE_PRIVATE);
        return sharedPref.getString("theme", THEME_LIGHT);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getTheme right after this sees the new name.
     */
    public static void setTheme(Context context, String theme) {
        SharedPreferences sharedPref = context.getSharedPreferences("properties", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("theme", theme);
        editor.apply();
    }

    /**
     * Every listed name and the default return the same R.style.AppTheme, so the result does not
     * depend on the saved theme.
     */
    public static int getThemeResourceID(Context context) {
        String theme = getTheme(context);
        switch (theme) {
            case THEME_NAVY:
            case THEME_LIGHT:
            case THEME_BROWN:
            case THEME_GREEN:
            case THEME_MAROON:
            case THEME_TEAL:
            case THEME_PINK:
            case THEME_PURPLE:
            case THEME_INDIGO:
            case THEME_DARK_NAVY_BLUE:
            case THEME_RED:
            case THEME_BLUE:
            case THEME_DEFAULT:
            case THEME_DARK:
            case THEME_NIGHT:
            default:
                return R.style.AppTheme;
        }
    }

    /**
     * Context.setTheme only affects views inflated afterwards, so call this before the layout is
     * set. keepScreenOn is unboxed, so null throws NullPointerException; false skips the screen-on
     * step and leaves the window's flag as it was.
     */
    public static void setupThemeActivity(Context context, Window window, Boolean keepScreenOn) {

        String theme = getTheme(context);
        // Example: a saved "Teal" sets STATUSBAR_COLOR to #009688 and later gets the
        // material_deep_teal_500 navigation color; a name such as "Sepia" reaches the default
        // branch and gets #046d81.
        switch (theme) {

            case THEME_NAVY:
                Constants.STATUSBAR_COLOR = "#360982";
                context.setTheme(R.style.AppTheme);
                break;
            case THEME_PURPLE:
                Constants.STATUSBAR_COLOR = "#480a69";
                context.setTheme(R.style.AppTheme);
                break;
            case THEME_PINK:
                Constants.STATUSBAR_COLOR = "#a50064";
                context.setTheme(R.style.AppTheme);
                break;
            case THEME_INDIGO:
                Constants.STATUSBAR_COLOR = "#00509f";
                context.setTheme(R.style.AppTheme);
                break;
            case THEME_MAROON:
                Constants.STATUSBAR_COLOR = "#5e0231";
                context.setTheme(R.style.AppTheme);
                break;
            case THEME_TEAL:
                Constants.STATUSBAR_COLOR = "#009688";
                context.setTheme(R.style.AppTheme);
                break;

            case THEME_RED:
                Constants.STATUSBAR_COLOR = "#ad2e2e";
                context.setTheme(R.style.AppTheme);
                break;
            case THEME_BROWN:
                Constants.STATUSBAR_COLOR = "#492e17";
                context.setTheme(R.style.AppTheme);
                break;
            case THEME_BLUE:
                Constants.STATUSBAR_COLOR = "#01304a";
                context.setTheme(R.style.AppTheme);
                break;
            case THEME_DARK_NAVY_BLUE:
                Constants.STATUSBAR_COLOR = "#CFB53B";
                context.setTheme(R.style.AppTheme);
                break;
            case THEME_DARK:
                Constants.STATUSBAR_COLOR = "#202020";
                context.setTheme(R.style.AppTheme);
                break;
            case THEME_GREEN:
                Constants.STATUSBAR_COLOR = "#388E3C";
                context.setTheme(R.style.AppTheme);
                break;
            case THEME_NIGHT:
                Constants.STATUSBAR_COLOR = "#202020";
                context.setTheme(R.style.AppTheme);
                break;

            case THEME_DEFAULT:
            case THEME_LIGHT:
            default:
                Constants.STATUSBAR_COLOR = "#046d81";
                context.setTheme(R.style.AppTheme);

        }
        // This runs for every theme, before the early return, so the navigation bar is tinted even
        // when keepScreenOn is false.
        setNavColor(context, window, theme);

        if(!keepScreenOn)return;
        // Only the exact text "Enabled" keeps the screen on; any other stored value, such as
        // "Disabled", clears the flag.
        if (getScreenOnOption(context).equals("Enabled")) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else{
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Reads the same "properties" file as the theme and returns "Enabled" when nothing is stored,
     * so the screen stays on by default.
     */
    public static String getScreenOnOption(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("properties", Context.MODE_PRIVATE);
        return sharedPref.getString("screenOnOption", "Enabled");
    }

    private static void setNavColor(Context context, Window window, String theme) {
        // Starts from R.color.primary so that the default branch, reached by names not listed,
        // leaves that color in place.
        int color = ContextCompat.getColor(context, R.color.primary);
        switch (theme) {
            case THEME_DEFAULT:
                color = ContextCompat.getColor(context, R.color.primary);
                break;
            case THEME_LIGHT:
                color = ContextCompat.getColor(context, R.color.primary);
                break;
            case THEME_DARK:
                color = ContextCompat.getColor(context, R.color.darker_gray);
                break;
            case THEME_GREEN:
                color = ContextCompat.getColor(context, R.color.green_dark);
                break;

            case THEME_NIGHT:
                color = ContextCompat.getColor(context, R.color.black);
                break;

            case THEME_NAVY:
                color = ContextCompat.getColor(context, R.color.blue);
                break;
            case THEME_PURPLE:
                color = ContextCompat.getColor(context, R.color.purple_200);
                break;
            case THEME_PINK:
                color = ContextCompat.getColor(context, R.color.palette_1);
                break;
            case THEME_INDIGO:
                color = ContextCompat.getColor(context, R.color.blue_light);
                break;
            case THEME_MAROON:
                color = ContextCompat.getColor(context, R.color.green_light);
                break;
            case THEME_TEAL:
                color = ContextCompat.getColor(context, R.color.material_deep_teal_500);
                break;
            case THEME_RED:
                color = ContextCompat.getColor(context, R.color.red);
                break;
            case THEME_BROWN:
                color = ContextCompat.getColor(context, R.color.material_blue_grey_900);
                break;
            case THEME_DARK_NAVY_BLUE:
                color = ContextCompat.getColor(context, R.color.material_blue_grey_800);
                break;
            case THEME_BLUE:
                color = ContextCompat.getColor(context, R.color.blue_dark);
                break;

            default:
        }
        window.setNavigationBarColor(color);
    }
}
