// Bukkit API stand-in.
package org.bukkit.entity;

public abstract class HumanEntity extends LivingEntity {
}
