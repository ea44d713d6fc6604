/*
 * Holds signing status and location details as strings, including longitude and latitude, which
 * need parsing before any numeric use.
 */
package com.sellavia.bake.bean;

import java.io.Serializable;

public class SignInfoBean implements Serializable {
    public String is_signing="";
    public String shop_name="";
    public String address="";
    public String shop_longitude="";
    public String shop_latitude="";
    public String signing_time="";
    public String shop_img="";
    public String province="";
    public String city="";
    public String area="";
}
