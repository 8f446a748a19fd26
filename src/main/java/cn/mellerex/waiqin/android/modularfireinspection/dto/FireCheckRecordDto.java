/*
 * Plain bean for one fire-check record: id, name, task number, type, status, created and cutoff
 * times, and a list of cached file items. The task number and both times have getters but no
 * setters, so they are filled only reflectively. Unlike the sibling beans it is not Serializable,
 * so it cannot be passed as a Serializable extra.
 */
package cn.mellerex.waiqin.android.modularfireinspection.dto;

import cn.mellerex.common.library.service.FileItemList;

import java.util.List;

public class FireCheckRecordDto {

    private String id;
    private String name;
    private String taskNo;
    private String type;
    private String status;
    private String createdTime;
    private String cutoffTime;
    private List<FileItemList> cacheList;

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

    public String getTaskNo() {
        return taskNo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getCutoffTime() {
        return cutoffTime;
    }

    /**
     * Returns the stored list itself, or null until one is set.
     */
    public List<FileItemList> getCacheList() {
        return cacheList;
    }

    public void setCacheList(List<FileItemList> cacheList) {
        this.cacheList = cacheList;
    }
}
