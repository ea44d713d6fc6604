/*
 * sort_id starts as "0" rather than empty, and resid is an int starting at 0.
 */
package com.sellavia.bake.bean;

import java.io.Serializable;

public class SortBean implements Serializable {
    public String sort_id="0";
    public String name="";
    public int resid;
}
