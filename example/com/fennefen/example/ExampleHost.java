/*
 * Boots the mod as the loader would, then drives a small flat world from console lines. boot()
 * creates the host, puts vanilla default attributes in place and constructs both mod entry classes
 * on the shared modBus. It then posts the registration, attribute and spawn placement events, and
 * the renderer event on the client side only. After that it builds the creative tabs, collects JEI
 * pages, applies the packaged biome modifiers to the plains holder and opens the world. run()
 * splits one line into tokens and dispatches on the first. Everything it or the player's chat
 * prints goes through out into one buffer, which run() empties first and returns at the end.
 * main() boots the client side and feeds standard input to run() line by line.
 */
package com.fennefen.example;

import com.epochtechnology.EpochTechnology;
import com.epochtechnology.handler.SuperForcefieldHandler;
import com.fennefen.FenneFen;
import com.fennefen.blockentity.FortressModuleBlockEntity;
import com.fennefen.compat.jei.MechanicalLootJeiPlugin;
import com.fennefen.entity.MechanicalHostileEntity;
import com.fennefen.fortress.BrainEvents;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The example host: it does NeoForge's part for the mod (buses, registries, events), opens a flat
 * world with one player near the origin and runs console lines against it.
 */
public final class ExampleHost {
    /**
     * Both mod constructors receive this bus, so every lifecycle event boot() posts on it reaches
     * the listeners either mod registered.
     */
    public final IEventBus modBus = BusBuilder.builder().build();
    /**
     * A single biome with one monster spawner entry: zombies at weight 95, in groups of exactly 4
     * (minimum and maximum both 4). boot() applies the biome modifiers to this holder, and every
     * world openWorld() builds stands on it.
     */
    public final Holder<Biome> plains = Holder.direct(new Biome(new MobSpawnSettings(
            Map.of(MobCategory.MONSTER, List.of(new MobSpawnSettings.SpawnerData(EntityType.ZOMBIE, 95, 4, 4))))));
    /**
     * Filled only when booted on the client dist, in the order the renderer event lists its
     * providers; the render command reads it.
     */
    public final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
    /** The JEI information pages, by item. */
    public final Map<Item, List<Component>> jeiInfo = new LinkedHashMap<>();
    /** Saved level data, kept across reload(). */
    public final Map<String, CompoundTag> savedData = new HashMap<>();
    /**
     * Null until boot() calls openWorld(); each openWorld() call replaces it and the player with
     * new instances.
     */
    public ServerLevel level;
    public Player player;
    /**
     * Shared sink for command output and player chat; out autoflushes, so text is already in this
     * buffer when run() converts it to a string.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrintStream out = new PrintStream(printed, true, StandardCharsets.UTF_8);

    /** Loads the mod as NeoForge would for the given side, and opens the world. */
    public static ExampleHost boot(Dist dist) {
        ExampleHost host = new ExampleHost();
        // Set before the mod classes are constructed, so anything they or their event handlers
        // read from FMLEnvironment.dist sees the requested side.
        FMLEnvironment.dist = dist;
        // The vanilla types the world creates need default attributes before any of them is built:
        // zombies from the plains spawner, armour stands, and the player from openWorld().
        DefaultAttributes.put(EntityType.ZOMBIE, Zombie.createAttributes().build());
        DefaultAttributes.put(EntityType.ARMOR_STAND, LivingEntity.createLivingAttributes().build());
        DefaultAttributes.put(EntityType.PLAYER, Player.createAttributes().build());
        // Loading these classes registers the vanilla items and NeoForge's biome modifier registry.
        List.of(Items.AIR, NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS);
        new FenneFen(host.modBus, new ModContainer());
        new EpochTechnology(host.modBus, new ModContainer());
        // BrainEvents listens on the game bus, which is where the hit command posts
        // LeftClickBlock.
        NeoForge.EVENT_BUS.register(BrainEvents.class);
        // One RegisterEvent per built-in registry fills in each mod's deferred entries; this comes
        // before the later events, so the types their handlers name already exist.
        BuiltInRegistries.REGISTRIES.forEach((key, registry) -> host.modBus.post(new RegisterEvent(key, registry)));
        // The suppliers gathered by the handlers are copied into DefaultAttributes, so modded
        // living entities created later get their health and other stats.
        host.modBus.post(new EntityAttributeCreationEvent()).getAttributes().forEach(DefaultAttributes::put);
        host.modBus.post(new RegisterSpawnPlacementsEvent());
        // On the server dist no renderers are built, and the render command then reports "no
        // renderer" for every entity.
        if (dist.isClient()) {
            EntityRendererProvider.Context context = new EntityRendererProvider.Context();
            host.modBus.post(new EntityRenderersEvent.RegisterRenderers()).getRenderers()
                    .forEach((type, provider) -> host.renderers.put(type, provider.create(context)));
        }
        // Building each tab's contents here is what fills the display item lists the tests read.
        BuiltInRegistries.CREATIVE_MODE_TAB.entrySet().forEach(tab -> tab.getValue().buildContents(new CreativeModeTab.ItemDisplayParameters(true)));
        MechanicalLootJeiPlugin plugin = new MechanicalLootJeiPlugin();
        // The plugin is only called when it carries @JeiPlugin. Each registration call appends its
        // components to that item's list, so repeated calls for one item add pages in call order.
        if (plugin.getClass().isAnnotationPresent(JeiPlugin.class)) {
            plugin.registerRecipes((IRecipeRegistration) (stack, text) -> host.jeiInfo.computeIfAbsent(stack.getItem(), i -> new ArrayList<>()).addAll(List.of(text)));
        }
        // Applied after registration, because each modifier is decoded through a serializer looked
        // up by id.
        ModifiableBiomeInfo.applyBiomeModifiers(host.plains, biomeModifiers());
        host.openWorld();
        return host;
    }

