/*
 * Extracts every entry of a zip archive into the app's audio storage directory, rewriting each
 * entry name into a target path and skipping entries whose path resolves outside that directory.
 * It creates parent directories as needed, skips directory entries, copies file contents, and
 * deletes the archive after all entries are done. Any IOException stops the loop, leaves the
 * archive in place and makes the method return false.
 */
package com.zaltaria.tytx.total.download;

import android.util.Log;

import com.zaltaria.tytx.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZipUtil {
    /**
     * _mode is only logged and does not change the extraction.
     */
    public static boolean unZipAudioFiles(File _zipFile,int _mode){
        Log.e("tracer", _zipFile.toString());
        Log.e("tracer", ""+_mode);
        boolean isUnZipOK = true;
        File fileRoot = new File(MyApp.getInstance().getStorageAudioTourPathString());//存放解压文件的根目录

        if(!fileRoot.exists()){//如果音频目录不存在
            fileRoot.mkdir();
        }

        try {
            ZipFile zipFile = new ZipFile(_zipFile);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // The trailing separator makes the prefix test below reject a sibling directory whose
            // name merely starts with the root's name.
            String rootCanonical = fileRoot.getCanonicalPath() + File.separator;
            while(entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String zipEntryName = entry.getName();
                InputStream in = zipFile.getInputStream(entry);
                // Example with root "/r": entry "dataaudio*x.mp3" gives "/r/dataaudio*x.mp3", then
                // "/r/audio*x.mp3", then "/r/audio/x.mp3", while "data/a.mp3" becomes "/r/a.mp3".
                String outPath = (fileRoot.toString()+"/"+zipEntryName)
                        .replace(fileRoot.toString()+"/data", fileRoot.toString())//替换 根目录/data————>根目录
                        .replace(fileRoot.toString()+"audio", fileRoot.toString() + "/audio")//替换 根目录audio————>根目录/audio
                        .replaceAll("\\*", "/");//替换所有的‘*’为‘/’
                //跳过解压到根目录之外的条目
                if(!new File(outPath).getCanonicalPath().startsWith(rootCanonical)) {
                    in.close();
                    continue;
                }
                // Parent directory is taken from the last '/', which is also the separator that
                // the '*' characters were turned into.
                File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
                if(!file.exists())
                    file.mkdirs();
                //判断文件全路径是否为文件夹
                if(new File(outPath).isDirectory())
                    continue;
                OutputStream out = new FileOutputStream(outPath);
                byte[] buf1 = new byte[4096];
                int len;
                while((len = in.read(buf1))>0) {
                    out.write(buf1,0,len);
                }
                in.close();
                out.close();
                outPath.replace(fileRoot.toString(), "");

            }
            // Reached only when every entry was processed without an IOException.
            _zipFile.delete();
        } catch (IOException e) {
            isUnZipOK = false;
            e.printStackTrace();
        }
        return isUnZipOK;
    }
}
