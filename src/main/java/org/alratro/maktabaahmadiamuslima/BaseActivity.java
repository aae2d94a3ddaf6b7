package org.alratro.maktabaahmadiamuslima;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the download screens, each of which asks for storage access in its own way.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Returns true when storage access is already held; otherwise requests it and returns false.
     */
    public abstract boolean isStoragePermissionGranted();
}
