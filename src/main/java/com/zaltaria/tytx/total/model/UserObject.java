package com.zaltaria.tytx.total.model;

import java.io.Serializable;

/**
 * The logged-in user as the server's tour/login reply describes it (Gson); kept in the cache dir.
 */
public class UserObject implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Gson maps JSON keys to fields by name, so renaming a field drops its value.
     */
    public int u_type;
    public String user_phone;
    /**
     * May be missing from the reply; LoginAsyncTask then fills in the password that was typed.
     */
    public String pw;
    public String user_name;
    public String user_email;

    public int getU_type() {
        return u_type;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public String getPw() {
        return pw;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_email() {
        return user_email;
    }
}
