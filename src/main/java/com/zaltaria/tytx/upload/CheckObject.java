package com.zaltaria.tytx.upload;

/**
 * A file name the upload server reports as already present (Gson).
 */
public class CheckObject {
    /**
     * Gson fills this from the JSON field "name"; there is no setter.
     */
    private String name;

    public String getName() {
        return name;
    }
}
