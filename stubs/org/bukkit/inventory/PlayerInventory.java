// Bukkit API stand-in.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class PlayerInventory extends Inventory {

    public PlayerInventory(Player player) {
        // 36 slots here; Bukkit's also holds armor and offhand.
        super(player, 36, player.getName());
    }

}
