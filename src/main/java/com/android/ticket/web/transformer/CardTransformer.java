/*
 * Gives ViewPager pages at or to the right of the current one a stacked-card look: as such a page
 * moves away from the centre it fades, shrinks and is pulled back over the current page.
 */
package com.android.ticket.web.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CardTransformer implements ViewPager.PageTransformer {

    private final float scalingStart;

    public CardTransformer(float scalingStart) {
        // The fraction is stored as the amount to shrink, so 0.8 becomes 0.2 and a page one slot
        // away is drawn at scale 0.8.
        this.scalingStart = 1 - scalingStart;
    }

    @Override
    public void transformPage(View view, float position) {
        // ignore the left one
        if (position >= 0) {
            final int width = view.getWidth();
            final float scale = 1 - scalingStart * position;
            view.setAlpha(1 - position);
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setTranslationX(width * (1 - position) - width);
        }
    }

}
