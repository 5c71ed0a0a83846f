/* Stand-in for Fabric API (see README): only the members this mod and the example console call. */
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
    private ServerLivingEntityEvents() {}
    public static final Event<AfterDeath> AFTER_DEATH = new Event<>();

    public interface AfterDeath { void afterDeath(LivingEntity entity, DamageSource source); }
}
