/*
 * Product detail payload: names, images, the monthly count and price fields, all kept as strings.
 * It also holds a list of attribute options, each with its own price, and the product's comments
 * as ShopEvaluateBean entries. Lists start empty rather than null when the class is constructed.
 */
package com.sellavia.bake.dataresult;

import com.sellavia.bake.bean.ShopEvaluateBean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductInfoData implements Serializable{

    public String id="";
    public String cn_name="";
    public String goods_img="";
    public String goods_thumb_img="";
    public String month_num="";

    public String class_member_id="";
    public String class_member_name="";
    public String preferential_price="";
    public String preferential_type="";

    public String send_price="";

    public int buyCount;

    public int buyAttrP=0;

    public ArrayList<AttrBean> attr=new ArrayList<>();

    public static class AttrBean implements Serializable {
        public String attr_id="";
        public String attr_name="";
        public String goods_id="";
        public String price="";
    }

    public ArrayList<ShopEvaluateBean> comment=new ArrayList<>();

}
