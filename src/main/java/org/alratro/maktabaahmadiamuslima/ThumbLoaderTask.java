/*
 * Loads a book thumbnail off the UI thread and puts it into an ImageView. execute takes two
 * strings: params[0], parsed as an int, and params[1]; both are passed to
 * MaktabaUtils.getThumbnail.
 */
package org.alratro.maktabaahmadiamuslima;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ThumbLoaderTask extends AsyncTask<String, Void, Bitmap> {

    private final WeakReference<ImageView> imageViewReference;

    public ThumbLoaderTask(ImageView imageView) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<>(imageView);
    }

    @Override
    public Bitmap doInBackground(String... params) {
        return getThumb(Integer.parseInt(params[0]), params[1]);
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        // A cancelled task, a null bitmap or a view that has been collected leaves the ImageView
        // unchanged.
        if (isCancelled()) {
            bitmap = null;
        }

        if (imageViewReference != null && bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    private Bitmap getThumb(int MJBN, String pdf) {
        return MaktabaUtils.getThumbnail(MJBN, pdf);
    }
}
