/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Only position, rotation, motion, riding links and removal are kept, in plain fields, and there
 * is no tick logic beyond counters and no collision with other entities, unlike the game's Entity.
 */
public abstract class Entity {
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, CHANGED_DIMENSION }

    private static int nextId;
    private final EntityType<?> type;
    private Level level;
    /**
     * Ids come from a plain static int counter that starts at 0, where the game increments a
     * shared atomic counter.
     */
    private final int id = nextId++;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    public float yRotO;
    public int tickCount;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    public boolean horizontalCollision;
    protected final SynchedEntityData entityData;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private RemovalReason removalReason;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(ValueInput input);
    protected abstract void addAdditionalSaveData(ValueOutput output);
    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    protected InterpolationHandler createInterpolationHandler() { return null; }
    protected boolean isLocalClientAuthoritative() { return false; }

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public Component getName() { return Component.literal(String.valueOf(type)); }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.yRotO = yRot;
        this.xRot = xRot;
    }

    public AABB getBoundingBox() {
        double half = type == null ? 0.3 : type.getWidth() / 2.0;
        double height = type == null ? 1.8 : type.getHeight();
        return new AABB(x - half, y, z - half, x + half, y + height, z + half);
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 movement) { deltaMovement = movement; }
    public boolean onGround() { return onGround; }
    /**
     * This returns 0.6 for every entity, whereas the game's base Entity steps 0 and only living
     * entities get a step height.
     */
    public float maxUpStep() { return 0.6f; }
    /** Fall damage is not modelled, so there is no fall distance to clear. */
    public void resetFallDistance() { }

    public double distanceToSqr(double ox, double oy, double oz) { return position().distanceToSqr(ox, oy, oz); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }

    public boolean isSpectator() { return false; }
    public boolean isAlive() { return !isRemoved(); }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean canBeCollidedWith(Entity entity) { return false; }
    public boolean canCollideWith(Entity entity) { return false; }
    /**
     * The argument is ignored and the answer is always true, whereas the game refuses dead
     * entities and, unless allowed, passengers.
     */
    public boolean canUsePortal(boolean server) { return true; }
    public boolean shouldBeSaved() { return true; }
    /**
     * This reports success without writing anything, whereas the game saves the entity into the
     * output.
     */
    public boolean saveAsPassenger(ValueOutput output) { return true; }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) { return InteractionResult.PASS; }

    public void tick() {
        yRotO = yRot;
        tickCount++;
    }

    /**
     * Moves by the vector against full-block collision: vertical first, then each horizontal axis,
     * stepping up to maxUpStep() when a horizontal move is blocked on the ground.
     */
    public void move(MoverType type, Vec3 movement) {
        // The mover type is ignored, and any block with a non-empty collision shape stops the box
        // as a full cube, so slabs, stairs and fences count as whole blocks.
        AABB box = getBoundingBox();
        double dy = clip(box, movement.y, 1);
        boolean landed = movement.y < 0 && dy != movement.y;
        AABB moved = box.move(0, dy, 0);
        double dx = clip(moved, movement.x, 0);
        moved = moved.move(dx, 0, 0);
        double dz = clip(moved, movement.z, 2);
        moved = moved.move(0, 0, dz);
        if (blocked(dx, dz, movement) && (landed || onGround) && maxUpStep() > 0) {
            AABB raised = box.move(0, dy, 0);
            double up = clip(raised, maxUpStep(), 1);
            raised = raised.move(0, up, 0);
            double sx = clip(raised, movement.x, 0);
            raised = raised.move(sx, 0, 0);
            double sz = clip(raised, movement.z, 2);
            raised = raised.move(0, 0, sz);
            double down = clip(raised, -up, 1);
            if (sx * sx + sz * sz > dx * dx + dz * dz) {
                moved = raised.move(0, down, 0);
                dx = sx;
                dz = sz;
                dy = moved.minY - box.minY;
            }
        }
        horizontalCollision = blocked(dx, dz, movement);
        onGround = landed || movement.y < 0 && dy > movement.y;
        setPos(x + dx, y + dy, z + dz);
    }

    /** A horizontal move fell short (clip rounds tiny steps to 0, so a difference under 1e-5 is none). */
    private static boolean blocked(double dx, double dz, Vec3 movement) {
        return Math.abs(dx - movement.x) > 1e-5 || Math.abs(dz - movement.z) > 1e-5;
    }

    /** How far the box may travel along the axis (0 x, 1 y, 2 z) before a solid block stops it. */
    private double clip(AABB box, double distance, int axis) {
        if (distance == 0) return 0;
        Vec3 step = new Vec3(axis == 0 ? distance : 0, axis == 1 ? distance : 0, axis == 2 ? distance : 0);
        AABB swept = box.expandTowards(step);
        double allowed = distance;
        for (int bx = (int) Math.floor(swept.minX); bx < Math.ceil(swept.maxX); bx++)
            for (int by = (int) Math.floor(swept.minY); by < Math.ceil(swept.maxY); by++)
                for (int bz = (int) Math.floor(swept.minZ); bz < Math.ceil(swept.maxZ); bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    if (level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) continue;
                    AABB block = new AABB(bx, by, bz, bx + 1, by + 1, bz + 1);
                    if (axis != 0 && (block.maxX <= box.minX || block.minX >= box.maxX)) continue;
                    if (axis != 1 && (block.maxY <= box.minY || block.minY >= box.maxY)) continue;
                    if (axis != 2 && (block.maxZ <= box.minZ || block.minZ >= box.maxZ)) continue;
                    double low = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
                    double high = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
                    double blockLow = axis == 0 ? block.minX : axis == 1 ? block.minY : block.minZ;
                    double blockHigh = axis == 0 ? block.maxX : axis == 1 ? block.maxY : block.maxZ;
                    if (distance > 0 && blockLow >= high - 1e-7) allowed = Math.min(allowed, blockLow - high);
                    if (distance < 0 && blockHigh <= low + 1e-7) allowed = Math.max(allowed, blockHigh - low);
                }
        return Math.abs(allowed) < 1e-7 ? 0 : allowed;
    }

    // Riding

    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public boolean isPassenger() { return vehicle != null; }
    public Entity getVehicle() { return vehicle; }
    public LivingEntity getControllingPassenger() { return null; }
    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null) root = root.vehicle;
        return root;
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        return vehicle != null && vehicle.getRootVehicle() == other.getRootVehicle();
    }

    public boolean startRiding(Entity target) {
        // This refuses when the entity is already riding, whereas the game's startRiding first
        // dismounts the rider from its old vehicle.
        if (target == this || vehicle != null || !target.canAddPassenger(this)) return false;
        vehicle = target;
        target.passengers.add(this);
        rideTick();
        return true;
    }

    /** Leaves the vehicle for the spot the vehicle picks. */
    public void stopRiding() {
        Entity old = vehicle;
        if (old == null) return;
        vehicle = null;
        old.passengers.remove(this);
        Vec3 to = this instanceof LivingEntity living ? old.getDismountLocationForPassenger(living) : old.position();
        setPos(to.x, to.y, to.z);
    }

    public void ejectPassengers() {
        for (Entity passenger : getPassengers()) passenger.stopRiding();
    }

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(x, getBoundingBox().maxY, z);
    }

    /** Follows the vehicle: sits at its position raised by its passenger attachment. */
    public void rideTick() {
        // Unlike the game, which runs the rider's full tick and then lets the vehicle place it,
        // this only copies the vehicle's position and bumps tickCount.
        if (vehicle == null) return;
        setPos(vehicle.x, vehicle.y + vehicle.type.passengerAttachment(), vehicle.z);
        tickCount++;
    }

    /** For the host's client copies: links the copy to its vehicle's copy without the seat checks. */
    public void mirrorVehicle(Entity target) {
        if (vehicle == target) return;
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = target;
        if (target != null) target.passengers.add(this);
    }

    /** For the host's client copies: takes position, rotation and synced data from the source. */
    public void mirrorFrom(Entity source) {
        yRotO = yRot;
        setPos(source.x, source.y, source.z);
        yRot = source.yRot;
        xRot = source.xRot;
        onGround = source.onGround;
        entityData.copyFrom(source.entityData);
    }

    // Removal

    public boolean isRemoved() { return removalReason != null; }

    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        // A removed entity leaves its level's entity list at once, as the game's entity manager does.
        level.entities().remove(this);
        for (Entity passenger : getPassengers()) passenger.stopRiding();
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void discard() { remove(RemovalReason.DISCARDED); }
}
