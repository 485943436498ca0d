// Stand-in for Minecraft's ClipContext (the game can't be had here). In the game Sable's own mixin adds
// ClipContextExtension to it, so this stand-in implements it and keeps the two values.
package net.minecraft.world.level;

import dev.ryanhcode.sable.mixinterface.clip_overwrite.ClipContextExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext implements ClipContextExtension {

    public enum Block { COLLIDER }

    public enum Fluid { NONE }

    private final Vec3 from;
    private final Vec3 to;
    private boolean doNotProject;
    private SubLevel ignoredSubLevel;

    /**
     * Block, fluid and entity are ignored here, unlike the game's ClipContext.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    @Override
    public void sable$setDoNotProject(boolean doNotProject) {
        this.doNotProject = doNotProject;
    }

    @Override
    public void sable$setIgnoredSubLevel(SubLevel subLevel) {
        this.ignoredSubLevel = subLevel;
    }
}