    /** Every biome modifier under data/<namespace>/neoforge/biome_modifier/, built through its type's codec. */
    private static List<BiomeModifier> biomeModifiers() {
        // Namespaces are read in a fixed order, FenneFen.MODID then "epoch", and each folder's
        // files in sorted path order, so the list comes out in the same order on every run. A
        // namespace without the folder is skipped. A read or URI failure stops the boot with an
        // IllegalStateException naming the namespace. Each file's "type" string selects the
        // serializer, which decodes the whole JSON object.
        List<BiomeModifier> modifiers = new ArrayList<>();
        for (String namespace : List.of(FenneFen.MODID, "epoch")) {
            var folder = ExampleHost.class.getResource("/data/" + namespace + "/neoforge/biome_modifier");
            if (folder == null) continue;
            try (Stream<Path> files = Files.list(Path.of(folder.toURI()))) {
                for (Path file : files.sorted().toList()) {
                    JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                    modifiers.add(NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS.get(ResourceLocation.parse(json.get("type").getAsString())).decode(json));
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Can't read biome modifiers of " + namespace, e);
            }
        }
        return modifiers;
    }

    /** A new world over the saved data, with the player near the origin. */
    public void openWorld() {
        // The seed is always 42, and the same savedData map is handed to every level, so data a
        // level stores there is there when the world is reopened.
        level = new ServerLevel(new MinecraftServer(), plains, 42L, savedData);
        player = new Player(level);
        // Messages sent to the player land in the same buffer as command output, so they show up
        // in run()'s result.
        player.chat = out;
        // Centre of block column 0,0 at y 0, facing yaw 0 and pitch 0.
        player.moveTo(0.5, 0, 0.5, 0, 0);
        level.addFreshEntity(player);
        Minecraft.getInstance().setCameraEntity(player);
    }

    /** Runs one console line and returns what it printed. */
    public String run(String line) {
        // Cleared first so the returned text holds only this line's output.
        printed.reset();
        // Tokens are split on runs of whitespace, for example "attack 7 3" gives attack, 7, 3. An
        // empty line gives one empty token and falls through to the help text.
        String[] a = line.trim().split("\\s+");
        // Missing tokens throw ArrayIndexOutOfBoundsException and bad numbers throw
        // NumberFormatException; both are caught below and printed as an error line, so one bad
        // command doesn't end the session.
        try {
            switch (a[0]) {
                case "use" -> use(a[1], pos(a, 2));
                case "hit" -> {
                    BlockPos pos = pos(a, 1);
                    // The click is posted on the game bus and the block is reported afterwards: a
                    // FortressModuleBlockEntity reports its kind id and remaining health, anything
                    // else reports its block state.
                    NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos));
                    out.println(level.getBlockEntity(pos) instanceof FortressModuleBlockEntity module
                            ? "module " + module.kind().id + " health " + module.health : "block " + level.getBlockState(pos));
                }
                case "attack" -> {
                    Entity target = entity(a[1]);
                    // The count defaults to 1. "attack 7 3" hits entity 7 three times and prints
                    // it once; a count of 0 or less hits nothing.
                    for (int i = a.length > 2 ? Integer.parseInt(a[2]) : 1; i > 0; i--) player.attack(target);
                    out.println(describe(target));
                }
                case "interact" -> out.println(player.interactOn(entity(a[1]), InteractionHand.MAIN_HAND));
                case "tick" -> {
                    // Runs n level ticks, then reports the game time and how many entities the
                    // level holds.
                    for (int i = Integer.parseInt(a[1]); i > 0; i--) level.tick();
                    out.println("game time " + level.getGameTime() + ", " + level.getAllEntities().size() + " entities");
                }
                case "list" -> list();
                case "shield" -> {
                    // The box spans from the lower corner of the first block to the lower corner
                    // of the second. "shield 0 0 0 2 3 2" gives (0,0,0) to (2,3,2), so the far
                    // edge of block 2 lies outside it.
                    SuperForcefieldHandler.raiseShield(level, new AABB(Vec3.atLowerCornerOf(pos(a, 1)), Vec3.atLowerCornerOf(pos(a, 4))));
                    out.println("shield raised");
                }
                case "render" -> ExampleRender.render(level.getAllEntities(), renderers, player, out);
                default -> out.println("commands: use <item> <x> <y> <z> | hit <x> <y> <z> | attack <id> [times] | interact <id> | tick <n> | list | shield <x1> <y1> <z1> <x2> <y2> <z2> | render");
            }
        } catch (RuntimeException e) {
            out.println("error: " + e);
        }
        // Decoded as UTF-8, the same charset out writes with.
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** The player uses the item on the top face of the block at pos. */
    private void use(String id, BlockPos pos) {
        // An id with a colon is parsed as a full location; without one it goes into FenneFen's
        // namespace. An unknown id resolves to air, which is reported rather than used.
        Item item = BuiltInRegistries.ITEM.get(id.contains(":") ? ResourceLocation.parse(id) : ResourceLocation.fromNamespaceAndPath(FenneFen.MODID, id));
        if (item == Items.AIR) { out.println("unknown item " + id); return; }
        // A snapshot taken before the use, so only entities the use created are listed afterwards.
        List<Entity> before = level.getAllEntities();
        // The hit is at the block's centre on its top face, so placed blocks or spawns go to
        // pos.above(), whose state is printed next.
        var result = item.useOn(new UseOnContext(level, player, InteractionHand.MAIN_HAND, new ItemStack(item),
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
        out.println(result + ": " + level.getBlockState(pos.above()));
        level.getAllEntities().stream().filter(e -> !before.contains(e)).forEach(e -> out.println("  " + describe(e)));
    }

    private void list() {
        level.getAllEntities().forEach(e -> out.println(describe(e)));
        // The TreeMap keeps the ids in sorted order. Only blocks whose id starts with the mod id
        // are counted, one count per distinct id.
        Map<String, Integer> blocks = new TreeMap<>();
        level.placedBlocks().forEach((pos, state) -> {
            String id = state.getBlock().toString();
            if (id.startsWith(FenneFen.MODID)) blocks.merge(id, 1, Integer::sum);
        });
        blocks.forEach((id, count) -> out.println(id + " x" + count));
    }

    private String describe(Entity e) {
        // Id, type and position to one decimal, followed by health for living entities, rank for
        // mechanical hostiles, target id when a mob has one, the stack for item entities, and
        // "(dead)" when no longer alive.
        StringBuilder s = new StringBuilder(e.getId() + " " + e.getType() + String.format(" at %.1f %.1f %.1f", e.getX(), e.getY(), e.getZ()));
        if (e instanceof LivingEntity living) s.append(String.format(" health %.1f/%.1f", living.getHealth(), living.getMaxHealth()));
        if (e instanceof MechanicalHostileEntity unit) s.append(" rank ").append(unit.getMechanicalRank());
        if (e instanceof Mob mob && mob.getTarget() != null) s.append(" target ").append(mob.getTarget().getId());
        if (e instanceof ItemEntity item) s.append(" ").append(item.getItem());
        if (!e.isAlive()) s.append(" (dead)");
        return s.toString();
    }

    private Entity entity(String id) {
        // A non-numeric id throws NumberFormatException and an unknown one
        // IllegalArgumentException; run() turns both into error lines.
        Entity e = level.getEntity(Integer.parseInt(id));
        if (e == null) throw new IllegalArgumentException("no entity " + id);
        return e;
    }

    /**
     * Reads three consecutive tokens starting at index from as x, y and z.
     */
    private static BlockPos pos(String[] a, int from) { return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2])); }

    /** Boots on the client side and runs console lines from standard input. */
    public static void main(String[] args) throws IOException {
        // Booted on the client dist, so renderers exist for the render command.
        ExampleHost host = boot(Dist.CLIENT);
        System.out.println("flat world open; player " + host.player.getId() + " at 0.5 0 0.5. Type a command, or help.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reading stops when readLine returns null at end of input; blank lines are skipped
        // without calling run().
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) System.out.print(host.run(line));
        }
    }
}
