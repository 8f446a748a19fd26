// Stand-in for ShareSDK's Yixin YXMessage: a message handed over by the Yixin app.
package cn.sharesdk.yixin.utils;

public class YXMessage {
}
