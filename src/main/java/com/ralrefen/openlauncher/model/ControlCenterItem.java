package com.ralrefen.openlauncher.model;

/** A slot action of the control centre: its id (1 to 20) and its name. */
public class ControlCenterItem {

    private final int id;
    private final String name;

    public ControlCenterItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
