/*
 * Payload of the home page reply: ad entries feed the banner as an image plus a link, and img
 * holds the recommendation entries, which Main_Main shows only when exactly three arrive.
 */
package com.sellavia.bake.dataresult;

import java.io.Serializable;
import java.util.ArrayList;

public class MainData implements Serializable{

    public ArrayList<AdBean> ad=new ArrayList<>();

    public ArrayList<ImgBean> img=new ArrayList<>();

    public static class AdBean implements Serializable{
        public String ad_img="";
        public String link="";
    }
    public static class ImgBean implements Serializable{
        public String id="";
        public String title="";
        public String sub_title="";
        public String img="";
    }

}
