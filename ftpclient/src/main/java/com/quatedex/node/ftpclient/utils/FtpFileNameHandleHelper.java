/*
 * Appends ".tmp" to a file name to form its temporary name, e.g. "a.txt" becomes "a.txt.tmp".
 */
package com.quatedex.node.ftpclient.utils;

public abstract class FtpFileNameHandleHelper {

    public static String getFtpTempFileName(String fileName) {
        StringBuilder sb = new StringBuilder(fileName);
        sb.append(".tmp");
        return sb.toString();
    }

}
