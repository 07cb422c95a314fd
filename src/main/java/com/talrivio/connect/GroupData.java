package com.talrivio.connect;

import java.util.ArrayList;

/**
 * The app's groups as parallel lists: index i of each list describes the same group.
 */
public class GroupData {
    private ArrayList<String> id = new ArrayList<>();
    private ArrayList<String> name = new ArrayList<>();

    public ArrayList<String> getId() {
        return id;
    }

    public void setId(String id) {
        this.id.add(id);
    }

    public ArrayList<String> getName() {
        return name;
    }

    public void setName(String name) {
        this.name.add(name);
    }
}
