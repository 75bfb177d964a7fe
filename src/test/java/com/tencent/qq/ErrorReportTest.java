package com.tencent.qq;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.log.ExceptionHandler;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens install the error handler; an uncaught exception is taken and handed on to the handler found before. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {
    private Thread.UncaughtExceptionHandler saved;

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    @Test
    public void uncaughtExceptionIsTakenAndHandedOn() throws Exception {
        saved = Thread.getDefaultUncaughtExceptionHandler();
        final AtomicReference<Throwable> before = new AtomicReference<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> before.set(e));
        ExceptionHandler.install(RuntimeEnvironment.getApplication());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);

        final RuntimeException crash = new RuntimeException("crash");
        Thread worker = new Thread(() -> { throw crash; });
        worker.start();
        worker.join();
        assertSame(crash, before.get());
    }
}
