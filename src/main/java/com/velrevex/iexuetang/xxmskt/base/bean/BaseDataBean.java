/*
 * Generic holder for a reply's data object, exposing its list of items of type T.
 */
package com.velrevex.iexuetang.xxmskt.base.bean;

import java.util.List;

/**
 * 返回结果中的 data : {"list":[...],"total":n}
 */
public class BaseDataBean<T> extends BaseBean {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
