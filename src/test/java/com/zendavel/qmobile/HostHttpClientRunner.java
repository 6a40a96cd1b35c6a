package com.zendavel.qmobile;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the app's Apache HTTP client taken whole from the class path (httpclient 4.5,
 * listed before android-all in the pom): the sandbox would otherwise take android-all's few old
 * org.apache.http classes (such as conn.ssl.SSLSocketFactory) beside httpclient's, and https
 * requests through DefaultHttpClient fail with IncompatibleClassChangeError.
 */
public class HostHttpClientRunner extends RobolectricTestRunner {

	public HostHttpClientRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	/**
	 * Builds on the configuration the plain runner would make for the method, so every other
	 * instrumentation rule stays as Robolectric sets it and only the Apache HTTP classes are
	 * excluded.
	 */
	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The class entry also sets this configuration apart (equals() does not compare packages),
		// so that Robolectric does not reuse a sandbox made for plain RobolectricTestRunner tests.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
	}
}
