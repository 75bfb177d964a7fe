package com.tencent.qq;

/**
 * The program's application in the tests (robolectric.properties): each test gets a new one, as a
 * new process would, and it begins with the new start that a new process finds
 * (ImLoginTest.newStart).
 */
public class TestQQApplication extends QQApplication {
    @Override
    public void onCreate() {
        try {
            ImLoginTest.newStart();
        } catch (Exception e) {
            throw new IllegalStateException("no new start: " + e, e);
        }
        super.onCreate();
    }
}
