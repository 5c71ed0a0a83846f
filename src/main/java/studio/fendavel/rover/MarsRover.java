/*
 * Defines a rideable vehicle entity whose motion is computed only on the server. Each server tick
 * reads the driver's last client input and runs it through RoverPhysics for speed and turn. The
 * planned step is then checked with RoverService before the rover moves and publishes its speed
 * through one synchronized float. Clients never simulate movement; they interpolate the position
 * and spin the wheels from the synced speed. The entity is never written to disk, checks every
 * tick that RoverService still tracks it, and reports its removal back to the service.
 */
package studio.fendavel.rover;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LinearInterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.DismountHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** Server-authored Mars surface vehicle; clients see only synchronized snapshots. */
public final class MarsRover extends Entity {
    /**
     * The only synchronized value; clients read it for wheel spin and rendering, while the double
     * speed field stays the server's working copy.
     */
    private static final EntityDataAccessor<Float> SPEED = SynchedEntityData
            .defineId(MarsRover.class, EntityDataSerializers.FLOAT);
    /**
     * A plain field that is not synchronized, so only the server knows the owner; it is set
     * through setup and cleared on load.
     */
    private UUID owner;
    private double speed;
    /**
     * Ticks left before the driver may get another stop warning; set to 60 when a warning goes
     * out.
     */
    private int warningCooldown;
    /**
     * Client-side wheel rotation in degrees, kept within -360 to 360 by the modulo in tick, since
     * Java's remainder keeps the sign.
     */
    public float wheelAngle;

    public MarsRover(EntityType<? extends MarsRover> type, Level level) {
        super(type, level);
    }

    public UUID owner() {
        return owner;
    }

    public void setup(UUID owner) {
        this.owner = owner;
        // A newly assigned rover always starts at rest.
        stopNow();
    }

    public float syncedSpeed() {
        return entityData.get(SPEED);
    }

    /**
     * Clears the server speed, the synced copy and the entity velocity together, so clients see
     * the wheels stop in the same tick.
     */
    public void stopNow() {
        speed = 0;
        entityData.set(SPEED, 0.0f);
        setDeltaMovement(Vec3.ZERO);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SPEED, 0.0f);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Nothing is saved, so loaded data always yields an ownerless, stopped rover, and the
        // server then lets no player mount it.
        owner = null;
        stopNow();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    protected InterpolationHandler createInterpolationHandler() {
        return LinearInterpolationHandler.create(this, 2);
    }

    @Override
    protected boolean isLocalClientAuthoritative() {
        // The server stays authoritative even for the rider, which is why tick reads raw input
        // instead of taking client-side movement.
        return false;
    }

