/*
 * Carries a numeric status code for server, network, parsing and database failures and turns it
 * into a short on-screen message. Static factories translate caught Java exceptions into fixed
 * codes in the 8000 range, while server codes arrive through the constructors or the http and
 * database factories. makeToast then switches on the stored code to log a developer-facing text
 * and show a user-facing one; codes without a case show nothing.
 */
package cn.mellerex.common.library.exception;

import android.content.Context;

import cn.mellerex.common.library.utils.Logger;
import cn.mellerex.common.library.utils.ToastUtils;

import com.lidroid.xutils.exception.HttpException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

public class CommonException extends Exception {

    private static final long serialVersionUID = 6087288924350836824L;
    /**
     * Shared by all instances; makeToast writes its debug text here before most toasts.
     */
    private static final Logger logger = Logger.getLogger();
    /**
     * Code that makeToast switches on; stays 0 when the no-argument constructor is used, and 0
     * matches no case.
     */
    private int status;
    /**
     * Set only by the two-argument constructor, to the same text passed to Exception, so
     * getMessage() and this field agree there.
     */
    public String message;
    /**
     * Among these methods only http(int, String) fills it; every other path leaves it null.
     */
    public String statusText;

    public CommonException() {
        super();
    }

    public CommonException(int statusCode, String statusText) {
        super(statusText);
        this.status = statusCode;
        this.message = statusText;
    }

    /**
     * Leaves both message fields and getMessage() null; the factories that map caught exceptions
     * to codes use this form.
     */
    public CommonException(int status) {
        super();
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Needs a Context for the toast; the status picks both the debug text and the user text, and
     * several server-side codes share one generic user message.
     */
    public void makeToast(Context context) {

        switch (this.getStatus()) {

            case 2001:
                logger.debug("用户不存在，请重新输入");
                ToastUtils.showMsgShort(context, "用户不存在，请重新输入");
                break;

            case 2002:
                logger.debug("密码错误，请重新输入");
                ToastUtils.showMsgShort(context, "密码错误，请重新输入");
                break;

            case 2004:
                logger.debug("短信验证码超时");
                ToastUtils.showMsgShort(context, "短信验证码超时，请重新输入");
                break;

            case 2005:
                logger.debug("IMSI号不存在");
                ToastUtils.showMsgShort(context, "用户不存在");
                break;

            case 2006:
                logger.debug("IMSI号不一致");
                ToastUtils.showMsgShort(context, "用户不存在");
                break;

            case 3001:
                logger.debug("会话过期，请重新登录");
                ToastUtils.showMsgShort(context, "会话过期，请重新登录");
                break;

            case 3002:
                logger.debug("无权访问");
                ToastUtils.showMsgShort(context, "该用户无权访问");
                break;

            case 4001:
                logger.debug("数据增加失败");
                ToastUtils.showMsgShort(context, "数据增加失败");
                break;

            case 4002:
                logger.debug("数据删除失败");
                ToastUtils.showMsgShort(context, "数据删除失败");
                break;

            case 4003:
                logger.debug("数据修改失败");
                ToastUtils.showMsgShort(context, "数据修改失败");
                break;

            case 4004:
                logger.debug("数据查询失败");
                ToastUtils.showMsgShort(context, "数据查询失败");
                break;

            case 5001:
                logger.debug("参数错误");
                ToastUtils.showMsgShort(context, "获取数据出错");
                break;

            case 5002:
                logger.debug("参数为空");
                ToastUtils.showMsgShort(context, "获取数据出错");
                break;

            case 5003:
                logger.debug("短信验证码错误，请重新输入");
                ToastUtils.showMsgShort(context, "短信验证码错误，请重新输入");
                break;

            // This case and a few others below show a toast without logging anything.
            case 5006:
                ToastUtils.showMsgShort(context, "登录信息没有操作权限");
                break;

            case 6001:
                logger.debug("Json解析出错");
                ToastUtils.showMsgShort(context, "解析错误");
                break;

            case 7000:
                logger.debug("服务器内部错误");
                ToastUtils.showMsgShort(context, "当前网络不给力,请检查网络后再试");
                break;

            case 7001:
                logger.debug("服务器空指针异常");
                ToastUtils.showMsgShort(context, "当前网络不给力,请检查网络后再试");
                break;

            case 7002:
                logger.debug("服务器数组越界");
                ToastUtils.showMsgShort(context, "当前网络不给力,请检查网络后再试");
                break;

            case 7003:
                logger.debug("服务器转型异常");
                ToastUtils.showMsgShort(context, "当前网络不给力,请检查网络后再试");
                break;

            case 7004:
                logger.debug("服务器IO错误");
                ToastUtils.showMsgShort(context, "当前网络不给力,请检查网络后再试");
                break;

            case 7501:
                logger.debug("业务逻辑尚未实现 logic");
                ToastUtils.showMsgShort(context, "当前网络不给力,请检查网络后再试");
                break;

            case 7601:
                logger.debug("没有找到对应的远程服务器");
                ToastUtils.showMsgShort(context, "当前网络不给力,请检查网络后再试");
                break;

            case 7602:
                logger.debug("远程服务器拒绝连接");
                ToastUtils.showMsgShort(context, "当前网络不给力,请检查网络后再试");
                break;

            case 7901:
                logger.debug("缺少x-action-type头部描述");
                ToastUtils.showMsgShort(context, "当前网络不给力,请检查网络后再试");
                break;

            case 7902:
                logger.debug("缺少x-session-id 头部描述");
                ToastUtils.showMsgShort(context, "参数错误");
                break;

            case 7903:
                logger.debug("缺少x-ticket头部描述");
                ToastUtils.showMsgShort(context, "参数错误");
                break;

            case 8001:
                logger.debug("当前网络不可用，请稍候再试");
                ToastUtils.showMsgShort(context, "当前网络不可用，请稍候再试");
                break;
            case 8002:
                logger.debug("连接超时，请稍候再试");
                ToastUtils.showMsgShort(context, "连接超时，请稍候再试");
                break;
            case 8003:
                logger.debug("xml解析错误");
                ToastUtils.showMsgShort(context, "解析错误");
                break;
            case 8004:
                logger.debug("HTTP错误连接出错");
                ToastUtils.showMsgShort(context, "连接出错，请稍候再试");
                break;
            case 8005:
                logger.debug("socket连接出错，请稍候再试");
                ToastUtils.showMsgShort(context, "连接出错，请稍候再试");
                break;
            case 8006:
                logger.debug("程序异常");
                ToastUtils.showMsgShort(context, "程序出错，请稍候再试");
                break;
            case 8007:
                logger.debug("IO输入输出错误");
                ToastUtils.showMsgShort(context, "连接错误，请稍候再试");
                break;
            case 8008:
                logger.debug("运行错误");
                ToastUtils.showMsgShort(context, "未知错误");
                break;
            case 8009:
                logger.debug("未知错误");
                ToastUtils.showMsgShort(context, "未知错误");
                break;
            case 9001:
                logger.debug("服务器未知错误");
                ToastUtils.showMsgShort(context, "未知错误，请联系管理员");
                break;
            case 99991:
                ToastUtils.showMsgShort(context, "用户没有考勤要求,初始化考勤信息失败");
                break;
            case 99990012:
                logger.debug("nfc卡标识信息未按要求指定");
                ToastUtils.showMsgShort(context, "nfc卡标识信息未按要求指定");
                break;
            case 99990013:
                logger.debug("nfc卡标识信息未指定");
                ToastUtils.showMsgShort(context, "nfc卡标识信息未指定");
                break;
            case 99990014:
                logger.debug("指定云卡未授权");
                ToastUtils.showMsgShort(context, "指定云卡未授权");
                break;
            case 99990015:
                logger.debug("客户名称已存在");
                ToastUtils.showMsgShort(context, "客户名称已存在");
                break;
            case 99990065:
                ToastUtils.showMsgShort(context, "任务已办结");
                break;
            case 99992121:
                ToastUtils.showMsgShort(context, "用户没有考勤信息");
                break;
            // Unlisted codes, including 0, neither log nor toast, so a new server code needs its
            // own case here to reach the user.
            default:
                break;
        }
    }

    /**
     * Code 8004 with no text; also the fallback of network(Exception) for unrecognised exceptions.
     */
    public static CommonException http() {
        CommonException ce = new CommonException(8004);
        return ce;
    }

    public static CommonException socket() {
        CommonException ce = new CommonException(8005);
        return ce;
    }

    /**
     * The host and connect checks must come before the IOException check because both classes
     * extend IOException; with the order swapped they would map to 8007 instead of 8002. Any
     * non-IO exception, such as a NullPointerException, becomes run(), code 8008.
     */
    public static CommonException io(Exception e) {
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            CommonException ce = new CommonException(8002);
            return ce;
        }
        if (e instanceof IOException) {
            CommonException ce = new CommonException(8007);
            return ce;
        }
        return CommonException.run();
    }

