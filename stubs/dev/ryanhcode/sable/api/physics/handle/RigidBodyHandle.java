// Stand-in for Sable's rigid-body handle (Sable can't be had here); SableBridge reads its private field
// "body" reflectively.
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.api.physics.PhysicsPipelineBody;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import org.joml.Vector3dc;

public final class RigidBodyHandle {

    private final ServerSubLevel subLevel;
    private final PhysicsPipelineBody body;

    private RigidBodyHandle(ServerSubLevel subLevel) {
        this.subLevel = subLevel;
        this.body = subLevel.body;
    }

    public static RigidBodyHandle of(ServerSubLevel subLevel) {
        return new RigidBodyHandle(subLevel);
    }

    public boolean isValid() {
        return body != null && !subLevel.isRemoved();
    }

    public void addLinearAndAngularVelocity(Vector3dc linear, Vector3dc angular) {
        body.linearVelocity.add(linear);
        body.angularVelocity.add(angular);
    }
}
