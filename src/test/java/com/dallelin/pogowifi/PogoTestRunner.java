/*
 * Robolectric runner for the app's tests; it changes which classes bypass the sandbox and what is
 * set before each test.
 */
package com.dallelin.pogowifi;

import android.os.Environment;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;

/**
 * Runs every test with httpclient's org.apache.http classes instead of android-all's stubs, and
 * with an SD card mounted before the test's code runs (FileUtil fixes its paths when it loads).
 */
public class PogoTestRunner extends RobolectricTestRunner {
    public PogoTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Classes under org.apache.http. are left to the normal class loader instead of
        // Robolectric's instrumenting one, so the real library on the test classpath is used.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return SdCard.class;
    }

    public static class SdCard extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            // Set before the default lifecycle's work on every test, since Robolectric resets
            // shadow state between tests.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            super.beforeTest(method);
        }
    }
}