    public static CommonException xml() {
        CommonException ce = new CommonException(8003);
        return ce;
    }

    /**
     * Unlike io, a failed host lookup or refused connection maps to 8001 here. ConnectException is
     * also a SocketException, so checking it first keeps it from becoming 8005; anything
     * unmatched, including a plain IOException, falls back to 8004.
     */
    public static CommonException network(Exception e) {
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            CommonException ce = new CommonException(8001);
            return ce;
        }

        if (e instanceof HttpException) {
            return CommonException.http();
        }

        if (e instanceof SocketException) {
            return CommonException.socket();
        }

        return CommonException.http();
    }

    /**
     * Same code 8001 that network(Exception) gives for lookup or connect failures, but with its
     * text set.
     */
    public static CommonException network() {
        CommonException ce = new CommonException(8001, "网络异常");
        return ce;
    }

    public static CommonException run() {
        CommonException ce = new CommonException(8008, "运行错误");
        return ce;
    }

    public static CommonException parameter() {
        CommonException ce = new CommonException(5001, "参数错误");
        return ce;
    }

    public static CommonException server() {
        CommonException ce = new CommonException(7000, "服务器内部错误");
        return ce;
    }

    public static CommonException json() {
        CommonException ce = new CommonException(6001, "json 解析错误");
        return ce;
    }

    /**
     * Caller-chosen code with a fixed text; makeToast then acts on that code, so http(3001)
     * reaches case 3001.
     */
    public static CommonException http(int state) {
        CommonException ce = new CommonException(state, "网络异常");
        return ce;
    }

    /**
     * The message argument goes into statusText only; getMessage() and the message field still
     * return the fixed text.
     */
    public static CommonException http(int state, String message) {
        CommonException ce = new CommonException(state, "网络异常");
        ce.statusText = message;
        return ce;
    }

    /**
     * Like http(int) but with a database text; the code alone decides what makeToast shows.
     */
    public static CommonException database(int state) {
        CommonException ce = new CommonException(state, "数据库异常");
        return ce;
    }

}
