// Stand-in for the game's Level: flat stone below y = 0 and air above (blocks can be set), the entities,
// game time, block traces and the entity queries the mod makes.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import standin.Host;

public abstract class Level {
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    /**
     * Seeded with 42, so every run draws the same numbers, unlike the game's level random.
     */
    private final RandomSource random = RandomSource.create(42L);
    private final MinecraftServer server;
    protected long gameTime;

    protected Level(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public DamageSources damageSources() { return damageSources; }
    public RandomSource getRandom() { return random; }
    public long getGameTime() { return gameTime; }
    public void setGameTime(long time) { gameTime = time; }

    public abstract List<? extends Player> players();

    public List<Entity> allEntities() { return entities; }

    public void addEntity(Entity e) { entities.add(e); }

    public Entity getEntity(int id) {
        for (Entity e : entities) {
            if (e.getId() == id) return e;
            for (Entity part : e.parts()) if (part.getId() == id) return part;
        }
        return null;
    }

    /** Entities (and the parts of multipart bodies) whose boxes meet the box, but the one left out. */
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> test) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && test.test(e)) out.add(e);
            for (Entity part : e.parts())
                if (part != except && part.getBoundingBox().intersects(box) && test.test(part)) out.add(part);
        }
        return out;
    }

    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities(null, box, type::isInstance)) if (test.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState set = blocks.get(pos);
        if (set != null) return set;
        return (pos.getY() < 0 ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    public void setBlock(BlockPos pos, BlockState state) { blocks.put(pos, state); }

    public BlockEntity getBlockEntity(BlockPos pos) {
        // Builds a new block entity on every call, where the game returns the one stored at that
        // position.
        return getBlockState(pos).getBlock().hasBlockEntity() ? new BlockEntity(pos) : null;
    }

    public boolean solid(BlockPos pos) { return getBlockState(pos).getBlock().solid; }

    /** Walks the segment in small steps and stops at the first solid block, or for an outline clip (the crosshair's)
     *  at the first block with a shape (any but air). */
    public BlockHitResult clip(ClipContext c) {
        Vec3 from = c.getFrom(), to = c.getTo(), d = to.subtract(from);
        double len = d.length();
        // Samples every 0.01 blocks and treats any block it enters as a full cube, where the game
        // walks the block grid exactly and tests block shapes; a 5-block segment takes 500 steps.
        int steps = Math.max(1, (int) Math.ceil(len / 0.01));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.add(d.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            if (pos.equals(last)) continue;
            last = pos;
            if (c.block() == ClipContext.Block.COLLIDER ? solid(pos) : !getBlockState(pos).isAir()) return new BlockHitResult(at, pos);
        }
        return BlockHitResult.miss(to, BlockPos.containing(to.x, to.y, to.z));
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        Host.sound(sound, volume, pitch);
    }
}
