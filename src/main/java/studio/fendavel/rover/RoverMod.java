/*
 * Registers the rover entity type under the astro_rover namespace, then the network payload and
 * the rover service.
 */
package studio.fendavel.rover;

import net.fabricmc.api.ModInitializer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Surface rover feature entrypoint. */
public final class RoverMod implements ModInitializer {
    public static final Logger LOG = LoggerFactory.getLogger("comet-rover");
    /**
     * Assigned in onInitialize and null until then.
     */
    public static EntityType<MarsRover> ROVER;

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("astro_rover", path);
    }

    @Override
    public void onInitialize() {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, id("mars_rover"));
        // The collision box is 2.9 wide and 1.35 tall. updateInterval 1 sends position updates
        // every tick to match the server-only motion, noSummon keeps the type out of the summon
        // command, and fireImmune protects it from fire and lava.
        ROVER = Registry.register(BuiltInRegistries.ENTITY_TYPE, key, EntityType.Builder
                .of(MarsRover::new, MobCategory.MISC)
                .sized(2.9f, 1.35f)
                .passengerAttachments(0.6f)
                .clientTrackingRange(10)
                .updateInterval(1)
                .noSummon()
                .fireImmune()
                .build(key));
        RoverNetwork.register();
        RoverService.register();
    }
}
