// Stand-in for Minecraft's ModelPart: a node of a baked model with named children and a rotation
// in radians about each axis.
package net.minecraft.client.model.geom;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public final class ModelPart {
    public float xRot;
    public float yRot;
    public float zRot;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) {
        this.children = Collections.unmodifiableMap(new LinkedHashMap<>(children));
    }

    /**
     * Fails for a name the part does not have.
     */
    public ModelPart getChild(String name) {
        ModelPart child = this.children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /**
     * The children by name, in the order they were baked.
     */
    public Map<String, ModelPart> children() {
        return this.children;
    }
}
