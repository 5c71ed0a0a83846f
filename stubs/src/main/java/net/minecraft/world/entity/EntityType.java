/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Each builder setting that Minecraft keeps but this stub never reads is noted where it is
 * dropped.
 */
public final class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final float passengerAttachment;

    private EntityType(EntityFactory<T> factory, float width, float height, float passengerAttachment) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.passengerAttachment = passengerAttachment;
    }

    public T create(Level level, EntitySpawnReason reason) {
        return factory.create(this, level);
    }

    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public float passengerAttachment() { return passengerAttachment; }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this)); }

    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6f;
        private float height = 1.8f;
        private float passengerAttachment;

        private Builder(EntityFactory<T> factory) { this.factory = factory; }

        /**
         * The mob category is ignored, while Minecraft stores it on the built type.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }
        public Builder<T> sized(float width, float height) { this.width = width; this.height = height; this.passengerAttachment = height; return this; }
        public Builder<T> passengerAttachments(float... heights) { this.passengerAttachment = heights[0]; return this; }
        /**
         * Tracking range, update interval, the summon ban and fire immunity are all dropped here;
         * Minecraft keeps each of them.
         */
        public Builder<T> clientTrackingRange(int range) { return this; }
        public Builder<T> updateInterval(int interval) { return this; }
        public Builder<T> noSummon() { return this; }
        public Builder<T> fireImmune() { return this; }
        /**
         * The resource key is ignored.
         */
        public EntityType<T> build(ResourceKey<EntityType<?>> key) { return new EntityType<>(factory, width, height, passengerAttachment); }
    }
}
