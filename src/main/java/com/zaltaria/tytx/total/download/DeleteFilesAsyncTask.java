/*
 * Removes a downloaded tour's files in the background while a non-cancellable progress dialog is
 * shown, then reports back through OnDeleteFileFinish. The constructor builds the dialog and
 * onPreExecute shows it. doInBackground picks a folder from the tour type, walks it and clears the
 * tour's audio records. onPostExecute runs the callback on the main thread after all of that, and
 * only then dismisses the dialog.
 */
package com.zaltaria.tytx.total.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zaltaria.tytx.R;
import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;

import java.io.File;

public class DeleteFilesAsyncTask extends AsyncTask<Void, Integer, Void> {

    private OnDeleteFileFinish onDeleteFileFinish;

    private ProgressDialog progressDialog;

    private int id;
    private int type;

    private String path;

    /**
     * Fired from onPostExecute on the main thread once file deletion and audio record removal have
     * finished.
     */
    public interface OnDeleteFileFinish{
        void onFinish();
    }

    public DeleteFilesAsyncTask(Context context, int id, int type, OnDeleteFileFinish onDeleteFileFinish){
        this.onDeleteFileFinish = onDeleteFileFinish;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setMessage(context.getString(R.string.delete_data_now));
        this.id = id;
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {

        if(!isCancelled()) {
            // Type 0 maps to a city folder, 2 to a scene and 3 to a spot, which takes the id as
            // text; any other type leaves path null, so no files are touched but the audio data is
            // still cleared.
            if (type == 0x0) {
                path = DefinitionAdv.getCityPath(id);
            } else if (type == 0x2) {
                path = DefinitionAdv.getScenePath(id);
            } else if (type == 0x3) {
                path = DefinitionAdv.getSpotPath(id + "");
            }

            if(path != null){
                // Exceptions from the file walk are swallowed so that TourDataTool.removeAudioData
                // below still runs.
                try {
                    File deleteRoot = new File(path);
                    deleteFiles(deleteRoot);
                    deleteRoot.delete();
                } catch (Exception e) {}
            }
            TourDataTool.removeAudioData(id, type);
        }
        return null;
    }

    /**
     * Recurses through directories and deletes each regular file it reaches; the directories
     * themselves are not deleted here.
     */
    private void deleteFiles(File file){
        Log.e("TourDownload", "test:" + file);
        if(file.isFile()){
            file.delete();
        }else{
            File files[] = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFiles(files[i]);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Integer value = values[0];
        if(value != null){
            progressDialog.setProgress(value);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if(onDeleteFileFinish != null){
            onDeleteFileFinish.onFinish();
        }

        progressDialog.dismiss();
    }

}
