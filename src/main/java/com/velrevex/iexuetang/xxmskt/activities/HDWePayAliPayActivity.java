package com.velrevex.iexuetang.xxmskt.activities;

/**
 * 非电视终端的 微信/支付宝 扫码支付 付款界面 , 与电视版相同
 */
public final class HDWePayAliPayActivity extends TVWePayAliPayActivity {
}
