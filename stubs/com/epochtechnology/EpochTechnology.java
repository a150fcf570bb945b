// Stand-in for Epoch Technology's mod class: registers its items and its forcefield spawn check.
package com.epochtechnology;

import com.epochtechnology.handler.SuperForcefieldHandler;
import com.epochtechnology.registry.ModItems;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

@Mod("epoch")
public final class EpochTechnology {
    public EpochTechnology(IEventBus modEventBus, ModContainer container) {
        ModItems.ITEMS.register(modEventBus);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, SuperForcefieldHandler::onJoin);
    }
}
