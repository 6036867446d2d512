/*
 * One search hit with its type and id, name and type label, and its parent's id, type and name;
 * two getters shorten text for display.
 */
package com.zaltaria.tytx.total.model;

import java.io.Serializable;

public class SearchResultObject implements Serializable {
    private int type;
    private int id;
    private String name;//名称
    private String typeName;
    private int parent_id;//上级id
    private int parent_type;//城市或国家
    private String parentName;//上级名称
    public SearchResultObject(int type,int id,String name,String typeName,int parent_id,int parent_type,String parentName)
    {
        this.type =type;
        this.id=id;
        this.name=name;
        this.typeName=typeName;
        this.parent_id=parent_id;
        this.parent_type=parent_type;
        this.parentName=parentName;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        // Names over 15 characters become the first 15 plus "..", so a 20-character name shows as
        // 17 characters.
        return name.length()>15?name.substring(0,15)+"..":name;
    }
    public String getParentDesc()
    {
        // If the joined text exceeds 10 characters, the parent name is cut to at most 6 plus "..";
        // e.g. an 8-character parent and 4-character label give 6 + 2 + 4 = 12 characters.
        String title=parentName+typeName;
        if (title.length()>10)
        {
            title=parentName.substring(0,Math.min(6,parentName.length()))+".."+typeName;
        }
        return title;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getParent_id() {
        return parent_id;
    }

    public int getParent_type() {
        return parent_type;
    }

    public String getParentName() {
        return parentName;
    }
}
