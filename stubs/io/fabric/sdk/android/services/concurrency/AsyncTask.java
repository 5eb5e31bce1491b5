package io.fabric.sdk.android.services.concurrency;

/**
 * Stand-in for Fabric's AsyncTask (the real SDK isn't served by any registry here): it hands its
 * work on to android.os.AsyncTask.
 */
public abstract class AsyncTask<Params, Progress, Result>
        extends android.os.AsyncTask<Params, Progress, Result> {
}
