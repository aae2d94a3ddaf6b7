package com.ortiz.touch;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for the TouchImageView library (a zoomable ImageView), which no package registry
 * serves. It has only the members the app calls: the Context constructor; setImageBitmap and
 * setScaleType come from ImageView. It shows the image without pinch zoom.
 */
public class TouchImageView extends AppCompatImageView {

    public TouchImageView(Context context) {
        super(context);
    }
}
