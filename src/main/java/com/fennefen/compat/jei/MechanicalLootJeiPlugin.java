/*
 * Adds a JEI information page to eleven items, each page explaining how to obtain that item. Each
 * map key is an item path, and each value picks the translation key
 * jei.machine_crisis.obtain.<value>. Paths starting with brain_core_ are looked up in the
 * machine_crisis namespace and all other paths in epoch.
 */
package com.fennefen.compat.jei;

import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

@JeiPlugin
public final class MechanicalLootJeiPlugin implements IModPlugin {

    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.fromNamespaceAndPath("machine_crisis", "mechanical_loot");
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Map.ofEntries throws on duplicate keys and has no defined iteration order, so pages are
        // registered in no fixed sequence. The four brain core levels share the single brain text.
        Map<String, String> drops = Map.ofEntries(
                Map.entry("mechanical_scrap", "scrap"),
                Map.entry("damaged_circuit", "circuit"),
                Map.entry("servo_motor", "servo"),
                Map.entry("medical_gel", "medical"),
                Map.entry("thermal_cell", "thermal"),
                Map.entry("cryo_cell", "cryo"),
                Map.entry("elite_processor", "elite"),
                Map.entry("brain_core_1", "brain"),
                Map.entry("brain_core_2", "brain"),
                Map.entry("brain_core_3", "brain"),
                Map.entry("brain_core_4", "brain"));
        drops.forEach((path, source) -> {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(
                    path.startsWith("brain_core_") ? "machine_crisis" : "epoch", path));
            registration.addItemStackInfo(item.getDefaultInstance(),
                    Component.translatable("jei.machine_crisis.obtain." + source));
        });
    }
}
