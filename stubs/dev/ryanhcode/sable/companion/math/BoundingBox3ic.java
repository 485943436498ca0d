// Stand-in for Sable's integer box (Sable can't be had here): inclusive block bounds.
package dev.ryanhcode.sable.companion.math;

public record BoundingBox3ic(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
}
