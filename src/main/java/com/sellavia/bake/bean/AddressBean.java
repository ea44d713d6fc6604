/*
 * Carries one delivery address as public, mutable string fields that start as empty text, so unset
 * values read as "" rather than null.
 */
package com.sellavia.bake.bean;

import java.io.Serializable;

public class AddressBean implements Serializable {
    public AddressBean(String add_id) {
        this.add_id = add_id;
    }

    public AddressBean() {
    }

    /**
     * Starts false, and neither constructor sets it.
     */
    public boolean isEdit=false;

    public String add_id="";
    public String user_id="";
    public String consignee="";
    public String province="";
    public String city="";
    public String area="";
    public String address="";
    public String is_default="0";
    public String ads_longitude="";
    public String ads_latitude="";
    public String sex="";
    public String tel="";
}
