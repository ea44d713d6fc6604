/*
 * Shop page payload in three parts: member_info describes the shop (contact, address, coordinates,
 * images, distance, collect flag), goods groups products by class with each group's goods_list,
 * and activity reuses ShopBean.ActivityBean. Every field starts non-null (empty strings, empty
 * lists, nested beans), so a newly constructed instance can be read without null checks. All
 * nested types implement Serializable, as Java serialization of ShopData requires of the class of
 * every non-transient field.
 */
package com.sellavia.bake.dataresult;

import com.sellavia.bake.bean.ShopBean;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopData implements Serializable {

    public MemberInfoBean member_info=new MemberInfoBean();

    public static class MemberInfoBean implements Serializable{
        public String member_id="";
        public String company_name="";
        public String logo="";
        public String month_num="";
        public String send_price="";
        public String features="";
        public String tel="";

        public String province="";
        public String city="";
        public String area="";
        public String address="";
        public String lng="";  //经度
        public String lat="";  //纬度

        public String shop_img="";
        public String cert_img="";

        public String distance="";
        public String is_collect="";

    }
    public ArrayList<GoodsBean> goods=new ArrayList<>();

    public static class GoodsBean implements Serializable {

        public GoodsClassBean goods_class=new GoodsClassBean();

        public static class GoodsClassBean implements Serializable{
            public String class_member_id="";
            public String class_member_name="";
            public String parent_class_id="";
            public String parent_class_name="";
            /**
             * The group count is an int, unlike the string counts in goods_list.
             */
            public int num=0;
        }

        public ArrayList<GoodsListBean> goods_list=new ArrayList<>();

        public static class GoodsListBean implements Serializable {
            public String id="";
            public String cn_name="";
            public String goods_img="";
            public String goods_thumb_img="";
            public String is_collect="";
            public String class_member_id="";
            public String class_child_member_id="";
            /**
             * Counts such as preferential_buy_num, buy_num and month_num arrive as strings and
             * need parsing before any arithmetic.
             */
            public String preferential_buy_num="";
            public String buy_num="";
            public String month_num="";
            public String class_member_name="";
            public String preferential_price="";
            public String preferential_type="";

            public int buyCount;

            public int buyAttrP=0;

            public boolean isAdd=false;

            /**
             * Per-goods attribute options; unlike ProductInfoData.AttrBean, this one also carries
             * month_num and count.
             */
            public ArrayList<AttrBean> attr=new ArrayList<>();
            public static class AttrBean implements Serializable {
                public String attr_id="";
                public String attr_name="";
                public String goods_id="";
                public String price="";
                public String month_num="";
                public String count="";
            }
        }


    }

    public ArrayList<ShopBean.ActivityBean> activity=new ArrayList<>();



}
