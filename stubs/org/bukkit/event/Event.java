// Bukkit API stand-in: every event that QShadowTrader handles can be
// cancelled, so the flag lives here.
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

}
