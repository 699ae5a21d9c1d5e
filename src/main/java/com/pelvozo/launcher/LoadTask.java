/*
 * Runs one LoadRequest in an AsyncTask: backgroundCallback runs on the worker thread, then
 * postExecuteCallback runs with the same request on the UI thread.
 */
package com.pelvozo.launcher;

import android.os.AsyncTask;

final class LoadTask extends AsyncTask
{

    int taskId;
    int threadPriority;
    LoadRequest.Type listener;

    /**
     * Expects exactly one request; any other count returns null without running a callback.
     */
    protected final Object doInBackground(Object params[])
    {
        LoadRequest requests[] = (LoadRequest[])params;
        if(requests.length != 1)
        {
            requests = null;
        } else
        {
            requests[0].backgroundCallback.run(this, requests[0]);
            return requests[0];
        }
        return requests;
    }

    protected final void onPostExecute(Object result)
    {
        LoadRequest request = (LoadRequest)result;
        request.postExecuteCallback.run(this, request);
    }

    LoadTask(int id, LoadRequest.Type type)
    {
        taskId = id;
        threadPriority = 0;
        listener = type;
    }

    final void setPriority(int i)
    {
        threadPriority = i;
    }

    /**
     * Process.setThreadPriority affects the calling thread, so this must run on the worker;
     * setPriority only stores the value.
     */
    final void applyPriority()
    {
        android.os.Process.setThreadPriority(threadPriority);
    }
}
