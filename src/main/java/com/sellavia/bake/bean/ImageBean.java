/*
 * Carries an image as a url string, an untyped urlobj and a weburl, and each constructor fills a
 * different subset of them.
 */
package com.sellavia.bake.bean;

import java.io.Serializable;

public class ImageBean implements Serializable {
    public ImageBean(String url) {
        this.url = url;
    }

    public ImageBean() {
    }

    public ImageBean(String url, String weburl, Object urlobj) {
        this.url = url;
        this.weburl = weburl;
        this.urlobj = urlobj;
    }

    public ImageBean(Object urlobj, String weburl) {
        this.urlobj = urlobj;
        this.weburl = weburl;
    }

    public String url="";
    /**
     * Stays null unless the three- or two-argument constructor sets it, while url and weburl start
     * as empty text.
     */
    public Object urlobj;
    public String weburl="";
}
