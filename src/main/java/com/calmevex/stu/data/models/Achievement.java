/*
 * A plain data holder for one achievement: its two ids, name, type, level count, current level,
 * icon and award points.
 */
package com.calmevex.stu.data.models;

/**
 * 成就条件
 */
public class Achievement {
    public long id;
    public long achieveId;
    public String name;
    public int type;
    public int levelCnt;
    public String icon;
    public int currentLevel;
    public String description;
    public int awardPoint;
}
