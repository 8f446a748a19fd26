/*
 * Serializable option of a question, holding an id, a display title and a selected marker kept as
 * a string. toString returns only the title, so widgets that render items through toString, such
 * as ArrayAdapter, show the title.
 */
package cn.mellerex.waiqin.android.modularfireinspection.dto;

import java.io.Serializable;

public class Answer implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private String selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return title;
    }
}
