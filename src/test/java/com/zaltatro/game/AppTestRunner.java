/*
 * Supplies the per-test class loader configuration that Robolectric sandboxes are built from, for
 * test classes that name this runner in RunWith; everything else is inherited from
 * RobolectricTestRunner.
 */
package com.zaltatro.game;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The project's Robolectric runner, on every test class: it leaves org.apache.http to httpclient
 * 4.5.14 / httpcore 4.4.16 instead of the stale copies inside android-all, and gives each test class
 * its own sandbox (a new process of the app).
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from the default configuration instead of replacing it, so only the two
		// exclusions below differ from the stock runner; the configuration is asked for per test
		// method, but its extra class name depends only on the declaring class.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				// a name no class has, unique to the test class: each test class gets its own sandbox, so
				// it starts like a new process of the app (module singletons, the Application and its
				// IApplicationLifecycle run afresh), as on a device
				.doNotAcquireClass("sandbox.of." + method.getDeclaringClass().getName())
				.build();
	}
}
