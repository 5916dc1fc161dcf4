/*
 * Runs one batch of deletions on AsyncTask's background thread and reports a single combined
 * result.
 */
package com.brirenex.lagugheayoubi;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files off the main thread and tells the callback on the main thread whether all went.
 */
class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    interface FileDeleteCallback {
        void onDeleted(boolean success);
    }

    private final FileDeleteCallback callback;

    FileDeleteTask(FileDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean success = true;
        for (String path : paths) {
            File file = new File(path);
            // A path that does not exist counts as deleted. One failed delete makes the result
            // false, but the loop still tries every path.
            success &= !file.exists() || file.delete();
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // A null callback is allowed; in that case the result is simply dropped.
        if (callback != null) {
            callback.onDeleted(success);
        }
    }
}
