/*
 * Result wrapper typed with LessonBean as its payload, adding nothing else.
 */
package com.velrevex.iexuetang.xxmskt.bean;

import com.velrevex.iexuetang.xxmskt.base.bean.BaseResultBean;

public class ResultLessonBean extends BaseResultBean<LessonBean> {
}
