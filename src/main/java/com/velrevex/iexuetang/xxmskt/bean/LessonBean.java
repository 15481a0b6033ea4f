/*
 * Lesson record whose id, name and cover image URL are exposed through getters; limitDisplay can
 * only be set, not read, through this class.
 */
package com.velrevex.iexuetang.xxmskt.bean;

import com.velrevex.iexuetang.xxmskt.base.bean.BaseBean;

/**
 * 课程 {"id","name","bigimg",...}
 */
public class LessonBean extends BaseBean {
    private String id;
    private String name;
    private String bigimg;
    private boolean limitDisplay;//禁止显示的课程

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBigimg() {
        return bigimg;
    }

    public void setLimitDisplay(boolean limitDisplay) {
        this.limitDisplay = limitDisplay;
    }
}
