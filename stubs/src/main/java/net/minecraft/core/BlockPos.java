/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public BlockPos above() { return above(1); }
    public BlockPos above(int by) { return new BlockPos(x, y + by, z); }
    public BlockPos below() { return below(1); }
    public BlockPos below(int by) { return new BlockPos(x, y - by, z); }
    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }

    /**
     * Prints "x y z", unlike the game's BlockPos, which names each field.
     */
    @Override
    public String toString() { return x + " " + y + " " + z; }
}
