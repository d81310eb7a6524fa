package com.velmenex.mantou;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import server.MantouServer;

/**
 * Test environment: the stub server, started in-process once (unless -Dmantou.server names a running
 * one), and a wait that lets the app's worker threads and Handlers finish.
 */
public final class Env {
	public static final MantouServer SERVER = startServer();

	/** Call before the app is started, so that ApiUrls reads the server's address. */
	public static MantouServer start() {
		return SERVER;
	}

	private static MantouServer startServer() {
		if (System.getProperty("mantou.server") != null)
			return null;
		try {
			MantouServer server = MantouServer.start(0);
			System.setProperty("mantou.server", server.baseUrl());
			return server;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void until(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
