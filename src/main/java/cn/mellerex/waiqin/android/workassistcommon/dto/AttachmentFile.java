/*
 * Pairs an attachment identifier with its file address, serializable inside parent records.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;

public class AttachmentFile implements Serializable {
	public String attachId;
	public String fileAddr;
}
