/*
 * Result holder filled by BaseDataUtil: reply status, message, one string info value, and a typed
 * payload t.
 */
package com.sellavia.bake.dataresult;

import java.io.Serializable;

public class BaseData<T> implements Serializable {
    public int status=0;
    public String msg="";
    public String info="";
    public T t=null;
}
