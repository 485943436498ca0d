// Stand-in for Sable's physics body (Sable can't be had here): its mass (0 when unknown) and velocities.
package dev.ryanhcode.sable.api.physics;

import org.joml.Vector3d;

public class PhysicsPipelineBody {

    public static final class MassTracker {

        private final double mass;

        MassTracker(double mass) {
            this.mass = mass;
        }

        public double getMass() {
            return mass;
        }
    }

    public final Vector3d linearVelocity = new Vector3d();
    public final Vector3d angularVelocity = new Vector3d();
    private final MassTracker massTracker;

    public PhysicsPipelineBody(double mass) {
        this.massTracker = new MassTracker(mass);
    }

    public MassTracker getMassTracker() {
        return massTracker;
    }
}
