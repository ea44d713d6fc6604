/*
 * Holds one message with its id, user id, content, time and read flag, all as strings.
 */
package com.sellavia.bake.bean;

import java.io.Serializable;

public class MessageBean implements Serializable {
    public String msg_id = "";
    public String user_id = "";
    public String content = "";
    public String add_time = "";
    public String is_read = "";
}
