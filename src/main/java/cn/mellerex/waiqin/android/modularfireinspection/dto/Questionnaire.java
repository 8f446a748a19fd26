/*
 * Serializable question of a custom form: id, name, required marker, type, answer options and
 * attached photos. Equality and hashing use only the id, so a HashSet or contains() check treats
 * two questions with the same id as one, and treats two questions that both lack an id as equal.
 * Answers and photos have only getters, so they arrive through deserialization.
 */
package cn.mellerex.waiqin.android.modularfireinspection.dto;

import cn.mellerex.common.library.common.ImageDataCard;
import java.util.List;

import java.io.Serializable;

public class Questionnaire implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String notNull;
    private String type;
    private List<Answer> answers;
    private List<ImageDataCard> photoGroup;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotNull() {
        return notNull;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public List<ImageDataCard> getPhotoGroup() {
        return photoGroup;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Using instanceof rather than a class check lets a subclass instance equal a
        // Questionnaire with the same id.
        if (!(o instanceof Questionnaire)) {
            return false;
        }
        String otherId = ((Questionnaire) o).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which stays consistent with equals treating null ids as equal.
        return id == null ? 0 : id.hashCode();
    }
}
