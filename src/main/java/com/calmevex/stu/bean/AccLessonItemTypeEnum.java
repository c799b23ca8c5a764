package com.calmevex.stu.bean;

/**
 * Each constant carries its numeric item type, 0 to 6 in declaration order.
 */
public enum AccLessonItemTypeEnum {
    TYPE_ITEM_TITLE(0),  //标题
    TYPE_ITEM_TRIANGLE(1),  //等腰三角形
    TYPE_ITEM_LEFT(2),  //左下角大图 前置如果是右下角大图也在这里
    TYPE_ITEM_RIGHT(3),  //  右下角大图 前置如果是左下角大图也在这里
    TYPE_ITEM_ONE_ITEM_OF_UNIT(4),  // 单独一个大图 可能需要前置连接 前置如果是单独大图仍在这里，其他类型区分开
    TYPE_ITEM_CERTIFICATE(5), //证书
    TYPE_ITEM_NEXT_LEVEL(6);  //下一等级

    public int type;

    AccLessonItemTypeEnum(int type) {
        this.type = type;
    }
}
