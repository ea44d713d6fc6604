package com.sellavia.bake.bean;

/**
 * Not Serializable, unlike most beans here; every field, including price, is a string.
 */
public class AlipayInfoBean {
    public String alipay_pid="";//合作商户ID：商户签约拿到的pid
    public String alipay="";//商户收款账号：签约商户支付宝账号或其支付宝账号对应的支付宝唯一用户号
    public String outTradeNo="";//商户网站唯一订单号
    public String orderSubject="";//商品名称
    public String orderBody="";//商品描述
    public String price="";//总金额
    public String callbackUrl="";//交易结果通知异步地址
}
