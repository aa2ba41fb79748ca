package com.ixvoza.mCare.executors.bindings;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.model.requests.SessionAwareRequest;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.ui.base.ScreenInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The typed listeners of a request's task. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class ServiceCallTaskTest {

    /**
     * A result listener bound on the main thread while the task's completion is being handed to its listeners is told
     * once, as the automatic top-up's switch needs: a second notice would flip the top-up's status back.
     */
    @Test
    public void aResultListenerBoundWhileTheTaskCompletesIsToldOnce() throws Exception {
        CountDownLatch listening = new CountDownLatch(1);
        CountDownLatch completing = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        ServiceCallTask<BaseResponse> task = TaskExecutor.getDefault().submitRequest(
                new SessionAwareRequest<BaseResponse>(new ScreenInfo()) {
                    @Override
                    public BaseResponse call() {
                        await(listening);
                        return new BaseResponse();
                    }
                });
        // a completion listener bound off the main thread runs on the completing thread, before the typed ones
        Thread binder = new Thread(() -> task.addOnCompletedListener((done, result) -> {
            completing.countDown();
            await(release);
        }));
        binder.start();
        binder.join();
        listening.countDown();
        assertTrue(completing.await(10, TimeUnit.SECONDS));

        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            release.countDown();
        }).start();
        AtomicInteger told = new AtomicInteger();
        // an anonymous class, held strongly as the app's local listeners are
        task.setResultListener(new ServiceCallTask.ServiceCallListener<BaseResponse>() {
            @Override
            public void onServiceCallResult(ServiceCallTask<BaseResponse> done, BaseResponse result) {
                told.incrementAndGet();
            }
        });
        AppStart.runFor(1);
        assertEquals(1, told.get());
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
