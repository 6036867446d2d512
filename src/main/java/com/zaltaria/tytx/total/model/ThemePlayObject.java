/*
 * Public-field record with type and num values, a name and thumbnail hash text.
 */
package com.zaltaria.tytx.total.model;

import java.io.Serializable;

public class ThemePlayObject implements Serializable {

    public int type,num;
    public String name;
    public String thumb_file_md5;
}
