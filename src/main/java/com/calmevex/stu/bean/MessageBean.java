/*
 * List item model for one message, kept in private fields behind getters and setters. itemType
 * separates an ordinary message, MESSAGE, from an end-of-list marker, NO_MORE, and starts as
 * MESSAGE.
 */
package com.calmevex.stu.bean;

public class MessageBean {

    /**
     * icon :
     * subTitle : 111
     * id : 77993344
     * pushTime : 1502186570000
     * readStatus : 0
     * title : fff
     * content : ssss
     * pushMsgInfoId : 88
     * msgType : 0
     * jumpUrl :
     */

    private String icon;
    private String subTitle;
    private int id;
    /**
     * pushTime is a long because sample values such as 1502186570000 have 13 digits, which is past
     * the int limit of about 2.1 billion.
     */
    private long pushTime;
    private int readStatus;
    private String title;
    /**
     * These constants are static but not final. Each new instance copies MESSAGE's current value
     * into itemType when it is created.
     */
    public static int MESSAGE = 0;
    public static int NO_MORE = 1;
    private int itemType = MESSAGE;
    private String content;
    private int pushMsgInfoId;
    private int msgType;
    private String jumpUrl;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getPushTime() {
        return pushTime;
    }

    public void setPushTime(long pushTime) {
        this.pushTime = pushTime;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPushMsgInfoId() {
        return pushMsgInfoId;
    }

    public void setPushMsgInfoId(int pushMsgInfoId) {
        this.pushMsgInfoId = pushMsgInfoId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    /**
     * Returns MESSAGE unless setItemType has changed it. setItemType accepts any int, not only the
     * two constants.
     */
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
