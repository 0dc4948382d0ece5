// Bukkit API stand-in.
package org.bukkit.entity;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

    private final UUID uniqueId = UUID.randomUUID();
    private Location location;
    private boolean dead;
    private String customName;
    private final Set<String> flags = new TreeSet<>();

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Always succeeds and fires no teleport event, unlike Bukkit, which can refuse or cancel a
     * teleport.
     */
    public boolean teleport(Location location) {
        this.location = location;
        return true;
    }

    public boolean isDead() {
        return dead;
    }

    public void remove() {
        dead = true;
    }

    public void setInvulnerable(boolean invulnerable) {
        flag("invulnerable", invulnerable);
    }

    public void setSilent(boolean silent) {
        flag("silent", silent);
    }

    public void setGlowing(boolean glowing) {
        flag("glowing", glowing);
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getName() {
        // Without a custom name this gives the Java class name, not Bukkit's entity type name.
        return customName != null ? customName : getClass().getSimpleName();
    }

    public void setCustomNameVisible(boolean customNameVisible) {
        flag("name-visible", customNameVisible);
    }

    protected void flag(String flag, boolean on) {
        if (on) flags.add(flag);
        else flags.remove(flag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + getWorld().getName() + " " + location.getBlockX() + " "
                + location.getBlockY() + " " + location.getBlockZ() + " \"" + getName() + "\" " + flags;
    }

}
