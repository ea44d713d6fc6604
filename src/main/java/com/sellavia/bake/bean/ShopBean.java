/*
 * Holds one listing entry's details as strings, plus an activity list that is created empty. The
 * nested ActivityBean implements Serializable, but ShopBean itself does not.
 */
package com.sellavia.bake.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopBean {
    public String id="";
    public String company_name="";
    public String logo="";
    public String month_num="";
    public String send_price="";
    public String star="";
    public String time="";
    public String distance="";
    public String collect_id="";

    public ArrayList<ActivityBean> activity=new ArrayList<>();

    /**
     * Keeps amount and discount as strings, so any arithmetic on them needs parsing first.
     */
    public static class ActivityBean implements Serializable {
        public String level_id="";
        public String amount="";
        public String level_name="";
        public String add_time="";
        public String is_deleted="";
        public String discount="";
    }
}
