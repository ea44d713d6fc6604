/*
 * Holds a user profile as strings, where balance starts as "0" so it parses as a number even when
 * unset.
 */
package com.sellavia.bake.bean;

import java.io.Serializable;

public class UserBean implements Serializable {
    public String id="";
    public String phone="";
    public String head_img="";
    public String username="";
    public String balance="0";
    public String is_signing="";
}
