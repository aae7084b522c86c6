/*
 * Callbacks for choosing a search location and for touches on rows.
 */
package app.adapter;

import com.ralrefen.openlauncher.model.SearchLocation;

public interface SearchLocationListener {
    void onLocationSelected(SearchLocation searchLocation);

    void onTouched();
}
