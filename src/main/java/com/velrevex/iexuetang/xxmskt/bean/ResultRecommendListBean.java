/*
 * Result wrapper typed with RecommendBean as its payload; it has no added members.
 */
package com.velrevex.iexuetang.xxmskt.bean;

import com.velrevex.iexuetang.xxmskt.base.bean.BaseResultBean;

public class ResultRecommendListBean extends BaseResultBean<RecommendBean> {
}
