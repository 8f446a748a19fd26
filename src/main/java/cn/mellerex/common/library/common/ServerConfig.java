/*
 * Stores the Context given to init in the static mContext; a null argument is logged as an error
 * and leaves any earlier context in place.
 */
package cn.mellerex.common.library.common;

import android.content.Context;

import cn.mellerex.common.library.utils.Logger;

/**
 * @Name: ServerConfig
 */
public class ServerConfig {

	public static Logger logger = Logger.getLogger(ServerConfig.class);
	/** context */
	public static Context mContext = null;

	/**
	 * 初始化
	 * 
	 * @param con
	 */
	public static void init(Context con) {
		logger.debug("初始化");
		if (con == null) {
			logger.error("context=NULL");
			return;
		}
		mContext = con;
	}

}
