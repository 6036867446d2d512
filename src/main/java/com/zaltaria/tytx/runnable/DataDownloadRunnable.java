/*
 * Downloads per-tour data files on a shared thread pool. At most maxDownTask downloads run at
 * once, and the rest wait in a list keyed by tour id. startDownTask submits a runnable, and run()
 * first registers through addcurrentTask, which admits it, queues it or turns it away as a
 * duplicate. An admitted run streams the URL into a temp file, then unzips it or renames it into
 * place, starts DataLoad and broadcasts completion. deleteTask then frees the slot and resubmits
 * one waiting task, so the queue only advances when a running download ends.
 */
package com.zaltaria.tytx.runnable;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.data.DataDownTool;
import com.zaltaria.tytx.data.DataLoad;
import com.zaltaria.tytx.happytour.download.FileUtil;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.happytour.utils.MD5Util;
import com.zaltaria.tytx.service.NetWorkTools;
import com.zaltaria.tytx.total.model.GuideInfoObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DataDownloadRunnable implements Runnable {

    public static final String DataDownAction = "DataDownAction";
    public static final String DataDownActionId = "DataDownActionId";
    public static final String DataDownActionType = "DataDownActionType";
    public static final String DataDownActionDataType = "DataDownActionDataType";

    /**
     * Both maps are static and shared by every instance, and are changed only inside the
     * synchronized static methods below. inDownTask holds tasks waiting for a slot, and
     * currentTask holds those running.
     */
    private static SparseArray<DataDownObject> inDownTask = new SparseArray<>();
    private static SparseArray<DataDownObject> currentTask = new SparseArray<>();
    public static final int BUFFER = 1048;  //设置缓冲区大小

    public static final int maxDownTask = 3;

    private final int tourId;
    private final int tourType;
    private final int tourDataType;
    private final String downUrl;
    private final String savePath;

    public static void startDownTask(int id, int type, int datatype) {
        if (MyApp.checkNetworkStatus() != 0) {
            //有网络连接时才开始下载
            MyApp.getDataDownThreadPool().execute(new DataDownloadRunnable(id, type, datatype));
        }

    }

    /**
     * Runs at the end of every admitted run(), success or failure. Removing the finished id from
     * both maps frees its slot. Then the waiting entry at index 0 is taken off the list and
     * resubmitted; this is the lowest tour id, since SparseArray keeps its keys sorted. The
     * resubmitted runnable still goes through addcurrentTask.
     */
    public static synchronized void deleteTask(DataDownObject obj) {
        if (obj != null) {
            currentTask.remove(obj.getTourId());
            inDownTask.remove(obj.getTourId());
        }
        Log.e("FenceTool", "DataDownloadRunnable 删除下载任务:" + obj.getUrl() + "  " + inDownTask.size() + "  currentTask " + currentTask.size());
        if (inDownTask.size() >= 1) {
            DataDownObject obj2 = inDownTask.valueAt(0);
            inDownTask.removeAt(0);
            MyApp.getDataDownThreadPool().execute(new DataDownloadRunnable(obj2.id, obj2.type, obj2.datatype));
        }
    }

    /**
     * Returns true only when fewer than maxDownTask tasks run and this tour id is not already
     * running. With all slots full, the task is put on the waiting list and false is returned. A
     * tour id that is already running also gets false and is not queued.
     */
    public static synchronized boolean addcurrentTask(DataDownObject obj) {
        boolean flag = false;
        if (obj != null) {
            if (currentTask.size() < maxDownTask) {
                if (currentTask.get(obj.getTourId()) == null) {
                    Log.e("FenceTool", "添加任务:" + obj.getTourId());
                    currentTask.put(obj.getTourId(), obj);
                    flag = true;
                }

            } else {
                addinDownTask(obj);
            }
        }
        return flag;
    }


    /**
     * If the tour id is already waiting, the existing entry is kept and false is returned, so a
     * tour is queued at most once.
     */
    public static synchronized boolean addinDownTask(DataDownObject obj) {
        boolean flag = false;
        if (obj != null) {
            DataDownObject mdownobj = inDownTask.get(obj.getTourId());
            if (mdownobj == null) {
                Log.e("FenceTool", "生成 准备任务:" + obj.getTourId());
                inDownTask.put(obj.getTourId(), obj);
                flag = true;
            }

        }
        return flag;
    }

    public DataDownloadRunnable(int id, int type, int datatype) {
        this.tourId = id;
        this.tourType = type;
        this.tourDataType = datatype;
        // The value of getDataUrl() is a format string whose placeholders take id, type and
        // datatype in that order.
        this.downUrl = String.format(NetWorkTools.getDataUrl(), id, type, datatype);
        this.savePath = DataDownTool.getDataDownPath(tourId, tourType, datatype);
        Log.e("FenceTool", "DataDownloadRunnable  downUrl " + downUrl + " savePath " + savePath);
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public void run() {
        DataDownObject obj = new DataDownObject();
        obj.id = tourId;
        obj.type = tourType;
        obj.datatype = tourDataType;
        // False means the task was queued or is a duplicate. Returning here skips deleteTask, so a
        // queued copy is started later by whichever running task finishes.
        boolean isrun = addcurrentTask(obj);
        if (!isrun) {
            Log.e("FenceTool", "DataDownloadRunnable 下载任务等待中...   " + obj.getUrl());
            return;
        }
        //下载模块化数据需要放到一个临时位置,下载完成之后从临时位置解压数据
        String tmppath = DefinitionAdv.getImageTempPath() + MD5Util.getStringMd5(downUrl);
        File tmp = new File(tmppath);
        InputStream is = null;
        try {
            // The temp name is the MD5 of the URL, so retries reuse one path. A leftover file must
            // be removed: if the connection fails before the output stream exists, the
            // tmp.exists() check below must see no file, or it would unzip or rename stale data.
            if (tmp.exists()) {
                tmp.delete();
            }
            URL url = new URL(downUrl);
            URLConnection con = url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(false);
            con.setReadTimeout(20 * 1000);
            con.setConnectTimeout(20 * 1000);
            is = con.getInputStream();
            long len;
            byte[] bs = new byte[1024];
            len = 0;
            int count;
            OutputStream os = new FileOutputStream(tmp);
            while ((count = is.read(bs)) != -1) {
                len += count;
                os.write(bs, 0, count);
            }
            // os is closed only on success; if the read throws, the stream stays open and the
            // partial file is deleted below.
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            tmp.delete();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A download cut off partway has its temp file deleted above, so it is not unzipped or
        // renamed.
        if (tmp.exists()) {
            boolean unzipFailed = false;
            // The archive is extracted into the parent folder of savePath, not into savePath
            // itself. The temp archive is deleted only after a successful extract.
            if(tourDataType==DataDownTool.data_type_all_zip){
                //全部数据下载完成后解压缩
                File f = new File(savePath);
                f.mkdirs();
                String pathstr = new File(savePath).getParent();
                // unzipFailed also becomes true if loading the guide info or building the guide
                // HTML throws, not only on extraction errors.
                try {
                    unZipFile(pathstr, tmppath);
                    tmp.delete();
                    List<GuideInfoObject> list = DataLoad.getGuideInfoObject(this.tourType, this.tourId);
                    DataLoad.getFullGuideHtmlMode(list,this.tourId,this.tourType);
                } catch (Exception e) {
                    e.printStackTrace();
                    unzipFailed = true;
                }
            }else{
                // Other data types are single files moved into place. The rename result is not
                // checked, so loading and the finish broadcast still follow.
                tmp.renameTo(new File(savePath));
            }
            // An archive that failed to unzip is neither loaded nor announced as finished.
            if (!unzipFailed) {
                DataLoad.startDataLoad(tourId, tourType, tourDataType);
                Intent mIntent = new Intent(MyApp.strDownloadFinish);
                MyApp.getInstance().sendBroadcast(mIntent);
                //封装log  autoTourControl
                MyApp.saveLog("strDownloadFinish 发出去了 touId=" + tourId + " tourType=" + tourType + " tourDataType=" + tourDataType, "autoTourControl.log");
            }
        }
        // DataDownAction goes out after every admitted attempt, including failed ones, so
        // receiving it does not mean the data arrived.
        Intent mIntent = new Intent(DataDownAction);
        mIntent.putExtra(DataDownActionId, tourId);
        mIntent.putExtra(DataDownActionType, tourType);
        mIntent.putExtra(DataDownActionDataType, tourDataType);
        MyApp.getInstance().sendBroadcast(mIntent);
        deleteTask(obj);
    }


    /**
     * 用本地方法进行文件解压
     *
     * @param saveFilepath 解压目标目录
     * @param zipFilepath  压缩文件路径
     * @throws Exception
     */
    public static void unZipFile(String saveFilepath, String zipFilepath) throws Exception {
        ZipInputStream zis = null;
        BufferedOutputStream dest = null;
        FileInputStream is = null;
        BufferedInputStream bis = null;
        try {
            is = new FileInputStream(zipFilepath);
            bis = new BufferedInputStream(is);
            zis = new ZipInputStream(bis);

            ZipEntry entry = null;
            String tmp = "";
            //读取压缩文件
            byte[] data = new byte[BUFFER];
            File file=null;

            while ((entry=zis.getNextEntry())!=null) {//解压文件内所有内容
                tmp = saveFilepath + "/" + entry.getName();
                // Example: with saveFilepath /sd/tour and entry ../x.html, tmp resolves to
                // /sd/x.html, which does not start with /sd/tour/, so the entry is skipped.
                if (!isInsideFolder(saveFilepath + "/", new File(tmp))) {
                    Log.e("FenceTool", "跳过目录外的条目：" + entry.getName());
                    continue;
                }
                if (!entry.isDirectory()) {
                    // Parent folders are created here, so a file entry extracts even without an
                    // earlier directory entry.
                    file = new File(tmp);
                    file.getParentFile().mkdirs();
                    //创建缓存输出流
                    dest = new BufferedOutputStream(new FileOutputStream(file));
                    int count;
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {//写入内容到文件中
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                    // Setting dest to null here lets the finally block close only a stream left
                    // open by an exception partway through an entry.
                    dest = null;
                } else {//创建文件夹
                    try {
                        FileUtil.createFolders(tmp);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged and passed on to the caller.
            e.printStackTrace();
            Log.e("FenceTool", "错误：" + e.getMessage());
            throw e;
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (Exception e1) {
                    Log.e("FenceTool", "错误：" + e1.getMessage());
                }

            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e1) {
                    Log.e("FenceTool", "错误：" + e1.getMessage());
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e1) {
                    Log.e("FenceTool", "错误：" + e1.getMessage());
                }

            }
            if (dest != null) {
                try {
                    dest.close();
                } catch (Exception e1) {
                    Log.e("FenceTool", "错误：" + e1.getMessage());
                }
            }
        }
    }

    /**
     * Both paths are resolved canonically, which removes .. segments and follows symlinks. Target
     * must equal the base or sit under it.
     */
    private static boolean isInsideFolder(String basePath, File target) throws IOException {
        String base = new File(basePath).getCanonicalPath();
        String path = target.getCanonicalPath();
        if (path.equals(base)) {
            return true;
        }
        // Appending the separator before the prefix test keeps a sibling such as /sd/tour2 from
        // matching the base /sd/tour.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return path.startsWith(base);
    }
}
