/*
 * Holds a list of file id and name pairs plus a separate list of attachment names; both stay null
 * until set.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.util.List;

public class FileApp {
	/**
	 * 文件名称
	 */
	public List<FileInfo> fileList;
	/**
	 * 附件名称
	 */
	public List<String> expNames;

	public static class FileInfo {
		/**
		 * 文件ID
		 */
		public String fileId = "";
		/**
		 * 文件名称
		 */
		public String fileName = "";
	}
}
