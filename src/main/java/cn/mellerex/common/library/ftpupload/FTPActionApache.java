/*
 * Uploads a local file to an FTP server with Apache Commons Net and resumes a partial upload by
 * asking the server for the stored size and appending the rest. All state is static: one shared
 * FTPClient and handler set by the constructor, plus the server, port, user and password saved by
 * ConnectServer for Reconnect. Callers must construct an instance before any static call, since
 * ftp is null until then, then call ConnectServer, then UploadAction. Results are int codes, with
 * OK as 0 and failures negative. Connection and resume events go to the FTPActionHandler when one
 * is set.
 */
package cn.mellerex.common.library.ftpupload;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FTPActionApache {
    public static final int ConnectFailed = -1;// 没有连接上
    public static final int ErrTooManyRetries = -2;// 断点重连次数超过最大次数
    public static final int ErrSocketException = -3;
    public static final int ErrIOException = -4;
    public static final int ErrIllegalStateException = -5;
    public static final int ErrFTPIllegalReplyException = -6;
    public static final int ErrFTPException = -7;
    public static final int ErrFileNotFoundException = -8;
    public static final int ErrUnsupportedEncodingException = -9;
    public static final int ErrFTPDataTransferException = -10;
    public static final int ErrFTPAbortedException = -11;
    public static final int ErrFTPListParseException = -12;
    public static final int OK = 0; // 一切正常
    /**
     * Upper bound on the size-check and append rounds in UploadAction that follow the first full
     * store.
     */
    public static final int MaxRetries = 9;
    private static int currentPort;
    private static String currentServer;
    private static String currentUser;
    private static String CurrentPassword;
    private static FTPClient ftp;
    private static FTPActionHandler handler = null;
    private final int TimeOuts = 30;
    private int ReadTimeOuts = 120;

    /**
     * Bytes still missing on the server after the latest size check; being static, it is shared by
     * all uploads.
     */
    static long sizes = 0L;

    /**
     * Replaces the static client and handler, so the most recently constructed instance decides
     * them for every static call.
     */
    public FTPActionApache(FTPActionHandler ftpdel) {
        ftp = new FTPClient();
        handler = ftpdel;
        
    }

    public static int ConnectServer(String server, String user, String pass) {
        String host = server.trim();
        int port = 0;
        String[] ips = host.split(":");
        if (ips.length == 2) {
            host = ips[0];
            port = Integer.parseInt(ips[1]);
        }
        if (port <= 0)
            port = 21; // 默认21
        
        currentServer = host;
        currentPort = port;
        currentUser = user;
        CurrentPassword = pass;
        
        int re = OK;
        // If the client is already connected to the same host and port and a NOOP succeeds, the
        // session is reused without logging in again; otherwise it is closed and a new one is
        // opened.
        if (ftp.isConnected()) { // 已经连接
        	String currentHost = ftp.getRemoteAddress().toString();
        	int currentPort = ftp.getRemotePort();
        	if (currentPort == port && currentHost.equalsIgnoreCase(host)) { // 是同一个连接
        		try {
					ftp.noop();
					return re; // 可以直接用
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
            // 关闭连接，换目标连接
            CloseServer();
        }

        try {
            ftp.connect(host, port);

            // The greeting reply must be 2xx; anything else means the server refused the session.
            int reply = ftp.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftp.disconnect();
                return ErrIOException;
            } else {
                // A rejected login is treated as a failed connection.
                if (!ftp.login(user, pass)) {
                    re = ErrIOException;
                } else {
                    // Passive mode makes the client open the data connections, and it is set only
                    // after a successful login.
                    ftp.enterLocalPassiveMode();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
            re = ErrSocketException;
        } catch (IOException e) {
            e.printStackTrace();
            re = ErrIOException;
        }

        // On any failure the socket is dropped, so the connected check below decides the outcome:
        // the handler hears onFTPConnected or onFTPConnectFailed with the same code that is
        // returned.
        if (re != OK && ftp.isConnected()) {
            // 已经连接，但出现异常，断开连接
            try {
                ftp.disconnect();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        if (ftp.isConnected()) {
            if (handler != null)
                handler.onFTPConnected();
            re = OK;
        } else {
            if (handler != null)
                handler.onFTPConnectFailed(re);
        }
        return re;
    }

    /**
     * Logout and disconnect fail independently, so disconnect still runs when logout throws.
     */
    public static void CloseServer() {
        try {
			ftp.logout();
		} catch (IOException e) {
			e.printStackTrace();
		}
        try {
            ftp.disconnect();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns ErrFileNotFoundException for a missing or empty local file, since File.length is 0
     * for both. Otherwise it stores the whole file once, then uses SIZE checks to confirm it or
     * append what is missing.
     */
    public static int UploadAction(String remoteFolder, String remote, String local) {
    	File f = new File(local);
        long size = f.length();
        if (size > 0) {
        	// setControlEncoding为了上传能成功
        	ftp.setControlEncoding("ISO-8859-1");
        	String s;
            try {
        	    // The name's GBK bytes are reinterpreted one-to-one as ISO-8859-1 characters, so
        	    // the control channel, set to that encoding, sends the GBK bytes unchanged; a
        	    // two-byte GBK character becomes two characters here.
        	    byte[] b1 = remote.getBytes("GBK");
        	    String temp = new String(b1, "ISO-8859-1");
        	    s = temp;

            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                return ErrUnsupportedEncodingException;
            }

            String targetFile = s;
            
        	try {
        		Log.d("Upload", "NOOP... ");
				ftp.noop();
        		Log.d("Upload", "Finish.");
        		// 切换目录，不存在创建目录
        		if (!TextUtils.isEmpty(remoteFolder)) {
        			ftp.changeWorkingDirectory("/");
        			String[] folderPart = remoteFolder.split("\\/");
        			for (int i = 1; i < folderPart.length; i++) {
        				ftp.makeDirectory(folderPart[i]);
        				ftp.changeWorkingDirectory(folderPart[i]);
					}
        		}
			} catch (IOException e1) {
				e1.printStackTrace();
			}

        	long alreadyUpload = 0;
            try {
            	// 用二进制传输
            	ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
                FileInputStream input = new FileInputStream(f);

        		Log.d("Upload", "Start... ");
        		ftp.setBufferSize(16 * 1024);
                // Sends the whole file; its boolean result is not used, because the SIZE checks
                // below decide success.
                ftp.storeFile(targetFile, input); // 每次都全部传输
        		Log.d("Upload", "Finish.");
            } catch (IOException e) {
                e.printStackTrace();
            }
        	
            boolean uploadSuccess = false;
        	// Each round sleeps briefly and re-reads the server size. It ends with success when
        	// the sizes match, or ends after MaxRetries rounds.
        	for (int uploadCount = 0; uploadCount < MaxRetries && alreadyUpload < size; uploadCount++) {
        		try {
					Thread.sleep(50);//建议sleep一会再查看状态
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        		// A negative result comes from an IOException in getAlreadyUpload; 0 also covers a
        		// reply that could not be parsed.
        		alreadyUpload = getAlreadyUpload(targetFile);
        		Log.d("Upload", "Count " + uploadCount + ", sent " + alreadyUpload);
        		
        		// A server file larger than the local one is deleted, and alreadyUpload is reset
        		// to 0 so the whole file is appended again.
        		if (alreadyUpload > size) { 
					// 记录数据和文件大小不一致， 删除已经上传的文件，重新传输
        			alreadyUpload = 0;
					try {
						ftp.deleteFile(targetFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
        		// After reconnecting, the folders are only re-entered, not created, and the next
        		// round checks the size again.
        		if (alreadyUpload < 0) { // 需要重新连接
					if (Reconnect() == OK && !TextUtils.isEmpty(remoteFolder)) { //重新连接
						try {
							ftp.changeWorkingDirectory("/");
							String[] folderPart = remoteFolder.split("\\/");
							for (int i = 1; i < folderPart.length; i++) {
								ftp.changeWorkingDirectory(folderPart[i]);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
        			// Example: a 5 000-byte file with 5 000 on the server gives sizes 0 and
        			// success; with 0 on the server, all 5 000 bytes are appended.
        			sizes = size - alreadyUpload;
                	if (sizes == 0) {
                		uploadSuccess =  true;
                		break;
                	} else {
                		// Resume is reported only when some bytes were already present, so a
                		// restart from zero after a deletion is not reported as one.
                		if (alreadyUpload > 0 && handler != null) {
                            handler.onFTPResume((int) sizes);
                        }
                		
                		// The remainder is streamed from the local file. For a 10 000-byte file
                		// with 4 000 bytes on the server, 6 000 bytes are read and appended.
	        			InputStream in = null;
	        			try {
	        				Log.d("Upload", "Begine " + uploadCount);
	        				in = new FileInputStream(f);
	        				// 跳过已经上传的部分，只追加剩余数据
	        				in.skip(alreadyUpload);
							boolean uReturn = ftp.appendFile(targetFile, in);
							Log.d("Upload", "Append " + uReturn + ", sent " + sizes);
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							CloseInput(in);
						}
                	}
				}
        	}
        	
        	// ErrTooManyRetries covers every way the loop can end without the sizes matching.
        	return uploadSuccess ? OK : ErrTooManyRetries;
        } else {
            return ErrFileNotFoundException;
        }
    }
    
    /**
     * Reuses a live session when NOOP succeeds; otherwise it opens a new one with the values
     * ConnectServer stored. Passive mode and binary type are set again because a new session
     * starts with defaults. OK here means the greeting reply was positive.
     */
    private static int Reconnect() {
        try {
        	int re = OK;
        	if (ftp.isConnected()) { // 已经连接
        		try {
    				ftp.noop();
    				return re; // 可以直接用
    			} catch (IOException e) {
    				e.printStackTrace();
    				CloseServer();
    			}
        	}

			ftp.connect(currentServer, currentPort);
            
            int reply = ftp.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftp.disconnect();
                re = ErrIOException;
            } else {
                ftp.login(currentUser, CurrentPassword);
                ftp.enterLocalPassiveMode();
                ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
            }
			return re;
		} catch (IOException e) {
			e.printStackTrace();
		}
        return ErrIOException;  
    }

    /**
     * 查询服务器上已上传文件的大小
     * @param targetFile
     */
    private static long getAlreadyUpload(String targetFile) {
		try {
	        // Example: the reply "213 4000\r\n" splits into "213" and "4000\r\n", giving 4000. Any
	        // other shape, such as an error code or extra spaces, returns 0, and the caller then
	        // appends the file from its start.
	        ftp.sendCommand("SIZE",targetFile);  
	        String[] replyParts = ftp.getReplyString().split(" ");  
	        if (replyParts.length == 2 && replyParts[0].equals("213")){
	            String sizeStr = replyParts[1].replaceAll("(\\r|\\n)","");  
	            long size= Long.parseLong(sizeStr) ;
	            return size;
	        }
		} catch (IOException e) {
			e.printStackTrace();
			return ErrIOException;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} 
        return 0; 
	}

    /**
     * in may be null if the FileInputStream constructor threw; it is then skipped.
     */
    private static void CloseInput(InputStream in) {
    	if (in == null) return;
    	try { in.close(); } catch (IOException e) { e.printStackTrace(); }
    }
}
