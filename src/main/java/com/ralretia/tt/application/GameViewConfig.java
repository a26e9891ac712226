/*
 * Extends a view configuration, built from an existing TTViewConfig through its super constructor,
 * with the game's event bus, thread, packet factory and shutdown handler, held in public mutable
 * fields for game views to read.
 */
package com.ralretia.tt.application;

import com.ralretia.client.ApplicationShutdown;
import com.ralretia.req.PacketFactory;
import com.ralretia.tt.application.views.TTViewConfig;
import com.google.common.eventbus.EventBus;

public class GameViewConfig extends TTViewConfig {

    public Thread gameThread;
    public EventBus bus;
    public PacketFactory packetFactory;
    public ApplicationShutdown applicationShutdown;

    public GameViewConfig(TTViewConfig viewConfig, EventBus bus, Thread gameThread, PacketFactory packetFactory,
            ApplicationShutdown applicationShutdown) {
        super(viewConfig);
        this.bus = bus;
        this.gameThread = gameThread;
        this.packetFactory = packetFactory;
        this.applicationShutdown = applicationShutdown;
    }
}
