/*
 * Holds a key id, name and sort value, all kept as strings.
 */
package com.sellavia.bake.bean;

import java.io.Serializable;

public class HotKeyBean implements Serializable {
    public String key_id="";
    public String name="";
    public String sort="";
}
