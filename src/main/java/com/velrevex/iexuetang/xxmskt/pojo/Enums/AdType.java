/*
 * Lists the four ad kinds that AdObject carries and parcels.
 */
package com.velrevex.iexuetang.xxmskt.pojo.Enums;

public enum AdType {
    默认, 视频, 网页, 课程;

}
