/*
 * Defines two creative tabs in the machine_crisis namespace. The mechanicals tab lists the
 * mechanical spawn eggs and sits after the epoch transformation tab. The fortress tab lists brain
 * cores and fortress items and sits after mechanicals. Icons and contents are suppliers, so they
 * read ModItems only when the game builds the tabs, after items are registered. Titles are
 * translation keys that need entries in the language files.
 */
package com.fennefen.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "machine_crisis");

    /**
     * withTabsBefore names a tab from another namespace by id, so this tab is placed after it.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MECHANICALS = CREATIVE_MODE_TABS.register("mechanicals",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.machine_crisis.mechanicals"))
                    .icon(() -> new ItemStack(ModItems.MECHANICAL_DOG_SPAWN_EGG.get()))
                    .withTabsBefore(ResourceLocation.fromNamespaceAndPath("epoch", "transformation"))
                    .displayItems((parameters, output) -> {
                        // Entries appear in the tab in the order they are accepted: regular units
                        // first, then elite variants, drones, the turret, bosses and the brain
                        // commander.
                        output.accept(ModItems.MECHANICAL_DOG_SPAWN_EGG.get());
                        output.accept(ModItems.MECHANICAL_SENTRY_SPAWN_EGG.get());
                        output.accept(ModItems.MECHANICAL_HEAVY_SPAWN_EGG.get());
                        output.accept(ModItems.ELITE_MECHANICAL_DOG_SPAWN_EGG.get());
                        output.accept(ModItems.ELITE_MECHANICAL_SENTRY_SPAWN_EGG.get());
                        output.accept(ModItems.ELITE_MECHANICAL_HEAVY_SPAWN_EGG.get());
                        output.accept(ModItems.HEALING_DRONE_SPAWN_EGG.get());
                        output.accept(ModItems.IGNITION_DRONE_SPAWN_EGG.get());
                        output.accept(ModItems.FROST_DRONE_SPAWN_EGG.get());
                        output.accept(ModItems.CONSTRUCTION_DRONE_SPAWN_EGG.get());
                        output.accept(ModItems.FORTRESS_TURRET_ENTITY_SPAWN_EGG.get());
                        output.accept(ModItems.MECHANICAL_WITHER_SPAWN_EGG.get());
                        output.accept(ModItems.MECHANICAL_WARDEN_SPAWN_EGG.get());
                        output.accept(ModItems.MECHANICAL_REAPER_SPAWN_EGG.get());
                        output.accept(ModItems.BRAIN_COMMANDER_SPAWN_EGG.get());
                    })
                    .build());

    /**
     * Refers to the mechanicals tab by its registered id, so renaming that entry also requires
     * changing this reference.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> FORTRESS = CREATIVE_MODE_TABS.register("fortress",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.machine_crisis.fortress"))
                    .icon(() -> new ItemStack(ModItems.BRAIN_CORE_4.get()))
                    .withTabsBefore(ResourceLocation.fromNamespaceAndPath("machine_crisis", "mechanicals"))
                    .displayItems((parameters, output) -> {
                        // Brain cores are listed in ascending order, and the highest, core 4, is
                        // also the tab icon.
                        output.accept(ModItems.BRAIN_CORE_1.get());
                        output.accept(ModItems.BRAIN_CORE_2.get());
                        output.accept(ModItems.BRAIN_CORE_3.get());
                        output.accept(ModItems.BRAIN_CORE_4.get());
                        output.accept(ModItems.FORTRESS_FLOOR.get());
                        output.accept(ModItems.FORTRESS_WALL.get());
                        output.accept(ModItems.FORTRESS_RESOURCE.get());
                        output.accept(ModItems.FORTRESS_POWER.get());
                        output.accept(ModItems.FORTRESS_RESEARCH.get());
                        output.accept(ModItems.FORTRESS_FACTORY.get());
                        output.accept(ModItems.FORTRESS_REPAIR.get());
                        output.accept(ModItems.FORTRESS_SHIELD.get());
                    })
                    .build());

    /**
     * Must be attached to the mod bus, or neither tab is registered or shown.
     */
    public static void register(IEventBus bus) {
        CREATIVE_MODE_TABS.register(bus);
    }
}
