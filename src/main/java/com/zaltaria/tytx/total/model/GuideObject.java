/*
 * One named guide section with a sort id, URL and list of Sub items; GuideInfoObject.getToHtml
 * reads its name and sub list to build a header and paragraphs.
 */
package com.zaltaria.tytx.total.model;

import java.io.Serializable;
import java.util.List;

public class GuideObject implements Serializable {
    private String name,url;
    private int sort_id;
    private List<Sub>sub;

    public GuideObject(String name,int sort_id,String url,List<Sub>sub){
        this.name=name;
        this.sort_id=sort_id;
        this.url=url;
        this.sub=sub;
    }

    public String getName() {
        return name;
    }

    public int getSort_id() {
        return sort_id;
    }

    public String getUrl() {
        return url;
    }

    public List<Sub> getSub() {
        return sub;
    }
}
