package com.pelvozo.launcher;

/** A step of a preview load (LoadTask): run in the background, or after it on the UI thread. */
interface TaskListener {

    void run(LoadTask task, LoadRequest request);
}
