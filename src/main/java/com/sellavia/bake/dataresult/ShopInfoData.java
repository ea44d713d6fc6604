/*
 * Basic shop record with name, address, coordinates, image, region and signing time, all held as
 * strings; unlike its sibling data classes, it is not Serializable.
 */
package com.sellavia.bake.dataresult;

public class ShopInfoData {
    public String id="";
    public String shop_name="";
    public String address="";
    public String shop_longitude="";
    public String shop_latitude="";
    public String shop_img="";
    public String province="";
    public String city="";
    public String area="";
    public String signing_time="";
}
