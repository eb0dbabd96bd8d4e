/*
 * Scales ViewPager pages by their distance from the centre, so the centred page is drawn 1.2 times
 * larger and shrinks linearly to normal size one page away, with a small horizontal nudge toward
 * the centre; pages farther out are reset to scale 1.
 */
package com.ralviza.zuogecailing.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

//幻灯片效果的类
public class CardTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        if (Math.abs(position) <= 1) {
            // Linear interpolation from 1.2 at position 0 down to 1.0 at ±1; for example position
            // 0.5 gives 0.5 * 0.2 + 1 = 1.1.
            final float scale = (1 - Math.abs(position)) * (MAX_SCALE - MIN_SCALE) + MIN_SCALE;
            page.setScaleX(scale);
            // Right-hand pages move left and left-hand pages move right by twice the scale, about
            // 2 to 2.4 pixels; at exactly 0 no translation is set.
            if (position > 0) {
                page.setTranslationX(-scale * 2);
            } else if (position < 0) {
                page.setTranslationX(scale * 2);
            }
            page.setScaleY(scale);
        } else {
            // Pages more than one position away on either side are reset to full size.
            page.setScaleX(1);
            page.setScaleY(1);
        }
    }
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 1.2f;
}
