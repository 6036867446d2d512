/*
 * Downloads one URL to a file on a background thread with an HTTP GET, resuming from a saved byte
 * offset when a ".cfg" file next to the target holds one. download() reads that file, chooses
 * between resuming and starting over, and builds the thread, and startDownload() must then start
 * it, so the two calls must come in that order. While bytes arrive, the thread sends broadcasts
 * under DOWNLOAD_ACTION carrying "action", "name", "all" and "now" extras. pauseThis() sets a flag
 * that the read loop checks, and a pause or any error rewrites the cfg file with the latest
 * offsets and broadcasts DOWNLOAD_PAUSE. Success deletes the cfg file and broadcasts
 * DOWNLOAD_SUCCESS.
 */
package com.zaltaria.tytx.total.download;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.zaltaria.tytx.MyApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 通过GET请求下载文件，支持断点续传
 * 以广播通知下载进度、下载完成和下载暂停
 */
public class SharedDownloader {
    /**
     * Values of the "action" extra: progress intents carry "all" and "now", while success and
     * pause intents carry only "name".
     */
    public static final int DOWNLOAD_PROGRESS= 1;
    public static final int DOWNLOAD_SUCCESS = 2;
    public static final int DOWNLOAD_PAUSE = 3;
    public static final String DOWNLOAD_ACTION = "SharedDownloader";
    private String defaultSavePath;
    /**
     * Minimum number of milliseconds between progress broadcasts inside the read loop.
     */
    private int progress_update_time = 500;//进展更新频率
    /**
     * Both timeouts are in milliseconds and are read only when the thread runs, so changes made
     * before startDownload() take effect.
     */
    public int READ_TIMEOUT = 8000;
    public int CONNECT_TIMEOUT = 8000;
    private Context context;
    /**
     * Set by pauseThis() from another thread; the read loop stops at its next check, and the catch
     * block clears the flag again.
     */
    private boolean isPauseThis = false;
    /**
     * Guards startDownload() against a second start() on the same thread; it is reset to false in
     * the finally block on every outcome.
     */
    public boolean isStartDownload = false;
    private Thread downloadThread;

    /**
     * 构造函数
     * @param context 上下文
     */
    public SharedDownloader(Context context) {
        this.context = context;
        // mkdir() below creates only this last level, so the parent storage directory must already
        // exist.
        defaultSavePath = Environment.getExternalStorageDirectory().toString()+ "/Download";
        File path = new File(defaultSavePath);
        if (!path.exists()||!path.isDirectory()) {
            path.mkdir();
        }
    }

    /**
     * Does not stop the thread at once, because the flag is only checked after each read of up to
     * 1024 bytes returns.
     */
    public void pauseThis(){
        Log.e("tracer",this.getClass().getSimpleName()+"pauseThis");
        isPauseThis = true;
    }

    /**
     * 设置默认保存路径
     * @param savePath 保存路径
     */
    public void setDefaultSavePath(String savePath){
        if(savePath!=null){
            File pathFile = new File(savePath);
            if (!pathFile.exists()||!pathFile.isDirectory()) {
                pathFile.mkdir();
            }
            defaultSavePath = savePath;
        }
    }

