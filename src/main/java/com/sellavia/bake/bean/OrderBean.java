/*
 * Holds an order summary as string fields plus a nested member_info and goods_list, and
 * getStatusStr derives a display label from is_confirm and status. The label is recomputed on each
 * call, and the statusStr field is never written in this class. Unlike the other string fields,
 * status, statusStr and is_confirm have no initializer and start null.
 */
package com.sellavia.bake.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderBean implements Serializable {
    public String order_id="";
    public String order_number="";
    public String pay_price="";
    public String is_pay="";
    public String pay_type="";
    public String create_time="";
    public String consignee="";
    public String tel="";
    public String province="";
    public String city="";
    public String area="";
    public String address="";
    public String freight="";
    public String message="";
    public String use_balance="";
    public String event_name="";
    public String original_price="";
    public String mid="";
    public String is_comment="";
    public String order_price="";

    public String status ;
    public String statusStr;
    public String is_confirm;
    /**
     * Checks is_confirm first, then status. Calling equals on the literal means a null status or
     * is_confirm falls through to the default instead of throwing. For example, is_confirm "1"
     * with status "1" gives 待收货, while is_confirm "0" with status "1" gives 待接单. A status of "5"
     * or any other unlisted code keeps 异常订单.
     */
    public String getStatusStr(){
        String msg="异常订单";
        if ("0".equals(is_confirm)){
            if ("0".equals(status)){
                msg="待付款";
            }else if ("1".equals(status)){
                msg="待接单";
            }else if ("2".equals(status)){
                msg="订单已取消";
            }else if ("3".equals(status)){
                msg="货到付款";
            }else if ("4".equals(status)){
                msg="订单已派送";
            }else if ("6".equals(status)){
                msg="已退款";
            }else if ("7".equals(status)){
                msg="交易成功";
            }
        }else if ("-1".equals(is_confirm)){
            // An is_confirm of "-1" overrides status entirely, so this label is returned whatever
            // status holds.
            msg="卖家已退单";
        }else if ("1".equals(is_confirm)){
            if ("0".equals(status)){
                msg="待付款";
            }else if ("1".equals(status)){
                msg="待收货";
            }else if ("2".equals(status)){
                msg="订单已取消";
            }else if ("3".equals(status)){
                msg="货到付款";
            }else if ("4".equals(status)){
                msg="订单已派送";
            }else if ("6".equals(status)){
                msg="已退款";
            }else if ("7".equals(status)){
                msg="交易成功";
            }
        }
        return msg;
    }

    public MemberInfoBean member_info=new MemberInfoBean();
    public ArrayList<GoodsListBean> goods_list=new ArrayList<>();

    public static class MemberInfoBean implements Serializable{
        public String company_name="";
        public String member_id="";
        public String logo="";
    }

    public static class GoodsListBean implements Serializable {
        public String goods_id="";
        public String goods_price="";
        public String goods_sum="";
        public String cn_name="";
        public String goodstate="";
        public String goods_thumb_img="";
        public String attr_id="";
        public String attr_name="";
        public boolean isSelect;
    }
}
