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
     * Uses whatever STATUSBAR_COLOR currently holds. setupThemeActivity must run first for the
     * current theme's color. Below API 21 nothing changes.
     */
    public static void setSystemBarColor(Activity act) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = act.getWindow();
            // A custom status bar color only shows when the window draws the system bar
            // backgrounds and is not translucent.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(Constants.STATUSBAR_COLOR));
        }
    }

    /**
     * color is a color resource ID, not an ARGB value.
     */
    public static void setSystemBarColor(Activity act, @ColorRes int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = act.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(act.getResources().getColor(color));
        }
    }

    /**
     * Returns null for a null view. The view must already be laid out, because a zero width or
     * height makes createBitmap throw. A 1080x1920 view needs 1080*1920*4 = 8,294,400 bytes in
     * ARGB_8888.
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
        // Every share first writes a new image titled "title" into the shared MediaStore.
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



    /**
     * Offers three themes. OK saves the choice, then restarts the screen by finishing it and
     * starting intent, so the new theme applies on the next setupThemeActivity.
     */
    public static void setTheme(Activity activity, Intent intent) {

        CharSequence[] items = {
                THEME_DEFAULT,THEME_BROWN, THEME_GREEN

        };
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("Select Theme");
        // -1 preselects nothing. If OK is pressed without a pick, from keeps its previous value,
        // and at startup that is -1, which saves nothing.
        dialog.setSingleChoiceItems(items, -1,
                (dialog1, which) -> {
                    // Turns the picked name into an index in from. Every theme is mapped even
                    // though only three are offered.
                    CharSequence item=items[which];
                    if (item==THEME_BLUE) {
                        from = 0;
                    } else if (item==THEME_DARK) {
                        from = 1;
                    } else if (item==THEME_GREEN) {
                        from = 2;
                    } else if (item==THEME_INDIGO) {
                        from = 3;
                    } else if (item==THEME_RED) {
                        from = 4;
                    } else if (item==THEME_MAROON) {
                        from = 5;
                    } else if (item==THEME_NAVY) {
                        from = 6;
                    } else if (item==THEME_PINK) {
                        from = 7;
                    } else if (item==THEME_PURPLE) {
                        from = 8;
                    } else if (item==THEME_TEAL) {
                        from = 9;
                    } else if (item==THEME_BROWN) {
                        from = 10;
                    } else if (item==THEME_DARK_NAVY_BLUE) {
                        from = 11;
                    }else if (item==THEME_DEFAULT) {
                        from = 12;
                    }
                });
        // Turns from back into a name. An index outside 0..12 saves nothing but still restarts the
        // screen.
        dialog.setPositiveButton("OK", (dialog12, which) -> {
            if (from == 0) {
                ThemeUtil.setTheme(activity, THEME_BLUE);
            } else if (from == 1) {
                ThemeUtil.setTheme(activity, THEME_DARK);
            } else if (from == 2) {
                ThemeUtil.setTheme(activity, THEME_GREEN);
            } else if (from == 3) {
                ThemeUtil.setTheme(activity, THEME_INDIGO);
            } else if (from == 4) {
                ThemeUtil.setTheme(activity, THEME_RED);
            } else if (from == 5) {
                ThemeUtil.setTheme(activity, THEME_MAROON);
            } else if (from == 6) {
                ThemeUtil.setTheme(activity, THEME_NAVY);
            } else if (from == 7) {
                ThemeUtil.setTheme(activity, THEME_PINK);
            } else if (from == 8) {
                ThemeUtil.setTheme(activity, THEME_PURPLE);
            } else if (from == 9) {
                ThemeUtil.setTheme(activity, THEME_TEAL);
            } else if (from == 10) {
                ThemeUtil.setTheme(activity,THEME_BROWN);
            } else if (from == 11) {
                ThemeUtil.setTheme(activity,THEME_DARK_NAVY_BLUE);
            } else if (from == 12) {
                ThemeUtil.setTheme(activity,THEME_DEFAULT);
            }
            // The old instance is finished before intent starts a fresh one with the saved theme.
            activity.finish();
            activity.startActivity(intent);
        });
        dialog.show();
    }


    /**
     * Static, so the last pick persists across dialogs and activities.
     */
    public static int from = -1;
}