    /**
     * 下载
     * @param url 路径
     * @param savePath 保存路径
     * @param fileName 文件名
     */
    public void download(final String url,String savePath,final String fileName) {
        // A null savePath falls back to defaultSavePath without creating it; a non-null one is
        // created if missing but is not stored as the new default.
        MyApp.saveLog("Shareddownloader download() called"+" url="+url+" savePath="+savePath+" fileName="+fileName,"DataDownloadPopupWindow.log");
        if (savePath!=null){
            File pathFile = new File(savePath);
            if (!pathFile.exists()||!pathFile.isDirectory()) {
                pathFile.mkdir();
            }
        }else
            savePath = defaultSavePath;
        final File saveFile = new File(savePath+"/"+fileName);
        // Sidecar holding the resume state, for example "a.zip" uses "a.zip.cfg".
        final File saveCFGFile = new File(saveFile.getPath()+".cfg");
        boolean needContinue = false;//是否需要续传,默认不需要
        long continueLength=0;
        long allLength=0;
        if(saveCFGFile.exists()&&saveCFGFile.isFile()){
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                FileInputStream fileInputStream = new FileInputStream(saveCFGFile);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = fileInputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                    baos.flush();
                }
                fileInputStream.close();
                String cfg = baos.toString();
                baos.close();
                // Lines are split on CRLF in the order getCFG() writes them, so index 2 is
                // "length=" and index 3 is "now="; a cfg file with fewer than four lines throws
                // ArrayIndexOutOfBoundsException, which is caught and leads to a fresh download.
                String[] data = cfg.split("\r\n");
                long oldLength = Long.parseLong(data[2].replace("length=", ""), 10);
                long oldDownloadLength = Long.parseLong(data[3].replace("now=", ""), 10);
                // Resume needs both values positive, for example length=1000 and now=400 resumes
                // from byte 400.
                if (oldLength > 0&&oldDownloadLength>0) {
                    needContinue = true;
                    continueLength = oldDownloadLength;
                    allLength = oldLength;
                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } catch (ArrayIndexOutOfBoundsException e) {
            }
        }
        // Without resume state any partial file is removed so the new download starts from an
        // empty file.
        if (!needContinue) {
            Log.e("needContinue","判断为重新下载 删除部分文件");
            saveFile.delete();
        }
        final String finalSavePath = savePath;
        final String finalSavePath1 = savePath;
        final boolean finalNeedContinue = needContinue;
        final long finalContinueLength = continueLength;
        final long finalAllLength = allLength;
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream saveFileOS=null,cfgOS=null;
                boolean isDownloadSuccess = false;
                // Holds the previous offsets until the first read, so a failure before any data
                // arrives writes the same resume state back.
                byte[] cfg = getCFG(finalSavePath1, saveFile.toString(), finalAllLength, finalContinueLength).getBytes();
                try {//创建cfg文件
                    // Opening with append false empties the cfg file at once; it is only filled
                    // again in the catch block on pause or error.
                    cfgOS = new FileOutputStream(saveCFGFile,false);
                    URL targetUrl = new URL(url);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) targetUrl.openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setConnectTimeout(CONNECT_TIMEOUT);  // 设置连接超时时间
                    httpURLConnection.setReadTimeout(READ_TIMEOUT);  // 设置读取超时时间
                    if (finalNeedContinue) {
                        MyApp.saveLog("选择从当前进度开始下载","DataDownloadPopupWindow.log");
                        Log.e("tracer","选择从当前进度开始下载");
                        // Open-ended range asking for everything from the saved offset, for
                        // example "bytes=400-".
                        httpURLConnection.addRequestProperty("Range", "bytes=" + finalContinueLength + "-");
                    }
                    httpURLConnection.connect();
                    int respCode = httpURLConnection.getResponseCode();
                    Log.e("tracer","respCode:"+respCode);
                    MyApp.saveLog("respCode:"+respCode,"DataDownloadPopupWindow.log");
                    // A 200 reply means the server ignored the Range header and sent the whole
                    // file, so the offset is dropped and the file is rewritten from the start.
                    if (respCode == HttpURLConnection.HTTP_OK || respCode == HttpURLConnection.HTTP_PARTIAL) {
                        // Append mode only for a 206 reply, so resumed bytes land after the existing
                        // partial data; a 200 reply carries the whole file and overwrites it.
                        long baseLength = respCode == HttpURLConnection.HTTP_PARTIAL ? finalContinueLength : 0;
                        saveFileOS = new FileOutputStream(saveFile,respCode == HttpURLConnection.HTTP_PARTIAL);
                        // getContentLength() counts only the bytes in this reply (600 for a resume
                        // at 400 of 1000) and is -1 when the server sends no length.
                        long length = httpURLConnection.getContentLength();
                        InputStream inputStream = httpURLConnection.getInputStream();
                        int nowLength = 0;
                        byte[] buffer = new byte[1024];
                        int len;
                        long iPct,iPctLast,lNow,lTotalLength;
                        long lastUpdateMillis = System.currentTimeMillis();
                        {
                            Intent intent = new Intent();
                            intent.setAction(DOWNLOAD_ACTION);
                            intent.putExtra("action", DOWNLOAD_PROGRESS);
                            intent.putExtra("name", fileName.toString());
                            intent.putExtra("all", baseLength + length);
                            intent.putExtra("now", nowLength + baseLength);
                            context.sendBroadcast(intent);
                        }
                        lTotalLength = baseLength + length;
                        iPctLast = -1;
                        while (((len = inputStream.read(buffer)) != -1)&&!isPauseThis) {
                            nowLength += len;
                            saveFileOS.write(buffer, 0, len);
                            saveFileOS.flush();
                            // Rebuilds the resume text after every chunk without writing it;
                            // Math.max keeps the recorded total at least equal to the bytes
                            // received when the content length is -1.
                            cfg = getCFG(finalSavePath, saveFile.toString(), Math.max(lTotalLength, nowLength + baseLength), nowLength + baseLength).getBytes();
                            //进度百分比变化时才发送广播
                            if (System.currentTimeMillis() - lastUpdateMillis > progress_update_time) {//刷新间隔500毫秒
                                lNow = nowLength + baseLength;
                                // Skips progress when the total is unknown or zero, which also
                                // avoids dividing by zero.
                                if (lTotalLength > 0) {
                                    // Example: lNow=650 of lTotalLength=1000 gives 65; a broadcast
                                    // goes out only when this whole percent changes and the 500 ms
                                    // gap has passed.
                                    iPct = (int) ((lNow * 100) / lTotalLength);
                                    if (iPctLast != iPct) {
                                        iPctLast = iPct;
                                        {
                                            Intent intent = new Intent();
                                            intent.setAction(DOWNLOAD_ACTION);
                                            intent.putExtra("action", DOWNLOAD_PROGRESS);
                                            intent.putExtra("name", fileName.toString());
                                            intent.putExtra("all", lTotalLength);
                                            intent.putExtra("now", lNow);
                                            context.sendBroadcast(intent);
                                        }
                                    }
                                }
                                lastUpdateMillis = System.currentTimeMillis();
                            }
                        }if(isPauseThis){throw new Exception();}
                        isDownloadSuccess = true;
                    } else {
                        // Any other status, such as 404 or 416, is treated the same way as a
                        // pause.
                        throw new Exception();
                    }
                } catch (Exception e) {
                    MyApp.saveLog("发生了错误"+e.toString(),"DataDownloadPopupWindow.log");
                    Log.e(this.getClass().getSimpleName(),"发生了错误");
                    try {
                        // cfgOS was opened with append false, so this replaces any earlier cfg
                        // contents; if opening it failed, cfgOS is null and nothing is written.
                        if (cfgOS != null) {
                            cfgOS.write(cfg, 0, cfg.length);
                            cfgOS.close();
                        }
                    } catch (IOException e1) {
                    }
                    Intent intent = new Intent();
                    intent.setAction(DOWNLOAD_ACTION);
                    intent.putExtra("name", fileName.toString());
                    // Errors also report DOWNLOAD_PAUSE, so receivers cannot tell a user pause
                    // from a failure.
                    intent.putExtra("action", DOWNLOAD_PAUSE);
                    context.sendBroadcast(intent);

                    isPauseThis=false;
                    isStartDownload = false;
                } finally {
                    if (saveFileOS != null) {
                        try {
                            saveFileOS.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (cfgOS != null) {
                        try {
                            cfgOS.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The finally block runs after the catch block, so the success broadcast
                    // happens only when the loop finished without a pause or an exception.
                    if (isDownloadSuccess) {//如果下载完成就清除cfg文件
                        MyApp.saveLog(fileName.toString()+"下载完成","DataDownloadPopupWindow.log");
                        saveCFGFile.delete();
                        /*显示下载成功*/
                        if (context != null) {
                            Intent intent = new Intent();
                            intent.setAction(DOWNLOAD_ACTION);
                            intent.putExtra("action", DOWNLOAD_SUCCESS);
                            intent.putExtra("name", fileName.toString());
                            context.sendBroadcast(intent);
                        }
                    }
                    isStartDownload = false;
                }
            }
        });

    }
    /**
     * A Thread can be started only once, so download() has to be called again to build a new
     * thread before each later startDownload().
     */
    public void startDownload(){
        MyApp.saveLog("Shareddownloader startDownload() "+"isStartDownload="+isStartDownload,"DataDownloadPopupWindow.log");
        if(!isStartDownload) {
            downloadThread.start();
            MyApp.saveLog("Shareddownloader startDownload() "+"downloadThread.start() ","DataDownloadPopupWindow.log");
        }
        isStartDownload= true;
    }
    /**生成配置文件内容
     * @param _saveDirPath 保存目录
     * @param url 保存文件路径
     * @param _totalLength 总长度
     * @param _nowLength 已下载长度
     * @return 配置文本
     */
    private String getCFG(String _saveDirPath,String url,long _totalLength,long _nowLength){
        // Field order must match the indices parsed in download(); url here receives the full
        // saved file path, not the download URL.
        String model = "file=%s\r\npath=%s\r\nlength=%d\r\nnow=%d";
        return String.format(model, url, _saveDirPath, _totalLength,_nowLength);
    }
}
