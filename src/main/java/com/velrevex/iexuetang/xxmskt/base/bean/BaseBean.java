/*
 * Empty serializable base type for data beans; it adds no fields.
 */
package com.velrevex.iexuetang.xxmskt.base.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
    public BaseBean() {}
}
