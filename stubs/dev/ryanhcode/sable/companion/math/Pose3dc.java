// Stand-in for Sable's read-only pose (Sable can't be had here): plot space to world space and back.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniondc;

public interface Pose3dc {

    Vec3 transformPosition(Vec3 plotPos);

    Vec3 transformPositionInverse(Vec3 worldPos);

    Quaterniondc orientation();
}
