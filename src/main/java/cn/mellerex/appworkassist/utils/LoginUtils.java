/*
 * Saves the results of a login into LoginInfo key-value storage so later app code can read them.
 * saveDate takes the raw response map and puts the session id both in the static URLs.jsessionId
 * field and in storage. setLoginInfo takes the parsed LoginParamsDto and first compares the stored
 * contacts, product and splash-screen versions with the new ones to set the update flags, and only
 * then overwrites those versions. It then copies the remaining settings, storing banners and ptt
 * as JSON. Splash images are fetched through saveAppSplashScreen, which writes each one
 * asynchronously as a PNG under the app's files directory.
 */
package cn.mellerex.appworkassist.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.LoginParamsDto;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

public class LoginUtils {

	/**
	 * 保存登陆信息
	 * @param result
	 * @param context
	 */
	public static void saveDate(Map<String, Object> result,Context context) {
		// The map must contain sessionid, userId and mobile; a missing key gives null, and
		// toString then throws NullPointerException.
		String sessionId = result.get("sessionid").toString();
		// Setting the static field makes the new session usable in this process right away, while
		// the stored copy survives a restart.
		URLs.jsessionId=sessionId;
		DebugLog.d("jsessionId=" + URLs.jsessionId);
		LoginInfo.setValue(context, "userId", result.get("userId").toString());
		LoginInfo.setValue(context, "mobile", result.get("mobile").toString());
		LoginInfo.setValue(context, "sessionId", sessionId);
	}
	
	
	/**
	 * 保存登陆信息
	 * @param loginParamsDto
	 * @param context
	 * @param lastUserId
	 */
	public static void setLoginInfo(LoginParamsDto loginParamsDto,Context context, String lastUserId){
		// A null DTO takes the else branch at the end, which marks both contacts and product as
		// needing an update.
		if (loginParamsDto != null) {
			if(loginParamsDto.versions!=null){
				String version = loginParamsDto.versions.contacts;
				String oldVersion = LoginInfo.getContactsVersion(context);
				// Example: stored version "5", new "5", needUpdateContact "false", lastUserId
				// "u1", stored userId "u2" gives "true", because a different user logged in. Any
				// version change, or no stored version, gives "true".
				if(StringUtils.isNotEmpty(oldVersion) && oldVersion.equals(version)){
					String needUpdate = LoginInfo.getNeedupdateContact(context);
					// Any other stored value, including empty or "true", means the last contacts
					// fetch did not finish, so the flag is set to "true".
					if(StringUtils.isNotEmpty(needUpdate) && needUpdate.equals("false")){
						LoginInfo.setValue(context, "needUpdateContact", "false");
						// An empty lastUserId skips the user check and leaves the flag "false".
						if(StringUtils.isNotEmpty(lastUserId)){
							if(!lastUserId.equals(LoginInfo.getUserId(context))){
								//两次登录的用户不同则更新
								LoginInfo.setValue(context, "needUpdateContact", "true");
							}
						}
					}else{
						//之前的数据没有更新完，需要重新获取 
						LoginInfo.setValue(context, "needUpdateContact", "true");
					}
				}else{
					//首次安装或版本变化，需要获取并保存
					LoginInfo.setValue(context, "needUpdateContact", "true");
				}
				// Written after the comparison so that the next login compares against this
				// version; it is written even when the new value is null.
				LoginInfo.setValue(context, "contactsVersion", version);
				
				String version_product = loginParamsDto.productVersion;
				String oldVersion_product = LoginInfo.getProductVersion(context);
				// Same rule as for contacts, without the user check.
				if(StringUtils.isNotEmpty(oldVersion_product) && oldVersion_product.equals(version_product)){
					String needUpdate_product = LoginInfo.getProductNeedupdate(context);
					if(StringUtils.isNotEmpty(needUpdate_product) && needUpdate_product.equals("false")){
						LoginInfo.setValue(context, "productNeedUpdate", "false");
					}else{
						LoginInfo.setValue(context, "productNeedUpdate", "true");
					}
				}else{
					//首次安装或版本变化，需要获取并保存
					LoginInfo.setValue(context, "productNeedUpdate", "true");
				}
				LoginInfo.setValue(context, "productVersion", version_product);
			}
			LoginInfo.setValue(context, "cusEnable", loginParamsDto.cusEnable);
			LoginInfo.setValue(context, "cusVisitPhoto", loginParamsDto.cusVisitPhoto);
        	LoginInfo.setValue(context, "visitType", loginParamsDto.visitType);
        	LoginInfo.setValue(context, "workReportApp", loginParamsDto.workReportApp);
        	LoginInfo.setValue(context, "fingerConfig", loginParamsDto.fingerConfig);
        	LoginInfo.setValue(context, "photoType", loginParamsDto.photoType);
			// loginParamsDto.user must be non-null here or a NullPointerException is thrown.
			LoginInfo.setValue(context, "username", loginParamsDto.user.userName);
			LoginInfo.setValue(context, "userRealName", loginParamsDto.user.userRealName);
			// Always stored as "auto"; the server's own location type is kept separately under
			// empLocationType.
			LoginInfo.setValue(context, "locationType", "auto");
        	LoginInfo.setValue(context, "interval", loginParamsDto.reqInterval);
        	// The UDP target comes from Constant, not from the login response.
        	LoginInfo.setValue(context, "udp_ip", Constant.GPS_SERVER());
        	LoginInfo.setValue(context, "udp_port", "" + Constant.GPS_SERVER_UDP_PORT());
        	LoginInfo.setValue(context, "yingYan", loginParamsDto.yingYan);
        	LoginInfo.setValue(context, "choose_original", loginParamsDto.originalPicture);
			LoginInfo.setValue(context, "useBaiduOrMapbarAddr", String.valueOf(loginParamsDto.useBaiduOrMapbarAddr));
			LoginInfo.setValue(context, "subordinateFlag", String.valueOf(loginParamsDto.subordinateFlag));
			LoginInfo.setValue(context, "nfcCardFlag",loginParamsDto.nfcCardFlag);
			LoginInfo.setValue(context, "cusEditEnable",loginParamsDto.cusEditEnable);
			LoginInfo.setValue(context, "cusSignIn",loginParamsDto.cusSignIn);
			LoginInfo.setValue(context, "cusObject",loginParamsDto.cusObject);
			LoginInfo.setValue(context, "cusAction",loginParamsDto.cusAction);
			LoginInfo.setValue(context, "cusVisitFlag",loginParamsDto.cusVisitFlag);
			LoginInfo.setValue(context, "contactsFlag",loginParamsDto.contactsFlag);
			LoginInfo.setValue(context, "isPttFlag",loginParamsDto.isPttFlag);
			LoginInfo.setValue(context, "isQrCode",loginParamsDto.isQrCode);
        	LoginInfo.setValue(context, "empLocationType", loginParamsDto.locationType);
			// With no orgInfo, the orgId stored earlier is kept.
			if (loginParamsDto.orgInfo != null){
				LoginInfo.setValue(context, "orgId", loginParamsDto.orgInfo.id);
			}
        	// A null or empty list leaves any earlier banner_list in place. The TypeToken keeps
        	// the generic element type for Gson, which erasure would otherwise lose.
        	if(loginParamsDto.appBanner != null && loginParamsDto.appBanner.size() != 0){
        		java.lang.reflect.Type type = new TypeToken<List<LoginParamsDto.AppBanner>>(){ }.getType(); 
        		String banner_list = JsonUtils.getJsonFromList(loginParamsDto.appBanner, LoginParamsDto.AppBanner.class,type);
        		LoginInfo.setValue(context, "banner_list", banner_list);
        	}
			if (loginParamsDto.ptt != null){
				String pttData = JsonUtils.getJsonFromObject(loginParamsDto.ptt);
				LoginInfo.setValue(context, "ptt", pttData);
			}
			if(loginParamsDto.appSplashScreen != null){
				String version_appSplashScreen = LoginInfo.getAppsplashscreen(context);				
				// With no stored splash version, all four images are downloaded; otherwise they
				// are downloaded only when the version differs.
				if(version_appSplashScreen != null && !version_appSplashScreen.equals("")){
					if(!version_appSplashScreen.equals(loginParamsDto.appSplashScreen.version)){
						saveAppSplashScreen(loginParamsDto.appSplashScreen.productBackground, "background.png", context);
						saveAppSplashScreen(loginParamsDto.appSplashScreen.productLogo, "logo_background.png", context);
						saveAppSplashScreen(loginParamsDto.appSplashScreen.productLogoName, "logo_language.png", context);
						saveAppSplashScreen(loginParamsDto.appSplashScreen.productName, "wqzs_background.png", context);
						
					}
				}else{
					saveAppSplashScreen(loginParamsDto.appSplashScreen.productBackground, "background.png", context);
					saveAppSplashScreen(loginParamsDto.appSplashScreen.productLogo, "logo_background.png", context);
					saveAppSplashScreen(loginParamsDto.appSplashScreen.productLogoName, "logo_language.png", context);
					saveAppSplashScreen(loginParamsDto.appSplashScreen.productName, "wqzs_background.png", context);
				}
				// The version is recorded at once, before the asynchronous downloads finish, so a
				// later login with the same version does not start them again.
				LoginInfo.setValue(context, "appSplashScreen_version", loginParamsDto.appSplashScreen.version);
			}
		} else {
			//没有登录参数，联系人和产品都标记为需要更新
			LoginInfo.setValue(context, "needUpdateContact", "true");
			LoginInfo.setValue(context, "productNeedUpdate", "true");
		}
	}

