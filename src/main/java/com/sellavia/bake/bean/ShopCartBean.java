/*
 * Totals a purchase for one member: buyNum and payMoney are numeric, while the chosen items reuse
 * ShopData's nested goods type.
 */
package com.sellavia.bake.bean;

import com.sellavia.bake.dataresult.ShopData;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopCartBean implements Serializable {
    public ShopCartBean() {
    }

    /**
     * Stores the given list reference as is, replacing the empty default list.
     */
    public ShopCartBean(int buyNum, float payMoney, ArrayList<ShopData.GoodsBean.GoodsListBean> buyGoods) {
        this.buyNum = buyNum;
        this.payMoney = payMoney;
        this.buyGoods = buyGoods;
    }

    public String member_id="";
    public String member_name="";
    public int buyNum ;
    public float payMoney;
    public ArrayList<ShopData.GoodsBean.GoodsListBean> buyGoods=new ArrayList<>();
}
