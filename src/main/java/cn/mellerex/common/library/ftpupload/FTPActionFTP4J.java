/*
 * Declares a set of upload error codes, a 25 KiB block size, a limit of 99 retries and connection
 * fields, with only an empty constructor and no methods. Its codes share names with
 * FTPActionApache's but not all values: ErrIOException is -3 here and -4 there, so codes from the
 * two classes cannot be compared directly.
 */
package cn.mellerex.common.library.ftpupload;

public class FTPActionFTP4J {
    public static final int ConnectFailed = -1;// 没有连接上
    public static final int ErrTooManyRetries = -2;// 断点重连次数超过最大次数
    public static final int ErrIOException = -3;
    public static final int ErrIllegalStateException = -4;
    public static final int ErrFTPIllegalReplyException = -5;
    public static final int ErrFTPException = -6;
    public static final int ErrFileNotFoundException = -7;
    public static final int ErrUnsupportedEncodingException = -8;
    public static final int ErrFTPDataTransferException = -9;
    public static final int ErrFTPAbortedException = -10;
    public static final int ErrFTPListParseException = -11;
    public static final int OK = 0; // 一切正常
    
    public static final int BlockSize = 25 * 1024;
    public static final int MaxRetries = 99;
    private int currentPort;
    private String currentServer;
    private String currentUser;
    private String CurrentPassword;
    private final int TimeOuts = 30;
    private int ReadTimeOuts = 120;
    
    long sizes = 0;
    
    public FTPActionFTP4J() {
    }

}