    @Override
    public float maxUpStep() {
        // Slightly over one block, so the rover climbs full-block steps without jumping.
        return 1.05f;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith(Entity entity) {
        // Only other rovers act as solid obstacles, and not ones that share a vehicle stack with
        // this rover.
        return entity instanceof MarsRover && !isPassengerOfSameVehicle(entity);
    }

    @Override
    public boolean canCollideWith(Entity entity) {
        return entity instanceof MarsRover && !isPassengerOfSameVehicle(entity);
    }

    @Override
    public boolean canUsePortal(boolean server) {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Together with the empty save method and saveAsPassenger returning false, this means the
        // rover is never persisted, either with the chunk or with a rider.
        return false;
    }

    @Override
    public boolean saveAsPassenger(ValueOutput output) {
        return false;
    }

    @Override
    public LivingEntity getControllingPassenger() {
        // Only a player in the first seat steers; any other first passenger leaves the rover
        // without a driver, and tick then sets speed to zero.
        return getFirstPassenger() instanceof Player player ? player : null;
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Because the owner is not synchronized, the client checks only for a player and a free
        // seat, and the owner match is left to the server.
        return passenger instanceof Player player && getPassengers().isEmpty()
                && (level().isClientSide() || owner != null && owner.equals(player.getUUID()));
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        // Only main-hand clicks made while not sneaking try to mount.
        if (hand != InteractionHand.MAIN_HAND || player.isSecondaryUseActive()) return InteractionResult.PASS;
        if (!canAddPassenger(player)) {
            if (!level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                RoverService.message(serverPlayer, "This rover belongs to another explorer. R opens your Rover menu.");
            }
            return InteractionResult.PASS;
        }
        // The client reports success when a seat is free; the actual mount happens on the server
        // below.
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer serverPlayer) {
            // RoverService.mayDrive can still refuse an owner; FAIL then ends the click without
            // mounting.
            if (!RoverService.mayDrive(serverPlayer)) return InteractionResult.FAIL;
            stopNow();
            player.startRiding(this);
            RoverService.message(serverPlayer,
                    "W go | S brake / reverse | A D steer | SPACE stop | SHIFT step off. Keep your full pressure kit on.");
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity rider) {
        // Tries the rover's left, its right, behind it and ahead of it, each at 1.8 and then
        // 2.3 blocks. For each it tries the feet block level, then one below, then one above. The
        // first spot whose floor RoverService.safeFloor accepts, with a valid floor height and
        // room to stand, wins.
        double yaw = Math.toRadians(getYRot());
        Vec3 left = new Vec3(Math.cos(yaw), 0, Math.sin(yaw));
        Vec3 behind = new Vec3(Math.sin(yaw), 0, -Math.cos(yaw));
        for (Vec3 direction : new Vec3[] {left, left.scale(-1), behind, behind.scale(-1)}) {
            for (double distance : new double[] {1.8, 2.3}) {
                Vec3 desired = position().add(direction.scale(distance));
                // The 0.1 lift moves the sample up, so a height a hair under a block boundary
                // still maps to the block the rover stands in.
                BlockPos base = BlockPos.containing(desired.x, getY() + 0.1, desired.z);
                for (int dy : new int[] {0, -1, 1}) {
                    BlockPos feet = base.above(dy);
                    if (!level().isLoaded(feet) || !RoverService.safeFloor(level(), feet.below())) continue;
                    double floor = level().getBlockFloorHeight(feet);
                    if (!DismountHelper.isBlockFloorValid(floor)) continue;
                    Vec3 target = new Vec3(desired.x, feet.getY() + floor, desired.z);
                    if (DismountHelper.canDismountTo(level(), target, rider, Pose.STANDING)) {
                        // Fall distance gathered while riding is not applied after stepping off.
                        rider.resetFallDistance();
                        return target;
                    }
                }
            }
        }
        // Fall back to a spot at the rover's own position, then to the rider's current position.
        for (int dy : new int[] {0, -1, 1}) {
            BlockPos feet = blockPosition().above(dy);
            if (!level().isLoaded(feet.above())
                    || !RoverService.safeFloor(level(), feet.below())) continue;
            double floor = level().getBlockFloorHeight(feet);
            Vec3 target = new Vec3(getX(), feet.getY() + floor, getZ());
            if (!DismountHelper.isBlockFloorValid(floor)
                    || !DismountHelper.canDismountTo(level(), target, rider, Pose.STANDING)) continue;
            rider.resetFallDistance();
            return target;
        }
        // When no spot is accepted, the rider stays where it is.
        rider.resetFallDistance();
        return rider.position();
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            // Advances 150 degrees per unit of synced speed each tick; at the top speed of 0.28
            // that is 42 degrees per tick, and negative speed spins the wheels backward.
            wheelAngle = (wheelAngle + syncedSpeed() * 150f) % 360f;
            return;
        }
        // A rover the service no longer tracks removes itself, dropping its riders first.
        if (!RoverService.tracked(this)) {
            stopNow();
            ejectPassengers();
            discard();
            return;
        }
        if (warningCooldown > 0) warningCooldown--;

        ServerPlayer driver = getControllingPassenger() instanceof ServerPlayer player ? player : null;
        // A driver that RoverService.eligible rejects is thrown off and treated as absent for the
        // rest of this tick, so speed falls to zero.
        if (driver != null && !RoverService.eligible(driver)) {
            stopNow();
            ejectPassengers();
            driver = null;
        }
        if (driver != null) {
            Input input = driver.getLastClientInput();
            speed = RoverPhysics.speed(speed, input.forward(), input.backward(), input.jump());
            float turnTick = RoverPhysics.turn(speed, input.left(), input.right());
            setYRot(getYRot() + turnTick);
            // Resetting every tick keeps the rider from building up fall distance while riding.
            driver.resetFallDistance();
        } else {
            speed = 0;
        }

        double yaw = Math.toRadians(getYRot());
        // Follows the entity facing convention: at yaw 0 the rover moves toward +Z, and at yaw 90
        // toward -X, since -sin 90 is -1 and cos 90 is 0.
        Vec3 planar = new Vec3(-Math.sin(yaw) * speed, 0, Math.cos(yaw) * speed);
        // When RoverService.safeTravel rejects the planned step, horizontal motion is cancelled
        // and speed is lost, so the driver must accelerate again.
        if (speed != 0 && !RoverService.safeTravel(this, planar)) {
            speed = 0;
            planar = Vec3.ZERO;
            // The cooldown limits the warning to one per 60 ticks while the rover stays blocked.
            if (driver != null && warningCooldown == 0) {
                RoverService.message(driver,
                        "Rover stopped: keep to clear, supported ground. No cliffs, water, fire or unloaded terrain.");
                warningCooldown = 60;
            }
        }
        // On the ground, a small constant downward pull keeps the rover pressed to the surface. In
        // the air it gains 0.08 downward per tick, capped at 0.8.
        double vertical = onGround() ? -0.08 : Math.max(-0.8, getDeltaMovement().y - 0.08);
        setDeltaMovement(new Vec3(planar.x, vertical, planar.z));
        move(MoverType.SELF, getDeltaMovement());
        // Hitting a wall drops speed to zero instead of pushing against the obstacle on later
        // ticks.
        if (horizontalCollision) speed = 0;
        // Clears leftover velocity once grounded, so the next tick starts from planar speed alone.
        if (onGround()) setDeltaMovement(new Vec3(0, 0, 0));
        // Published after all adjustments, so clients see the speed that actually moved the rover.
        entityData.set(SPEED, (float) speed);
    }

    @Override
    public void remove(RemovalReason reason) {
        // The server tells the service about every removal reason before the entity is marked
        // removed.
        if (!level().isClientSide()) RoverService.removed(this);
        super.remove(reason);
    }
}
