// Stand-in for GeckoLib's GeoModel: names an animatable's geo, texture and animation files and
// holds the bones of the geo file being rendered. Files are read from the classpath at
// assets/<namespace>/<path>; a missing or malformed file is an error.
package software.bernie.geckolib.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;

public abstract class GeoModel<T extends GeoAnimatable> {
    private final Map<ResourceLocation, Map<String, GeoBone>> models = new HashMap<>();
    private final Map<ResourceLocation, Set<String>> animations = new HashMap<>();
    private Map<String, GeoBone> current = Map.of();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /**
     * A bone of the geo file last prepared, if it has one by that name.
     */
    public Optional<GeoBone> getBone(String name) {
        return Optional.ofNullable(this.current.get(name));
    }

    /**
     * The bones of the geo file last prepared, in file order.
     */
    public Collection<GeoBone> getBones() {
        return Collections.unmodifiableCollection(this.current.values());
    }

    /**
     * Makes the animatable's geo file the current one and puts its bones back at rest. The
     * animations carry no keyframes, so the rest pose is the animated pose.
     */
    public void prepareBones(T animatable) {
        this.current = this.models.computeIfAbsent(getModelResource(animatable), GeoModel::readBones);
        this.current.values().forEach(GeoBone::resetRotation);
    }

    /**
     * The animation names in the animatable's animation file.
     */
    public Set<String> getAnimationNames(T animatable) {
        return this.animations.computeIfAbsent(getAnimationResource(animatable), GeoModel::readAnimationNames);
    }

    /**
     * Runs after the controllers on every render, for bones turned by code. The base model turns
     * none.
     */
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> state) {}

    /**
     * Bones of every geometry in the file, with their rest rotation given in degrees.
     */
    private static Map<String, GeoBone> readBones(ResourceLocation location) {
        JsonObject root = read(location);
        if (!root.has("minecraft:geometry")) throw new IllegalStateException("No geometry in " + location);
        Map<String, GeoBone> bones = new LinkedHashMap<>();
        for (JsonElement geometry : root.getAsJsonArray("minecraft:geometry")) {
            JsonObject object = geometry.getAsJsonObject();
            if (!object.has("bones")) continue;
            for (JsonElement element : object.getAsJsonArray("bones")) {
                JsonObject bone = element.getAsJsonObject();
                String name = bone.get("name").getAsString();
                float[] rest = new float[3];
                if (bone.has("rotation")) {
                    for (int axis = 0; axis < 3; axis++) rest[axis] = (float) Math.toRadians(bone.getAsJsonArray("rotation").get(axis).getAsFloat());
                }
                bones.put(name, new GeoBone(name, rest[0], rest[1], rest[2]));
            }
        }
        return bones;
    }

    private static Set<String> readAnimationNames(ResourceLocation location) {
        JsonObject root = read(location);
        if (!root.has("animations")) throw new IllegalStateException("No animations in " + location);
        return Set.copyOf(root.getAsJsonObject("animations").keySet());
    }

    private static JsonObject read(ResourceLocation location) {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        try (InputStream in = GeoModel.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("Missing file " + path);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Can't read " + path, e);
        }
    }
}
