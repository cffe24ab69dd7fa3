// Stand-in host (stubs/, not a server): the least of a 1.16.5 server that lets the plug-in run its jobs.
package org.bukkit.craftbukkit.v1_16_R3.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** Health, damage through the damage events, death, potion effects and the AI flag. */
public class CraftLivingEntity extends CraftEntity implements LivingEntity {
    protected double health = 20;
    private boolean ai = true;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();

    public CraftLivingEntity(CraftWorld world, Location location, EntityType type) {
        super(world, location, type);
    }

    @Override
    public double getHealth() {
        return health;
    }

    /** A hit: ENTITY_ATTACK from the source. */
    @Override
    public void damage(double amount, Entity source) {
        damage(amount, source, DamageCause.ENTITY_ATTACK);
    }

    /** Fires the damage event, then, unless it was cancelled, keeps it as the last cause and takes its final damage. */
    public void damage(double amount, Entity source, DamageCause cause) {
        EntityDamageEvent event = source == null ? new EntityDamageEvent(this, cause, amount) : new EntityDamageByEntityEvent(source, this, cause, amount);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled() || !isValid())
            return;
        setLastDamageCause(event);
        health = Math.max(0, health - event.getFinalDamage());
        if (health == 0)
            die();
    }

    protected void die() {
        ((CraftServer) Bukkit.getServer()).log(getType() + " died");
        remove();
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    @Override
    public void setAI(boolean ai) {
        this.ai = ai;
    }
}
