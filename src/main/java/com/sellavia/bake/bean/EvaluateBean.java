/*
 * Holds one evaluation record as strings, with a nested member_info that is created up front so it
 * is not null on a new object.
 */
package com.sellavia.bake.bean;

import java.io.Serializable;

public class EvaluateBean implements Serializable {
    public String com_id="";
    public String user_id="";
    public String member_id="";
    public String content="";
    public String img="";
    public String add_time="";
    public String star_num="";
    public String is_deleted="";

    public MemberInfoBean member_info=new MemberInfoBean();

    public static class MemberInfoBean implements Serializable {
        public String logo="";
        public String company_name="";
        public String member_id="";
    }
}
