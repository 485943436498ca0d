// Stand-in for Sable's SubLevel (Sable can't be had here): a moving body whose blocks lie in a plot box
// of its level, placed in the world by its pose. A new one is known to Sable.HELPER until removed.
package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import net.minecraft.world.level.Level;

public class SubLevel {

    public interface Plot {
        BoundingBox3ic getBoundingBox();
    }

    private final Level level;
    private final Plot plot;
    private final Pose3dc pose;
    private final UUID uniqueId = UUID.randomUUID();
    private boolean removed;

    public SubLevel(Level level, BoundingBox3ic plotBounds, Pose3dc pose) {
        this.level = level;
        this.plot = () -> plotBounds;
        this.pose = pose;
        Sable.HELPER.add(this);
    }

    public Level getLevel() {
        return level;
    }

    public Plot getPlot() {
        return plot;
    }

    public Pose3dc logicalPose() {
        return pose;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        removed = true;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }
}
