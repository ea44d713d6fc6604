/*
 * Result of creating an order: the two amounts are floats, while original_price and use_balance
 * stay strings and need parsing before arithmetic.
 */
package com.sellavia.bake.dataresult;

import java.io.Serializable;

public class ToOrderData implements Serializable{
    public float order_price;
    public float pay_price;
    public String order_number="";
    public String order_id="";
    public String event_name="";
    public String original_price="";
    public String use_balance="";

}
