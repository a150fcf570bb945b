// Stand-in for Epoch Technology's ModItems: its items under the epoch namespace.
package com.epochtechnology.registry;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("epoch");
    public static final DeferredItem<Item> MECHANICAL_SCRAP = ITEMS.registerSimpleItem("mechanical_scrap");
    public static final DeferredItem<Item> DAMAGED_CIRCUIT = ITEMS.registerSimpleItem("damaged_circuit");
    public static final DeferredItem<Item> SERVO_MOTOR = ITEMS.registerSimpleItem("servo_motor");
    public static final DeferredItem<Item> MEDICAL_GEL = ITEMS.registerSimpleItem("medical_gel");
    public static final DeferredItem<Item> THERMAL_CELL = ITEMS.registerSimpleItem("thermal_cell");
    public static final DeferredItem<Item> CRYO_CELL = ITEMS.registerSimpleItem("cryo_cell");
    public static final DeferredItem<Item> ELITE_PROCESSOR = ITEMS.registerSimpleItem("elite_processor");
    private ModItems() {}
}
