/*
 * Holds an immutable title and description pair that can travel through Java serialization.
 */
package com.zaltaria.tytx.total.model;

import java.io.Serializable;

/**
 * One titled paragraph of a guide section.
 */
public class Sub implements Serializable {
    /**
     * Fixed so that saved or passed instances still match when the class changes.
     */
    private static final long serialVersionUID = 1L;

    private final String title;
    private final String desc;

    public Sub(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
