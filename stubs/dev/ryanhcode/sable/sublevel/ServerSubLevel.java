// Stand-in for Sable's ServerSubLevel (Sable can't be had here): a server-side sub-level with a rigid body.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.physics.PhysicsPipelineBody;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import net.minecraft.server.level.ServerLevel;

public class ServerSubLevel extends SubLevel {

    public final PhysicsPipelineBody body;

    public ServerSubLevel(ServerLevel level, BoundingBox3ic plotBounds, Pose3dc pose, PhysicsPipelineBody body) {
        super(level, plotBounds, pose);
        this.body = body;
    }
}
