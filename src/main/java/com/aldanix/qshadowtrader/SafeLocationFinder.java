package com.aldanix.qshadowtrader;

import java.util.Optional;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Picks random columns in the ring from min to max blocks of origin, measured flat. Gives the
 * first spot found to stand on, or empty after TRIES misses.
 */
public final class SafeLocationFinder {

    // Bounded, so a spawn check on terrain with no safe ground gives up instead of stalling.
    private static final int TRIES = 40;
    // Ground is searched this many blocks above and below the origin, so caves and roofs are not
    // mistaken for the surface near the player.
    private static final int HEIGHT_RANGE = 4;

    private SafeLocationFinder() {}

    public static Optional<Location> findSafeLocationNear(Location origin, int min, int max, Random random) {
        World world = origin.getWorld();
        for (int i = 0; i < TRIES; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double distance = min + random.nextDouble() * (max - min);
            int x = (int) Math.floor(origin.getX() + Math.cos(angle) * distance);
            int z = (int) Math.floor(origin.getZ() + Math.sin(angle) * distance);
            // The block's centre is where the trader stands, so its distance is the one checked.
            double actual = Math.hypot(x + 0.5 - origin.getX(), z + 0.5 - origin.getZ());
            // Flooring can shift the point by up to about 0.71 blocks, so the column may land
            // outside the ring and that try is spent.
            if (actual < min || actual > max) continue;
            // The search goes from the top down, so the highest spot to stand on wins.
            for (int y = origin.getBlockY() + HEIGHT_RANGE; y >= origin.getBlockY() - HEIGHT_RANGE; y--) {
                // Liquids are not solid, so water and lava never count as ground.
                if (world.getType(x, y - 1, z).isSolid() && world.getType(x, y, z).isAir()
                        && world.getType(x, y + 1, z).isAir()) {
                    return Optional.of(new Location(world, x + 0.5, y, z + 0.5));
                }
            }
        }
        return Optional.empty();
    }

}
