// Bukkit API stand-in: a player of the stand-in server; what it is sent
// prints with its name.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.PlayerInventory;

public class Player extends HumanEntity implements CommandSender, InventoryHolder {

    private final String name;
    private final GameMode gameMode;
    private final PlayerInventory inventory;
    private boolean op;

    public Player(String name, GameMode gameMode) {
        this.name = name;
        this.gameMode = gameMode;
        this.inventory = new PlayerInventory(this);
    }

    @Override
    public String getName() {
        return name;
    }

    // As on a server in offline mode, so the same name keeps its id across restarts.
    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public boolean isOnline() {
        return Bukkit.getPlayerExact(name) == this;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    // Every permission of plugin.yml defaults to op.
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[" + name + "] " + message);
    }

    public boolean performCommand(String command) {
        return Bukkit.dispatchCommand(this, command);
    }

    public void openInventory(Inventory inventory) {
        Bukkit.getServer().openInventory(this, inventory);
    }

}
