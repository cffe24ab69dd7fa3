// Stand-in of WildStacker (stubs/, no registry serves it): its two stack events; its stacking is not rebuilt.
package com.bgsoftware.wildstacker.api.objects;

import org.bukkit.entity.LivingEntity;

public interface StackedEntity {
    LivingEntity getLivingEntity();
}
