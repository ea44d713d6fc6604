/*
 * Pairs a time id with a delivery time string, both empty by default.
 */
package com.sellavia.bake.bean;

import java.io.Serializable;

public class DeliveryTimeBean implements Serializable {
    public String time_id="";
    public String delivery_time="";
}
