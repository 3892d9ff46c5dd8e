package com.evrivel.server;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that keeps the game server stand-in out of Robolectric's sandboxes, so that
 * every test class in the run shares the one server on 127.0.0.1:18080 and its state.
 */
public class GameServerRunner extends RobolectricTestRunner {

	public GameServerRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Otherwise each sandbox would load its own copy of the server's classes and static
		// fields.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.evrivel.server")
				.build();
	}
}
