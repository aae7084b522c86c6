/*
 * Lets a caller receive a ViewPager.PageTransformer to set on its pager.
 */
package app.adapter;

import androidx.viewpager.widget.ViewPager;

public interface PageTransformerCallback {
    void setPageTransformer(ViewPager.PageTransformer pageTransformer);
}
