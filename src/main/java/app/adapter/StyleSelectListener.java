/*
 * Callback that receives the font style picked from the style list.
 */
package app.adapter;

import com.alnolor.base.dao.BaseTypeface;

public interface StyleSelectListener {
    void onStyleSelected(BaseTypeface.STYLE style);
}
