/*
 * Each test gets a fresh loopback server on a port of its own, and the back-office URL setting is
 * pointed at it before the test body runs. run() and await() turn a task's asynchronous completion
 * into a list that the test can assert on.
 */
package com.velmeren.isskit.Webservice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velmeren.Helpers.Settings;
import com.velmeren.Syncronization.Listeners.TaskCompletionListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import backoffice.BackOfficeServer;

/**
 * Tasks run against the back-office stand-in on loopback; outcomes are [success, message].
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackOfficeTest {
    protected static final List<Object> OK = Arrays.asList(true, null);

    protected BackOfficeServer mServer;

    @Before
    public void startServer() {
        mServer = BackOfficeServer.start();
        Settings.putString(Settings.BACKOFFICE_URL, mServer.getBaseUrl());
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    protected static List<Object> run(Function<TaskCompletionListener, WebTask> newTask) throws InterruptedException {
        List<Object> outcome = new ArrayList<>();
        // Both values go in through one addAll, so the list jumps from empty to complete and await
        // never stops on half an outcome.
        newTask.apply((task, success, message) -> outcome.addAll(Arrays.asList(success, message))).execute();
        await(outcome);
        return outcome;
    }

    protected static void await(List<Object> outcome) throws InterruptedException {
        // This allows at most 500 rounds of 10 ms, about five seconds. On a timeout the list is
        // left empty, so the caller's assertion fails instead of the test hanging.
        for (int i = 0; i < 500 && outcome.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
