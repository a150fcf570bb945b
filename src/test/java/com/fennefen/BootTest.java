/*
 * Boots through TestHost.booted() and checks what loading produced. It counts the mod-namespace
 * entries in several registries and checks that every modded living type builds with positive max
 * health. It also checks that the client boot produced a renderer for every modded type and that
 * the boot log mentions Epoch Technology. Further tests check the order and translated titles of
 * both creative tabs, and that the JEI pages are present and translated.
 */
package com.fennefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennefen.example.ExampleHost;
import com.fennefen.registry.ModCreativeTabs;
import com.fennefen.registry.ModEntities;
import com.fennefen.registry.ModItems;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;

/** Loading the mod, its creative tabs and its JEI pages. */
class BootTest {
    /**
     * Counts only entries whose namespace equals FenneFen.MODID, so vanilla and Epoch Technology
     * entries never affect the totals.
     */
    private static long count(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(FenneFen.MODID)).count();
    }

    @Test
    void bootFillsEveryRegistryAndHooksEveryListener() {
        // The renderer check below needs this to be a client-dist boot, since renderers are filled
        // only on the client.
        ExampleHost host = TestHost.booted();
        assertEquals(12, count(BuiltInRegistries.BLOCK));
        assertEquals(28, count(BuiltInRegistries.ITEM));
        assertEquals(1, count(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertEquals(19, count(BuiltInRegistries.ENTITY_TYPE));
        assertEquals(2, count(BuiltInRegistries.MOB_EFFECT));
        assertEquals(2, count(BuiltInRegistries.CREATIVE_MODE_TAB));
        // The mod's dog spawn serializer must be registered under this id.
        assertNotNull(NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS.get(ResourceLocation.parse("machine_crisis:mechanical_dog_spawns")));
        // Every living type can be built with its attributes; the projectiles and beam need none.
        BuiltInRegistries.ENTITY_TYPE.entrySet().stream().filter(e -> e.getKey().getNamespace().equals(FenneFen.MODID)).forEach(e -> {
            var entity = e.getValue().create(host.level);
            if (entity instanceof LivingEntity living) assertTrue(living.getMaxHealth() > 0, e.getKey().toString());
        });
        // The mechanical dog's registered default max health is 16.
        assertEquals(16, DefaultAttributes.getSupplier(ModEntities.MECHANICAL_DOG.get()).getValue(Attributes.MAX_HEALTH));
        // On the client dist every entity type has a renderer.
        assertEquals(19, host.renderers.keySet().stream().filter(t -> BuiltInRegistries.ENTITY_TYPE.getKey(t).getNamespace().equals(FenneFen.MODID)).count());
        // The whole boot log is the failure message, so a failed check shows what was logged.
        assertTrue(TestHost.bootLog.contains("loaded with Epoch Technology"), TestHost.bootLog);
    }

    @Test
    void creativeTabsListTheirItemsInOrderWithTranslatedTitles() {
        TestHost.booted();
        var mechanicals = ModCreativeTabs.MECHANICALS.get();
        assertEquals("Machine Crisis: Mechanicals", mechanicals.getDisplayName().getString());
        List<ItemStack> items = mechanicals.getDisplayItems();
        // 15 items, with the dog spawn egg first and the brain commander egg last, which pins both
        // ends of the order.
        assertEquals(15, items.size());
        assertEquals(ModItems.MECHANICAL_DOG_SPAWN_EGG.get(), items.get(0).getItem());
        assertEquals(ModItems.BRAIN_COMMANDER_SPAWN_EGG.get(), items.get(14).getItem());
        var fortress = ModCreativeTabs.FORTRESS.get();
        assertEquals("Machine Crisis: Fortress", fortress.getDisplayName().getString());
        // The exact 12-item fortress order, with brain core 4 as the tab icon.
        assertEquals(List.of(ModItems.BRAIN_CORE_1.get(), ModItems.BRAIN_CORE_2.get(), ModItems.BRAIN_CORE_3.get(), ModItems.BRAIN_CORE_4.get(),
                ModItems.FORTRESS_FLOOR.get(), ModItems.FORTRESS_WALL.get(), ModItems.FORTRESS_RESOURCE.get(), ModItems.FORTRESS_POWER.get(),
                ModItems.FORTRESS_RESEARCH.get(), ModItems.FORTRESS_FACTORY.get(), ModItems.FORTRESS_REPAIR.get(), ModItems.FORTRESS_SHIELD.get()),
                fortress.getDisplayItems().stream().map(ItemStack::getItem).toList());
        assertEquals(ModItems.BRAIN_CORE_4.get(), fortress.getIconItem().getItem());
    }

    @Test
    void jeiPluginAddsTranslatedInformationToEachListedItem() {
        ExampleHost host = TestHost.booted();
        // Pages are keyed by item, so 11 means 11 distinct items received at least one page.
        assertEquals(11, host.jeiInfo.size());
        var scrap = BuiltInRegistries.ITEM.get(ResourceLocation.parse("epoch:mechanical_scrap"));
        assertEquals("Salvaged from mechanical hostiles and from fortress modules.", host.jeiInfo.get(scrap).get(0).getString());
        // Brain cores 1 and 4 share the same first-page text.
        assertEquals(host.jeiInfo.get(ModItems.BRAIN_CORE_1.get()).get(0).getString(), host.jeiInfo.get(ModItems.BRAIN_CORE_4.get()).get(0).getString());
        // A first page starting with "jei." would be an untranslated key; the failing page's key
        // is the assertion message.
        host.jeiInfo.values().forEach(pages -> assertFalse(pages.get(0).getString().startsWith("jei."), pages.get(0).getKey()));
    }
}
