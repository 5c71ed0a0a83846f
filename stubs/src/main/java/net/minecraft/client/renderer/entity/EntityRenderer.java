/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    /** Packed light of open sky at night-free daylight: block 0, sky 15. */
    public static final int DAYLIGHT = 15 << 20;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract S createRenderState();

    /** Fills the state from the entity: position, and the light at the entity (open sky, no block light). */
    public void extractRenderState(T entity, S state, float partialTicks) {
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.lightCoords = DAYLIGHT;
        state.outlineColor = 0;
    }

    /** Base submission: shadows and name tags, which the stand-in does not draw. */
    public void submit(S state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
    }
}
