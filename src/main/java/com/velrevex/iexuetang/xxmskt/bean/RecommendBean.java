/*
 * Recommended video record holding an id, a name and a file URL, all exposed only through getters.
 */
package com.velrevex.iexuetang.xxmskt.bean;

import com.velrevex.iexuetang.xxmskt.base.bean.BaseBean;

/**
 * 推荐视频 {"id","name","fileurl"}
 */
public class RecommendBean extends BaseBean {
    private String id;
    private String name;
    private String fileurl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFileurl() {
        return fileurl;
    }
}
