/*
 * Keeps process-wide static notice state: a mutable list of notice IDs and the string
 * "update_notice_id".
 */
package cn.mellerex.waiqin.android.modularnotice.utils;

import java.util.ArrayList;
import java.util.List;

public class NoticeContant {
    public static  List<String> noticeIds = new ArrayList<String>();//需要局部刷新的通知ID
    public static String UPDATE_NOTICE_ID = "update_notice_id";
}
