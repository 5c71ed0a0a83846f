/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    private EntityDataSerializers() {}
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>("float");
}
