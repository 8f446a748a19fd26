/*
 * Holds a file upload reply: a ticket and a location string.
 */
package cn.mellerex.common.library.common;

/**
 *文件上传返回
 *
 *
 */
public class FileUploadResponse {
    public String ticket;
    public String location;
}
