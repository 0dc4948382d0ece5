// Bukkit API stand-in.
package org.bukkit.entity;

public class LivingEntity extends Entity {

    public void setAI(boolean ai) {
        flag("no-ai", !ai);
    }

}
