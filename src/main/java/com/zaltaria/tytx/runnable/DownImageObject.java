/*
 * Holds one image request; getUrl() builds its URL from type and md5 in the same form as
 * ImageDownloadRunnable.downUrl.
 */
package com.zaltaria.tytx.runnable;

import com.zaltaria.tytx.service.NetWorkTools;

public class DownImageObject {
    public int id = 0;
    public int type = 0;
    public String md5 = "";
    public String savePath = "";
    public String downUrl = "";

    public String getUrl() {
        return NetWorkTools.getImageUrl() + "type=" + type + "&" + "md5=" + md5;
    }
}
