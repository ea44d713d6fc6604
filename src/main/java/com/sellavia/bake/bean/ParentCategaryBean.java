/*
 * Pairs a parent class id and name with an int index that starts at 0.
 */
package com.sellavia.bake.bean;

import java.io.Serializable;

public class ParentCategaryBean implements Serializable {
    public String parent_class_id="";
    public String parent_class_name="";

    public int categaryIndex;
}
