/*
 * Describes one top-level class entry whose only constructor sets class_id and class_cn_name, so
 * the other fields start empty.
 */
package com.sellavia.bake.bean;

public class MainTypeBean{
    public MainTypeBean(String class_id, String class_cn_name) {
        this.class_id = class_id;
        this.class_cn_name = class_cn_name;
    }

    public String class_id="";
    public String class_cn_name="";
    public String class_en_name="";
    public String img="";
    public String color="";
}
