/*
 * Callbacks for resetting the theme category and for selecting a category page.
 */
package app.adapter;

public interface CategoryListener {
    void onCategoryReset();

    void onCategoryPageSelected(int position);
}
