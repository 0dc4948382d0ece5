package com.aldanix.qshadowtrader;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class PurchaseGuard {

    private final Map<UUID, Long> lastClick = new HashMap<>();

    // Rejects clicks from the same player that arrive within windowMs of the last accepted one.
    public boolean tryPass(Player player, long windowMs) {
        long now = System.currentTimeMillis();
        // A player never seen defaults to 0, so the first click passes. A rejected click leaves
        // the stored time unchanged.
        long last = lastClick.getOrDefault(player.getUniqueId(), 0L);
        if (now - last < windowMs) return false;
        lastClick.put(player.getUniqueId(), now);
        return true;
    }

}
