/*
 * Turns a numeric live-room message id into a short Chinese label followed by the id itself. Ids
 * it does not know come back as the bare number.
 */
package com.calmevex.stu.ui.live;

public class LiveMessageDescriber {

    public static String describeMessage(int messageId) {
        // The range test runs before the switch, so every id from 3000 to 4999 gets the same
        // courseware label. Ids from 5000 up fall through to the switch cases.
        if (messageId >= 3000 && messageId < 5000) {
            return "课件转发 " + messageId;
        }
        switch (messageId) {
            case 101:
                return "登录 " + messageId;
            case 102:
                return "登出 " + messageId;
            case 2007:
                return "翻页 " + messageId;
            case 2009:
                return "下课 " + messageId;
            case 2011:
                return "换老师 " + messageId;
            case 5001:
                return "用户上线 " + messageId;
            case 5002:
                return "用户下线 " + messageId;
            case 5003:
                return "发送钻石 " + messageId;
            case 5004:
                return "房间消息 " + messageId;
            case 5005:
                return "单点踢出 " + messageId;
            case 5006:
                return "主动更新 " + messageId;
            default:
                return "" + messageId;
        }
    }
}
