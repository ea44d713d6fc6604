/*
 * Holds a full order record with the same nested member_info and goods_list shapes as OrderBean,
 * plus send_time and back_price. Unlike OrderBean, status and is_confirm start as empty text
 * instead of null. No method here turns those codes into a label.
 */
package com.sellavia.bake.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderInfoBean implements Serializable {
    public String order_id="";
    public String order_number="";
    public String pay_price="";
    public String status="";
    public String is_pay="";
    public String pay_type="";
    public String create_time="";
    public String consignee="";
    public String tel="";
    public String province="";
    public String city="";
    public String area="";
    public String address="";
    public String message="";
    public String mid="";
    public String is_comment="";
    public String freight="";
    public String order_price="";
    public String event_name="";
    public String original_price="";
    public String use_balance="";
    public String send_time="";
    public String back_price="";
    public String is_confirm="";

    public MemberInfoBean member_info=new MemberInfoBean();
    public ArrayList<GoodsListBean> goods_list=new ArrayList<>();

    /**
     * Has the same three fields as OrderBean.MemberInfoBean.
     */
    public static class MemberInfoBean implements Serializable {
        public String company_name="";
        public String member_id="";
        public String logo="";
    }

    /**
     * Matches OrderBean.GoodsListBean field for field, except that it has no isSelect flag.
     */
    public static class GoodsListBean implements Serializable {
        public String goods_id="";
        public String goods_price="";
        public String goods_sum="";
        public String cn_name="";
        public String goodstate="";
        public String attr_id="";
        public String attr_name="";
        public String goods_thumb_img="";
    }

}
