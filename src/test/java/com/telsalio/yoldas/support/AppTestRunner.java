package com.telsalio.yoldas.support;

import java.io.IOException;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import yoldas.server.StubServer;

/**
 * Runs the app under Robolectric against one replacement server for the whole JVM. The server is
 * started, and the app's settings point at it, before any application object is made; the server
 * and this package stay outside Robolectric's sandboxes so every test sees the same one.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static StubServer server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        server();
    }

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("yoldas.serviceUrl", server.serviceUrl());
            System.setProperty("yoldas.geocodingUrl", server.geocodingUrl());
        }
        return server;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(org.junit.runners.model.FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("yoldas.server.")
                .doNotAcquirePackage("com.telsalio.yoldas.support.")
                .build();
    }
}
