/*
 * Backs a two-page pager with two views built once in the constructor and kept for the adapter's
 * whole life. Pages are added to and removed from the container as the pager asks, so their state
 * survives going off screen. The getters return those same instances.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.view.FirstPageView;
import app.view.SecondPageView;

public class HomePagerAdapter extends PagerAdapter {

    private FirstPageView firstPage;
    private SecondPageView secondPage;
    private Context context;

    public HomePagerAdapter(Context context) {
        this.context = context;
        firstPage = new FirstPageView(context);
        secondPage = new SecondPageView(context);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Any position other than 0 gets the second page; getCount keeps positions to 0 and 1.
        if (position == 0) {
            container.addView(firstPage);
            return firstPage;
        }

        container.addView(secondPage);
        return secondPage;
    }

    public FirstPageView getFirstPage() {
        return firstPage;
    }

    public SecondPageView getSecondPage() {
        return secondPage;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles are just "0" and "1".
        return position + "";
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // This works because instantiateItem returns the page view itself as its key.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
