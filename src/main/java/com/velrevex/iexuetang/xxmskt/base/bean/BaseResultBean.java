/*
 * Generic top-level reply holder whose data field carries the list wrapper for item type T.
 */
package com.velrevex.iexuetang.xxmskt.base.bean;

/**
 * 接口返回结果 {"code":200,"msg":"...","data":{"list":[...],"total":n}}
 */
public class BaseResultBean<T> extends BaseBean {
    private BaseDataBean<T> data;

    public BaseDataBean<T> getData() {
        return data;
    }
}
