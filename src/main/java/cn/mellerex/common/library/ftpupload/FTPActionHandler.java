/*
 * Callbacks through which the upload code reports connection, progress, resume and failure events;
 * FTPActionApache calls onFTPConnected, onFTPConnectFailed with its negative code, and
 * onFTPResume.
 */
package cn.mellerex.common.library.ftpupload;

public interface FTPActionHandler {
    public void onFTPConnected();

    public void onFTPConnectFailed(int ErrCode);

    public void onFTPBegin();

    public void onFTPTransfered(int BytesTransfered);

    public void onFTPResume(long BytesSkip);

    public void onFTPFinished();

    public void onFTPUploadFailed();

    public void onFTPUploadAborted();

    public void onFTPError(String Error, Exception e);
}
