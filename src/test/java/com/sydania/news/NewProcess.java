package com.sydania.news;

import org.junit.rules.ExternalResource;

import stubs.server.StandInServer;
import stubs.start.StandIns;

/** Test support: each test starts the app's process anew, against the stand-ins of its servers, stopped after it. */
public final class NewProcess extends ExternalResource {

    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        AppConfigs.newProcess();
        server = StandIns.start();
    }

    @Override
    protected void after() {
        // server is set only in before, so it is null outside a test.
        server.stop();
    }
}
