/*
 * Pairs an id with a type name, both empty text by default.
 */
package com.sellavia.bake.bean;

import java.io.Serializable;

public class ContactTypeBean implements Serializable {
    public String id="";
    public String type_name="";
}