	/**
	 * path is the image URI given to ImageLoader. The file is written only in onLoadingComplete,
	 * so a failed load leaves no file.
	 */
	private static void saveAppSplashScreen(String path, final String fileName, final Context context){
		ImageLoader.getInstance().loadImage(path, new SimpleImageLoadingListener(){
			 @Override
             public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				 System.out.println("WorkAssistConstant.AppSplashScreenUrl+fileName=" + context.getFilesDir() + "/appSplashScreen/"+fileName);
				 // Creates the appSplashScreen directory on first use so the FileOutputStream
				 // below can open its file.
				 File adFile = new File(context.getFilesDir() + "/appSplashScreen/");
					if(!adFile.exists()){
						adFile.mkdirs();
					}
					
					FileOutputStream fos;
					try {
						// Overwrites any earlier image with the same name. Android ignores the
						// quality value 90 for lossless PNG.
						fos = new FileOutputStream(context.getFilesDir() + "/appSplashScreen/" + fileName);
						if(fos != null){
							loadedImage.compress(Bitmap.CompressFormat.PNG, 90, fos);
							fos.flush();
							fos.close();
						}
					} catch (Exception e) {
						// Errors are only printed and not rethrown, so the image just stays
						// unsaved.
						e.printStackTrace();
					}       
             }
		});
		
	}
}
