/*
 * Holds one guide source (title, type id, URL) with its GuideObject sections and renders them as
 * HTML fragments by filling placeholder templates. getToTabHtml produces one tab entry and
 * getToHtml the matching content block. The num passed to both is the tab's position, and 0 marks
 * the tab shown first. Each GuideObject becomes a header and each of its Sub items a titled
 * paragraph.
 */
package com.zaltaria.tytx.total.model;

import android.util.Log;

import java.io.Serializable;
import java.util.List;

public class GuideInfoObject implements Serializable {
    private String title,url;
    private int type_id;
    private List<GuideObject>guide;
    /**
     * Templates whose #*# markers are substituted with String.replace, which swaps every
     * occurrence of each marker.
     */
    private final String modeTab="<li onClick='setTab(1,#*#TabNum)'  #*#tabstyle><img src='../../images/#*#tabicon.ico'>&nbsp;#*#tabName<span>&nbsp;</span></li> ";
    private final String modeSub="<h1 class='icon14'>#*#SubTitle</h1> <p class='ti2 tj'>#*#SubContext</p>";
    private final String modeHeader="<dl><dt><span class='icon12a'>#*#Title</span><span class='icon11 icon11b'></span></dt><dd #*#style><div class='mpxxb'><span class='mtr'></span><span class='mbl'></span><span class='mbr'></span>";
    public GuideInfoObject(String title, int type_id, String url, List<GuideObject>guide){
        this.title=title;
        this.type_id=type_id;
        this.url=url;
        this.guide=guide;
    }

    public String getTitle() {
        return title;
    }

    public int getType_id() {
        return type_id;
    }

    public String getUrl() {
        return url;
    }

    public List<GuideObject> getGuide() {
        return guide;
    }

    /**
     * Maps source types 1 to 5 to fixed display labels; any other value, including 0, keeps the
     * default label set before the switch.
     */
    public static String getTypeName(int type)
    {
        String name="百度";
        switch (type){
            case 1:name="听游小编";break;
            case 2:name="穷游";break;
            case 3:name="蚂蜂窝";break;
            case 4:name="维基百科";break;
            case 5:name="百度百科";break;
        }
        return name;
    }

    public String getToTabHtml(int num)
    {
        String tmp=new String(modeTab);
        String numStr=num+"";
        String typeStr=type_id+"";
        // The label comes from type_id, not from num.
        String typeName=getTypeName(type_id);

        // Only tab 0 gets the hover class and borderless style, so it shows as selected; other
        // tabs get an empty attribute.
        String tabstyle="class='hover' style='border:none'";
        if(num!=0) tabstyle="";

        // The icon file name is the type id, so type 3 loads 3.ico from ../../images.
        tmp=tmp.replace("#*#TabNum",numStr).replace("#*#tabicon",typeStr).replace("#*#tabName",typeName).replace("#*#tabstyle",tabstyle);

        // Logs the rendered tab at error level on every call.
        Log.e("getGuideHtmlMode","getToTabHtml  "+tmp);
        return tmp;
    }

    public String getToHtml(int num)
    {
        StringBuffer sb=new StringBuffer();
        // With a null guide list only the closing tags at the end are appended.
        if(guide!=null)
        {
            // Tab 0's block gets class 'block', other blocks none.
            if(num==0) {
                sb.append(" <blockquote class='block'><div class='mpxx'>");
            }else{
                 sb.append(" <blockquote><div class='mpxx'>");
            }
            for(int i=0;i<guide.size();i++)
            {
                GuideObject go=guide.get(i);

                String style=" ";

                // Only the first section is expanded with display:block; later ones get a blank
                // style.
                if(i==0){
                    style=" style='display:block'";
                }

                String tmp=new String(modeHeader);
                sb.append(tmp.replace("#*#Title",go.getName()).replace("#*#style",style));

                List<Sub>subList=go.getSub();
                if(subList!=null)
                {
                    for(int j=0;j<subList.size();j++)
                    {
                          String tmpSub=new String(modeSub);
                          // Windows line breaks in the description become <br>, and one more <br>
                          // ends each paragraph; e.g. "a\r\nb" renders as "a<br>b<br>".
                          tmpSub=tmpSub.replace("#*#SubTitle",subList.get(j).getTitle()).replace("#*#SubContext",subList.get(j).getDesc().replace("\r\n","<br>")+"<br>");
                          sb.append(tmpSub);
                    }
                }

                sb.append("</dl>");
            }

        }
        sb.append("</div></blockquote>");
        return sb.toString();
    }
}
