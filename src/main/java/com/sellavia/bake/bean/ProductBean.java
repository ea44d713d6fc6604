/*
 * Holds one product's ids, names, prices and collect flag as strings. It also keeps a list of
 * AttrBean options that is created empty, so the list is not null on a new object.
 */
package com.sellavia.bake.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductBean implements Serializable {
    public String id="";
    public String cn_name="";
    public String goods_img="";
    public String goods_thumb_img="";
    public String preferential_price="";
    public String preferential_type="";
    public String is_collect="";
    public String member_id="";
    public String class_member_id="";
    public String class_child_member_id="";
    public String class_member_name="";
    public String class_child_member_name="";
    public ArrayList<AttrBean> attr=new ArrayList<>();


    /**
     * Each option carries its own price and count, stored as strings.
     */
    public static class AttrBean implements Serializable {
        public String attr_id="";
        public String attr_name="";
        public String goods_id="";
        public String price="";
        public String count="";
    }
}
