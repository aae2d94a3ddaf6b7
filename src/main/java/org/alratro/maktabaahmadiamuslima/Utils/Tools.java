/*
 * Helpers for activity screens: two tint the status bar, one renders a view to a bitmap and one
 * shares a bitmap through the system chooser. The status-bar helper without a color argument reads
 * Constants.STATUSBAR_COLOR, which ThemeUtil.setupThemeActivity fills, so that call must come
 * first to get the current theme's color. The theme picker stores the choice through
 * ThemeUtil.setTheme and relaunches the screen, keeping the pick in the static selectedThemeIndex
 * between the list click and the OK button.
 */
package org.alratro.maktabaahmadiamuslima.Utils;

import static org.alratro.maktabaahmadiamuslima.Utils.ThemeUtil.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AlertDialog;

public class Tools {

    /**
     * Below Lollipop this does nothing. Color.parseColor throws IllegalArgumentException when
     * STATUSBAR_COLOR is not a valid color string.
     */
    public static void setSystemBarColor(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = act.getWindow();
            // The window must draw its own bar backgrounds and the status bar must not be
            // translucent, or setStatusBarColor has no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(Constants.STATUSBAR_COLOR));
        }
    }

    /**
     * color is a resource id, which is resolved here to a color value; passing a raw color int
     * instead fails the lookup with Resources.NotFoundException.
     */
    public static void setSystemBarColor(Activity act, @ColorRes int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = act.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(act.getResources().getColor(color));
        }
    }

    /**
     * Returns null for a null view. The view is drawn at its current size, so a view not yet laid
     * out has a width or height of 0 and createBitmap throws; a 1080 by 1920 view takes 1080 ×
     * 1920 × 4 = 8,294,400 bytes.
     */
    public static Bitmap getBitmapByView(View v) {
        Bitmap bitmap = null;
        if (v != null) {
            bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            v.draw(canvas);
        }
        return bitmap;
    }

    public static void shareBitMap(Bitmap bitmap, Context context,String msg) {
        // Each call adds a new image titled "title" to the shared image store, and the returned
        // string is its content URI.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "title", null);
        // insertImage returns null when the image cannot be stored; there is then nothing to share.
        if (path == null) {
            return;
        }
        Uri imageUri = Uri.parse(path);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
        context.startActivity(Intent.createChooser(shareIntent, "Share"));
    }



    public static void setTheme(Activity activity, Intent intent) {

        // Only these three names are offered. Picking "Green" (which 2) stores index 2, and
        // pressing OK then saves THEME_GREEN.
        CharSequence[] items = {
                THEME_DEFAULT,THEME_BROWN, THEME_GREEN

        };
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("Select Theme");
        // -1 preselects nothing. If OK is pressed without a pick, selectedThemeIndex keeps its
        // previous value, and at startup that is -1, which saves nothing.
        dialog.setSingleChoiceItems(items, -1,
                (dialogInterface, which) -> {
                    // Turns the picked name into an index in selectedThemeIndex. Every theme is
                    // mapped even though only three are offered.
                    CharSequence item=items[which];
                    // == compares references. It matches because items holds the same constant
                    // objects as the THEME_ names, but a name built at run time with equal text
                    // would match no branch.
                    if (item==THEME_BLUE) {
                        selectedThemeIndex = 0;
                    } else if (item==THEME_DARK) {
                        selectedThemeIndex = 1;
                    } else if (item==THEME_GREEN) {
                        selectedThemeIndex = 2;
                    } else if (item==THEME_INDIGO) {
                        selectedThemeIndex = 3;
                    } else if (item==THEME_RED) {
                        selectedThemeIndex = 4;
                    } else if (item==THEME_MAROON) {
                        selectedThemeIndex = 5;
                    } else if (item==THEME_NAVY) {
                        selectedThemeIndex = 6;
                    } else if (item==THEME_PINK) {
                        selectedThemeIndex = 7;
                    } else if (item==THEME_PURPLE) {
                        selectedThemeIndex = 8;
                    } else if (item==THEME_TEAL) {
                        selectedThemeIndex = 9;
                    } else if (item==THEME_BROWN) {
                        selectedThemeIndex = 10;
                    } else if (item==THEME_DARK_NAVY_BLUE) {
                        selectedThemeIndex = 11;
                    }else if (item==THEME_DEFAULT) {
                        selectedThemeIndex = 12;
                    }
                });
        // Turns selectedThemeIndex back into a name. An index outside 0..12 saves nothing but
        // still restarts the screen.
        dialog.setPositiveButton("OK", (dialogInterface, which) -> {
            if (selectedThemeIndex == 0) {
                ThemeUtil.setTheme(activity, THEME_BLUE);
            } else if (selectedThemeIndex == 1) {
                ThemeUtil.setTheme(activity, THEME_DARK);
            } else if (selectedThemeIndex == 2) {
                ThemeUtil.setTheme(activity, THEME_GREEN);
            } else if (selectedThemeIndex == 3) {
                ThemeUtil.setTheme(activity, THEME_INDIGO);
            } else if (selectedThemeIndex == 4) {
                ThemeUtil.setTheme(activity, THEME_RED);
            } else if (selectedThemeIndex == 5) {
                ThemeUtil.setTheme(activity, THEME_MAROON);
            } else if (selectedThemeIndex == 6) {
                ThemeUtil.setTheme(activity, THEME_NAVY);
            } else if (selectedThemeIndex == 7) {
                ThemeUtil.setTheme(activity, THEME_PINK);
            } else if (selectedThemeIndex == 8) {
                ThemeUtil.setTheme(activity, THEME_PURPLE);
            } else if (selectedThemeIndex == 9) {
                ThemeUtil.setTheme(activity, THEME_TEAL);
            } else if (selectedThemeIndex == 10) {
                ThemeUtil.setTheme(activity,THEME_BROWN);
            } else if (selectedThemeIndex == 11) {
                ThemeUtil.setTheme(activity,THEME_DARK_NAVY_BLUE);
            } else if (selectedThemeIndex == 12) {
                ThemeUtil.setTheme(activity,THEME_DEFAULT);
            }
            // The current screen is closed and intent starts a new one, so the next screen is
            // built only after the preference has been saved.
            activity.finish();
            activity.startActivity(intent);
        });
        dialog.show();
    }


    /**
     * This is static, so a pick outlives the dialog and the activity; nothing here sets it back to
     * -1.
     */
    public static int selectedThemeIndex = -1;
}
