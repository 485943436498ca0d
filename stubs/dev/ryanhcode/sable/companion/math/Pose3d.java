// Stand-in for Sable's settable pose (Sable can't be had here):
// world = position + orientation * (plot point - rotation point).
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;

public class Pose3d implements Pose3dc {

    public final Vector3d position = new Vector3d();
    public final Vector3d rotationPoint = new Vector3d();
    public final Quaterniond orientation = new Quaterniond();

    @Override
    public Vec3 transformPosition(Vec3 plotPos) {
        Vector3d w = orientation.transform(JOMLConversion.toJOML(plotPos).sub(rotationPoint)).add(position);
        return new Vec3(w.x, w.y, w.z);
    }

    @Override
    public Vec3 transformPositionInverse(Vec3 worldPos) {
        Vector3d p = orientation.transformInverse(JOMLConversion.toJOML(worldPos).sub(position)).add(rotationPoint);
        return new Vec3(p.x, p.y, p.z);
    }

    @Override
    public Quaterniondc orientation() {
        return orientation;
    }
}
