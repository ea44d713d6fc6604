/** Stand-in for the ImagePicker library's ImageItem (not served by any registry): one picked image file. */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String name;
    /** Absolute file path. */
    public String path;
    public long size;
    public int width;
    public int height;
}
