/*
 * Log entry holding a description and its creation time, which the constructor formats once as
 * text.
 */
package cn.mellerex.common.library.db.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogDto {

	public String time;
	
	public String desc;
	
	public LogDto() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		this.time = sdf.format(new Date(System.currentTimeMillis()));
	}
}
