package cn.mellerex.appworkassist.biz;

import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.waiqin.android.workassistcommon.dto.LoginParamsDto;
import cn.mellerex.waiqin.android.workbench.dto.MenuItemDto;

import java.util.List;
import java.util.Map;

/**
 * Login, verification code and trial account calls; the returned maps are raw server responses for
 * the caller to read.
 */
public interface ILoginBiz{

	/**
	 * 登录
	 * @param imsi 手机唯一标识
	 * @param loginVersionInfo
	 * @param sysVersion 手机版本
	 * @param softVersion 程序版本
	 * @param mobileType 手机型号
	 * @param imei 手机标识
	 * @return
	 * @throws CommonException
	 */
	Map<String, Object> login(String imsi, String loginVersionInfo, String sysVersion, int softVersion, String mobileType,
			String imei) throws CommonException;

	/**
	 * 获取菜单
	 * @return
	 * @throws CommonException
	 */
	List<MenuItemDto> getMenus() throws CommonException;

	/**
	 * 获取验证码
	 * @param mobile 手机号码
	 * @param authCodeModule 是否需要验证码
	 * @return
	 * @throws CommonException
	 */
	Map<String, Object> getCode(String mobile, String authCodeModule) throws CommonException;

	/**
	 * 获取验证码
	 * @param mobile
	 * @return
	 * @throws CommonException
	 */
	Map<String, Object> getCode(String mobile) throws CommonException;

	/**
	 * 验证码登录
	 * @param mobile 电话
	 * @param code 验证码
	 * @param loginVersionInfo
	 * @param imsi
	 * @param sysVersion 手机版本
	 * @param softVersion 软件版本
	 * @param mobileType 手机型号
	 * @param imei 手机标识
	 * @return
	 */
	Map<String, Object> loginCode(String mobile, String code, String loginVersionInfo, String imsi, String sysVersion, int softVersion, String mobileType, String imei)
			throws CommonException;

	/**
	 * 单点登录
	 * @param mobile 电话
	 * @param imsi 手机唯一标识
	 * @param loginVersionInfo
	 * @param flag 令牌 flag
	 * @param sysVersion 手机版本
	 * @param softVersion 软件版本
	 * @param mobileType 手机型号
	 * @param imei 手机标识
	 * @return
	 * @throws CommonException
	 */
	Map<String, Object> loginSidAndPhone(String mobile, String imsi, String loginVersionInfo, String flag, String sysVersion, int softVersion, String mobileType,
			String imei) throws CommonException;

	/**
	 * 获取更新登录时的其他消息
	 * @return
	 * @throws CommonException
	 */
	LoginParamsDto getOtherMessage() throws CommonException;

	/**
	 * 管理后台登录
	 * @param operationMobile
	 * @param authCode
	 * @param customerMobile
	 * @return
	 * @throws CommonException
	 */
	Map<String, Object> loginManage(String operationMobile, String authCode, String customerMobile) throws CommonException;

	/**
	 * 账号密码登录
	 * @param account 账户
	 * @param password 密码
	 * @return
	 */
	public Map<String, Object> loginByAccountAndPassword(String account, String password, String loginVersionInfo, String sysVersion, int softVersion, String mobileType,
			String imei) throws CommonException;


	/**
	 * 申请企业账号时获取申请码
	 * @param phone
	 * @return
	 */
	public Map<String, Object> getTrialCode(String phone) throws CommonException;

	/**
	 * @param compeny
	 * @param name
	 * @param phone
	 * @param code
	 * @throws CommonException
	 */
	public void saveAccount (String compeny,String name,String phone,String code) throws CommonException;

}
