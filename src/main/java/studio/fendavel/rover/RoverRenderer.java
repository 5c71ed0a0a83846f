/*
 * Draws the rover from two item models, a hull and a wheel that is reused six times, before the
 * default entity rendering. extractRenderState captures the interpolated yaw, the wheel roll and
 * the resolved models into State. submit then builds the transforms and applies a light value
 * whose block part never drops below 5.
 */
package studio.fendavel.rover;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Renders the rover hull and six wheels from item models with a minimum block light. */
public final class RoverRenderer extends EntityRenderer<MarsRover, RoverRenderer.State> {
    private final ItemModelResolver resolver;

    public RoverRenderer(EntityRendererProvider.Context context) {
        super(context);
        resolver = context.getItemModelResolver();
        shadowRadius = 1.25f;
    }

    public static final class State extends EntityRenderState {
        public final ItemStackRenderState hull = new ItemStackRenderState();
        public final ItemStackRenderState wheel = new ItemStackRenderState();
        public float yaw;
        public float roll;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(MarsRover entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // rotLerp interpolates across the 360-degree wrap, so turning through it does not spin the
        // model the long way round.
        state.yaw = Mth.rotLerp(partialTicks, entity.yRotO, entity.getYRot());
        // Extends the last tick's wheelAngle by the fraction of this tick's spin, so the wheels
        // turn smoothly between ticks.
        state.roll = entity.wheelAngle + partialTicks * entity.syncedSpeed() * 150f;
        // Fresh paper stacks with an ITEM_MODEL override select the hull and wheel models, and
        // they are rebuilt every frame.
        ItemStack hull = new ItemStack(Items.PAPER);
        ItemStack wheel = new ItemStack(Items.PAPER);
        hull.set(DataComponents.ITEM_MODEL, RoverMod.id("mars_rover"));
        wheel.set(DataComponents.ITEM_MODEL, RoverMod.id("mars_rover_wheel"));
        resolver.updateForNonLiving(state.hull, hull, ItemDisplayContext.NONE, entity);
        resolver.updateForNonLiving(state.wheel, wheel, ItemDisplayContext.NONE, entity);
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
        pose.pushPose();
        pose.rotate(Axis.YP, (float) Math.toRadians(180f - state.yaw));
        pose.scale(0.75f, 0.75f, 0.75f);
        // Packed light keeps block light in bits 4 to 7 and sky light in bits 20 to 23. Block
        // light is raised to at least 5, so block 2 with sky 15 becomes block 5 with sky 15.
        int light = Math.max((state.lightCoords >> 4) & 15, 5) << 4
                | ((state.lightCoords >> 20) & 15) << 20;
        pose.pushPose();
        pose.translate(0, 0.5, 0);
        state.hull.submit(pose, nodes, light, OverlayTexture.NO_OVERLAY, state.outlineColor);
        pose.popPose();
        // Three axle positions on each side at x ±0.94; each wheel gets its own push and pop, so
        // translation, scale and spin never add up across wheels.
        double[] hubs = {-0.95, 0.0, 0.95};
        for (double side : new double[] {-0.94, 0.94}) {
            for (double hub : hubs) {
                pose.pushPose();
                pose.translate(side, 0.38, hub);
                pose.scale(0.73f, 0.73f, 0.73f);
                // Spinning about X rolls the wheels along the axis their hubs are spread on.
                pose.rotate(Axis.XP, (float) Math.toRadians(state.roll));
                state.wheel.submit(pose, nodes, light, OverlayTexture.NO_OVERLAY, state.outlineColor);
                pose.popPose();
            }
        }
        pose.popPose();
        // Called after the final pop, so the base renderer works in the untransformed pose.
        super.submit(state, pose, nodes, camera);
    }
}
