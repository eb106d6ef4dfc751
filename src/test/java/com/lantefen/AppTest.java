package com.lantefen;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lantefen.stubserver.OperatorServer;

/** Runs each test with the operator's server replacement on 127.0.0.1 and ServerIp pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected OperatorServer server;

	@Before
	public void startServer() {
		server = OperatorServer.start();
		server.pointServerIp();
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
