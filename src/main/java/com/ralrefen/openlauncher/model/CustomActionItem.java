package com.ralrefen.openlauncher.model;

/** An action a touch-button gesture can run, by its name; its position is the stored value. */
public class CustomActionItem {

    private final String name;

    public CustomActionItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
