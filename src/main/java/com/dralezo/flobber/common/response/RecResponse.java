/*
 * Pairs a name with a list of TVInfo items; both start null and are exchanged through plain
 * getters and setters.
 */
package com.dralezo.flobber.common.response;

import com.dralezo.flobber.common.TVInfo;

import java.util.List;

public class RecResponse {

    private String name;

    private List<TVInfo> data;

    public List<TVInfo> getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public void setData(List<TVInfo> data) {
        this.data = data;
    }

    public void setName(String name) {
        this.name = name;
    }
}
