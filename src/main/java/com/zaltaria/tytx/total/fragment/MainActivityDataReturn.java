package com.zaltaria.tytx.total.fragment;

import java.util.List;

/**
 * Home data from GetAllDataAsyncTask: a status and the lists in their fixed order.
 */
public class MainActivityDataReturn {
    /**
     * Same value as the OK code of IOStatusObject.
     */
    public static final int STATUS_OK = 111;

    private final int status;
    private final List<Object> lists;

    public MainActivityDataReturn(int status, List<Object> lists) {
        this.status = status;
        this.lists = lists;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The indexes are listed on GetAllDataAsyncTask; the elements must be cast.
     */
    public List<Object> getLists() {
        return lists;
    }
}
