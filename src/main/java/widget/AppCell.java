package widget;

import android.content.Context;

import com.ralrefen.openlauncher.model.App;
import com.ralrefen.openlauncher.model.Item;

/** An app's icon in an opened app-library folder: an AppItemView for the app's item. */
public class AppCell extends AppItemView {

    public AppCell(Context context, Item item) {
        super(context, item);
    }

    /** Makes the cell of an app at a folder cell. */
    public static class AppCellBuilder {

        private final Context context;
        private Item item;

        public AppCellBuilder(Context context) {
            this.context = context;
        }

        public AppCellBuilder setApp(App app, int x, int y) {
            item = Item.newAppItem(app);
            item.setX(x);
            item.setY(y);
            return this;
        }

        public AppCell getView() {
            return new AppCell(context, item);
        }
    }
}
