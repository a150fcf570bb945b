// Stand-in for Minecraft's BuiltInRegistries: the registries themselves, found by key for RegisterEvent.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Only the registries the mod uses.
 */
public final class BuiltInRegistries {
    /** Every registry by its key, in the order the host posts RegisterEvent. */
    public static final Map<ResourceKey<? extends Registry<?>>, Registry<?>> REGISTRIES = new LinkedHashMap<>();
    /**
     * Unknown ids give null here; Minecraft's block registry defaults to air.
     */
    public static final Registry<Block> BLOCK = add(Registries.BLOCK);
    public static final Registry<Item> ITEM = add(new Registry<>(Registries.ITEM, () -> Items.AIR));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.BLOCK_ENTITY_TYPE);
    /**
     * Unknown ids give null here; Minecraft's entity type registry defaults to pig.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(Registries.ENTITY_TYPE);
    public static final Registry<MobEffect> MOB_EFFECT = add(Registries.MOB_EFFECT);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB);
    public static final Registry<Attribute> ATTRIBUTE = add(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("attribute")));
    public static final Registry<SoundEvent> SOUND_EVENT = add(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("sound_event")));

    private static <T> Registry<T> add(ResourceKey<Registry<T>> key) { return add(new Registry<>(key, null)); }
    public static <T> Registry<T> add(Registry<T> registry) { REGISTRIES.put(registry.key(), registry); return registry; }
    private BuiltInRegistries() {}
}
