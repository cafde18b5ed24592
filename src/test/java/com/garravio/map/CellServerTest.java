package com.garravio.map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import webservice.WebService;

/** Base of the tests whose screens call the stand-in web service. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS client fails under Robolectric's Conscrypt provider
public abstract class CellServerTest {
    private static WebService server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = WebService.start(443);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
