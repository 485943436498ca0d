// Stand-in for the Sable physics mod's entry class (Sable can't be had here): HELPER finds the live
// sub-levels of a level by their world-space bounds or by the plot box that holds a point.
package dev.ryanhcode.sable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class Sable {

    public static final Helper HELPER = new Helper();

    private Sable() {}

    public static final class Helper {

        private final List<SubLevel> subLevels = new CopyOnWriteArrayList<>();

        public void add(SubLevel subLevel) {
            subLevels.add(subLevel);
        }

        public Iterable<SubLevel> getAllIntersecting(Level level, BoundingBox3d bounds) {
            List<SubLevel> found = new ArrayList<>();
            for (SubLevel sub : live(l -> l == level)) {
                if (worldBounds(sub).intersects(bounds)) found.add(sub);
            }
            return found;
        }

        public SubLevel getContaining(Level level, Vec3 pos) {
            return containing(l -> l == level, pos);
        }

        public SubLevel getContainingClient(Vec3 pos) {
            return containing(l -> l instanceof ClientLevel, pos);
        }

        private List<SubLevel> live(Predicate<Level> inLevel) {
            return subLevels.stream().filter(s -> !s.isRemoved() && inLevel.test(s.getLevel())).toList();
        }

        private SubLevel containing(Predicate<Level> inLevel, Vec3 pos) {
            for (SubLevel sub : live(inLevel)) {
                Vec3 p = sub.logicalPose().transformPositionInverse(pos);
                BoundingBox3ic b = sub.getPlot().getBoundingBox();
                if (p.x >= b.minX() && p.x <= b.maxX() + 1 && p.y >= b.minY() && p.y <= b.maxY() + 1
                        && p.z >= b.minZ() && p.z <= b.maxZ() + 1) return sub;
            }
            return null;
        }

        /** The box around the plot box's eight corners in world space. */
        private static BoundingBox3d worldBounds(SubLevel sub) {
            BoundingBox3ic b = sub.getPlot().getBoundingBox();
            double[] min = { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE };
            double[] max = { -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
            for (int i = 0; i < 8; i++) {
                Vec3 w = sub.logicalPose().transformPosition(new Vec3(
                        (i & 1) == 0 ? b.minX() : b.maxX() + 1,
                        (i & 2) == 0 ? b.minY() : b.maxY() + 1,
                        (i & 4) == 0 ? b.minZ() : b.maxZ() + 1));
                double[] c = { w.x, w.y, w.z };
                for (int k = 0; k < 3; k++) {
                    min[k] = Math.min(min[k], c[k]);
                    max[k] = Math.max(max[k], c[k]);
                }
            }
            return new BoundingBox3d(min[0], min[1], min[2], max[0], max[1], max[2]);
        }
    }
}
