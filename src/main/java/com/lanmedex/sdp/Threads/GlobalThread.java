/*
 * Runs a caller's BackgroundInterface once through an AsyncTask started by the constructor:
 * backgroundWork on a worker thread, then backgroundPost on the main thread after the work
 * finishes.
 */
package com.lanmedex.sdp.Threads;

import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

public class GlobalThread {

    BackgroundInterface bi;

    public GlobalThread(BackgroundInterface bi) {
        this.bi = bi;
        try {
            LoadResourcesSubThread thread = new LoadResourcesSubThread();
            // On the main thread the work runs on without waiting, so the screen does not freeze.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                thread.execute();
            } else {
                // get() blocks this caller until backgroundWork returns; backgroundPost runs later
                // on the main thread through onPostExecute, so it may run after the constructor
                // returns.
                thread.execute().get();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            Log.e("Error in GlobalThread",ex.getMessage());
        }
    }


    class LoadResourcesSubThread extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            bi.backgroundWork();
            return null;
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            super.onPostExecute(aVoid);
            bi.backgroundPost();
        }
    }

    public interface BackgroundInterface {
        void backgroundWork();

        void backgroundPost();
    }
}
