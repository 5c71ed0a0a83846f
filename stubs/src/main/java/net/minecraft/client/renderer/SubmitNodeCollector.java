/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

import net.minecraft.resources.Identifier;

/** Collects what renderers submit for drawing: here, item models with their pose and light. */
public class SubmitNodeCollector {
    public record ItemSubmit(Identifier model, Matrix4f pose, int light) {}

    private final List<ItemSubmit> items = new ArrayList<>();

    public void submitItem(Identifier model, Matrix4f pose, int light, int overlay, int outlineColor) {
        items.add(new ItemSubmit(model, new Matrix4f(pose), light));
    }

    public List<ItemSubmit> items() { return items; }
}
