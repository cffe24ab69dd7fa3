/*
 * Tracks in memory, for each egg type, when each player last had a cooldown recorded, keyed by
 * UUID.
 */
package dev.sylavo.throwablecreepereggs.cooldown;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public enum Cooldowns {

    NORMAL,
    CHARGED;

    private Map<UUID, Long> cooldownsMap;

    private static Map<UUID, Long> normalCooldowns = new HashMap<>();
    private static Map<UUID, Long> chargedCooldowns = new HashMap<>();

    static {
        // Enum constructors cannot read static fields, so each constant gets its map here, after
        // both maps exist.
        NORMAL.cooldownsMap = normalCooldowns;
        CHARGED.cooldownsMap = chargedCooldowns;
    }

    public void add(UUID uuid) {
        cooldownsMap.put(uuid, System.currentTimeMillis());
    }

    public boolean is(UUID uuid) {
        return cooldownsMap.containsKey(uuid);
    }

    public Long get(UUID uuid) {
        // Null when the player has no entry.
        return cooldownsMap.get(uuid);
    }

    public void remove(UUID uuid) {
        cooldownsMap.remove(uuid);
    }

}
