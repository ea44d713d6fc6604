/*
 * Models a cart as one member_info entry whose goods_list holds the chosen goods, each with a
 * single attribute in attr. Every nested level is created eagerly, so on a fresh object
 * member_info, goods_list and attr are never null.
 */
package com.sellavia.bake.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CartBean implements Serializable {

    public MemberInfoBean member_info=new MemberInfoBean();

    public static class MemberInfoBean implements Serializable {
        public String id="";
        public String company_name="";
        public String logo="";
        public String month_num="";
        public String send_price="";
        public ArrayList<GoodsListBean> goods_list=new ArrayList<>();

        public static class GoodsListBean implements Serializable {

            public String good_id="";//商品ID
            public String cn_name="";//商品名称
            public String goods_img="";//商品封面大图
            public String goods_thumb_img="";//商品封面略缩图
            public String preferential_price="";//活动价格
            public String preferential_type="";//优惠类型
            /**
             * Holds one attribute object, unlike ProductBean, which keeps a list of them.
             */
            public AttrBean attr=new AttrBean();//商品属性
            public String num="";//购买数量

            public static class AttrBean implements Serializable {
                public String attr_id="";
                public String attr_name="";
                public String price="";
            }
        }
    }

}
