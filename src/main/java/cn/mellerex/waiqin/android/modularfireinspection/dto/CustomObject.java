/*
 * Serializable holder pairing an id with questionnaire items; the list has a getter but no setter,
 * so outside code can fill it only reflectively, as JSON mappers do.
 */
package cn.mellerex.waiqin.android.modularfireinspection.dto;

import java.util.List;

import java.io.Serializable;

public class CustomObject implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private List<Questionnaire> customField;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Questionnaire> getCustomField() {
        return customField;
    }
}
