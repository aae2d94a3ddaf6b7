/*
 * Text view that sets its typeface to the font from MaktabaUtils.getUrduFont in every constructor,
 * so it gets that font whether it is built in code or inflated from XML.
 */
package org.alratro.maktabaahmadiamuslima;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class UrduTextView extends AppCompatTextView {


    public UrduTextView(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public UrduTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public UrduTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }

    /**
     * Runs after super, so it replaces any typeface that the inherited style or XML attributes
     * set.
     */
    private void applyCustomFont(Context context) {
        Typeface customFont = MaktabaUtils.getUrduFont(context);
        setTypeface(customFont);
    }
}
