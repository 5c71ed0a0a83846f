/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.client.renderer.entity;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    /** Light given off by the stand-in's blocks that glow, as in the game. */
    private static final Map<Block, Integer> EMISSION = Map.of(Blocks.LAVA, 15, Blocks.FIRE, 15, Blocks.CAMPFIRE, 15,
            Blocks.SOUL_FIRE, 10, Blocks.SOUL_CAMPFIRE, 10, Blocks.MAGMA_BLOCK, 3);
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract S createRenderState();

    /** Fills the state from the entity: position, and the packed light at its block. */
    public void extractRenderState(T entity, S state, float partialTicks) {
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        BlockPos at = entity.blockPosition();
        state.lightCoords = blockLight(entity.level(), at) << 4 | skyLight(entity.level(), at) << 20;
        state.outlineColor = 0;
    }

    /** Block light: the brightest glowing block's emission less its distance in blocks (taxicab). */
    private static int blockLight(Level level, BlockPos at) {
        int light = 0;
        for (Map.Entry<BlockPos, BlockState> block : level.blocks().entrySet()) {
            Integer emission = EMISSION.get(block.getValue().getBlock());
            if (emission == null) continue;
            BlockPos pos = block.getKey();
            int distance = Math.abs(pos.getX() - at.getX()) + Math.abs(pos.getY() - at.getY()) + Math.abs(pos.getZ() - at.getZ());
            light = Math.max(light, emission - distance);
        }
        return light;
    }

    /** Sky light: 15 under open sky, 0 under any non-air block above (no daylight cycle here). */
    private static int skyLight(Level level, BlockPos at) {
        for (int y = at.getY() + 1; y < 320; y++) if (!level.getBlockState(new BlockPos(at.getX(), y, at.getZ())).isAir()) return 0;
        return 15;
    }

    /** Base submission: shadows and name tags, which the stand-in does not draw. */
    public void submit(S state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
    }
}
