/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.resources.Identifier;

/** The resolved model of one item stack, ready to submit. */
public class ItemStackRenderState {
    private Identifier model;

    public void clear() { model = null; }
    public void setModel(Identifier model) { this.model = model; }
    public Identifier model() { return model; }
    public boolean isEmpty() { return model == null; }

    public void submit(PoseStack pose, SubmitNodeCollector nodes, int light, int overlay, int outlineColor) {
        if (model != null) nodes.submitItem(model, pose.last(), light, overlay, outlineColor);
    }
}
