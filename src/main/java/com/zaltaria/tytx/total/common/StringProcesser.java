/*
 * Turns a byte count into text: below 1024 as whole bytes, below 1024 KB as kilobytes, otherwise
 * as megabytes, each with one decimal place.
 */
package com.zaltaria.tytx.total.common;

import java.text.DecimalFormat;

public class StringProcesser {

    public static String processByte(Long bytesize) {
        long byteSize = bytesize;
        String finish;
        if (byteSize < 1024) {
            finish = String.valueOf(byteSize) + "B";
        } else {
            // For example, 1536 gives "1.5KB", while 1048576 gives kb equal to 1024 and so prints
            // "1.0MB".
            double kb = (double) byteSize / 1024;
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            if (kb < 1024) {
                finish = decimalFormat.format(kb) + "KB";
            } else {
                double mb = (double) byteSize / 1048576;
                finish = decimalFormat.format(mb) + "MB";
            }
        }
        return finish;
    }

}
