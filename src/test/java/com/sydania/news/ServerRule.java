package com.sydania.news;

import org.junit.rules.ExternalResource;

import java.io.IOException;

import stubs.server.StandInServer;

/** Test support: the stand-in server, with the services given registered, started before each test and stopped after it. */
public final class ServerRule extends ExternalResource {

    /** Registers services on the server. */
    public interface Services {
        void register(StandInServer server) throws IOException;
    }

    private final Services services;
    public StandInServer server;

    public ServerRule(Services services) {
        this.services = services;
    }

    @Override
    protected void before() throws Throwable {
        // The server starts before services are registered on it; an IOException from register
        // fails the test.
        server = StandInServer.start();
        services.register(server);
    }

    @Override
    protected void after() {
        server.stop();
    }
}
