/*
 * Serializable bean describing one fire-inspection place: name, person in charge and phone, type
 * name, address, and the business and selfCheckingFlag strings also found in UnitDto. Nothing is
 * parsed or validated. With no equals, hashCode or id field, instances compare by reference and
 * cannot be matched by key.
 */
package cn.mellerex.waiqin.android.modularfireinspection.dto;

import java.io.Serializable;

public class FirefightingPosition implements Serializable {

    private static final long serialVersionUID = 1L;
    private String name;
    private String director;
    private String directorPhone;
    private String typeName;
    private String address;
    private String business;
    /**
     * Kept as text, so compare it with string equals, never with ==.
     */
    private String selfCheckingFlag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getDirectorPhone() {
        return directorPhone;
    }

    public void setDirectorPhone(String directorPhone) {
        this.directorPhone = directorPhone;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public String getSelfCheckingFlag() {
        return selfCheckingFlag;
    }

    public void setSelfCheckingFlag(String selfCheckingFlag) {
        this.selfCheckingFlag = selfCheckingFlag;
    }
}
