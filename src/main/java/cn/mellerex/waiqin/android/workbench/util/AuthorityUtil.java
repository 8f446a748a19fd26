/*
 * Checks run before opening features. contactAuthority reads login flags to decide whether
 * contacts may be opened, and shows a toast with the reason when it may not. checkInstallMail
 * compares an installed package's version code with a required number and returns 1, 2 or 0. The
 * values 1 and 2 match the sign that showFinishAlertDialog takes to word its prompt and to start
 * either the given intent or the updater service.
 */
package cn.mellerex.waiqin.android.workbench.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.CustomDialog;
import cn.mellerex.libmodularupdater.main.CheckVersionIntentService;

import java.util.List;

public class AuthorityUtil {

    /**
     * 详细描述:判断通讯录权限
     *
     * @param context
     */
    public static boolean contactAuthority(Context context) {
        // Stays false unless the contacts flag is "1" and the contact service value is anything
        // but "true".
        boolean isOperate = false;
        if (LoginInfo.getContactsFlag(context).equals("1")) {
            String contactservice = LoginInfo.getContactService(context);
            // Null, empty and any other text all pass, so the test reduces to "not equal to true";
            // when it is "true" the user is told the contacts are still loading.
            if (contactservice == null || contactservice.equals("")
                    || !contactservice.equals("true")) {
                isOperate = true;
            } else {
                ToastUtils.showMsgShort(context, "正在加载通讯录,请稍候");
            }
        } else if (LoginInfo.getContactsFlag(context).equals("2")) {
            ToastUtils.showMsgShort(context,
                    "您没有分配部门，请联系管理员配置");
        } else {
            ToastUtils.showMsgShort(context, "没有通讯录查看权限");
        }
        return isOperate;
    }

    /**
     * 详细描述：判断某个应用是否已经安装
     *
     * @return 1:未安装；2：不是最新版安装；0：已最新版安装；
     */
    public static int checkInstallMail(Context context, String packageName, String versionNo) {
        // 此方法如果应用未安装也不会异常
        PackageManager pm = context.getPackageManager();
        // 通过getPackageManager()的getInstalledPackages()方法获取
        // 系统里面所有安装了的应用程序，该方法返回所有安装了的应用程序包的PackageInfo对象（包含了应用程序包的信息）
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        // PackageInfo对象包含了每一个应用程序包（每一个应用程序都在一个包里面）的信息，
        // 要判断某个应用程序是否安装，就是看系统里面有没有这样一个包
        boolean isApk = false;
        // Scans every installed package; the first whose name matches decides the result.
        for (int i = 0; i < pinfo.size(); i++) {
            PackageInfo pn = pinfo.get(i);
            if (pn.packageName.equals(packageName)) {
                isApk = true;
                // versionNo must be a decimal integer, or parseInt throws NumberFormatException.
                // Example: with versionNo "12", an installed versionCode of 10 gives 2, and 12 or
                // 13 gives 0.
                if (Integer.parseInt(versionNo) > pn.versionCode) {
                    return 2;
                }
                return 0;
            }

        }
        // Reached only when no package matched, so the app is reported as not installed.
        if (!isApk) {
            return 1;
        }
        return 0;
    }

    /**
     * 详细描述：没有安装或不是最新版本 弹窗提示
     *
     * @param sign
     */
    public static void showFinishAlertDialog(final Context context,
                                             final int sign, final Intent downUrl) {

        String str = "";
        // Any sign other than 1 or 2 leaves the message empty.
        if (sign == 1) {
            str = "此应用未安装,是否下载安装";
        } else if (sign == 2) {
            str = "此应用不是最新版本,是否下载最新版本！";
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setMessage(str);
        builder.setPositiveButton("下次再说",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The "later" button starts downUrl as an activity only for sign 2; for
                        // sign 1 it only closes the dialog.
                        if (sign == 2) {
                            context.startActivity(downUrl);
                        }
                    }
                });

        builder.setNegativeButton("确认下载",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The download button passes the launcher icon, the "downloadURL" string
                        // extra copied from downUrl, and the sign to CheckVersionIntentService, so
                        // downUrl must carry that extra.
                        Intent intents = new Intent(context,
                                CheckVersionIntentService.class);
                        intents.putExtra("iconId", R.drawable.tzllogo_launcher);
                        intents.putExtra("checkVersionUrl",
                                downUrl.getStringExtra("downloadURL"));
                        intents.putExtra("sign", sign);
                        context.startService(intents);
                    }
                });
        CustomDialog dialog = builder.create();
        dialog.show();
    }
}
