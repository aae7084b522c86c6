package com.ralrefen.openlauncher.model;

import app.core.AppDatabase;
import com.ralrefen.openlauncher.Application;
import state.ItemState;

/** An app in the hidden-apps list: its item, whose state is stored as the user toggles it. */
public class HideAppItem {

    private final Item item;

    public HideAppItem(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public ItemState getCurrentState() {
        return item.getState();
    }

    /** Stores the state: Gone hides the app from the desktop, dock and app library. */
    public void setCurrentState(ItemState state) {
        AppDatabase.getInstance(Application.getInstance()).setItemState(item, state);
    }

    public void changeToVisible() {
        setCurrentState(ItemState.Visible);
    }
}
