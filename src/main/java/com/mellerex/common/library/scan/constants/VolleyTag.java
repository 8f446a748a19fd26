package com.mellerex.common.library.scan.constants;

/**
 * Request分类处理 Tag
 */
public interface VolleyTag {
	/**
	 * These 100 to 106 values repeat numbers in MessageCodes, so compare tags only with VolleyTag
	 * constants.
	 */
	int TAG__LOGIN = 100; //登陆
	int TAG__CHECK_REGISTER = 101; //检查用户是否注册
	int TAG__UPLOAD = 102; //图片领取
	int TAG__COMPANY = 103; //获取公司
	int TAG__GETVALIDATECODE = 104; //获取验证码
	int TAG__REGIST = 105;
	int TAG__LOGOFF = 106;//注销
}
