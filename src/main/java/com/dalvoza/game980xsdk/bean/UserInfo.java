/*
 * Plain account record read only through getters. It implements Serializable, so it can be put
 * whole into an Intent or Bundle extra. Its fields keep their default values (0, 0.0 or null)
 * until they are filled.
 */
package com.dalvoza.game980xsdk.bean;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfo implements Serializable {

    private int id;
    private String username;
    private String tel;
    private String email;
    private double point;
    /**
     * The getter keeps this field's underscore spelling.
     */
    private String access_token;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getTel() {
        return tel;
    }

    public String getEmail() {
        return email;
    }

    public double getPoint() {
        return point;
    }

    public String getAccess_token() {
        return access_token;
    }
}
