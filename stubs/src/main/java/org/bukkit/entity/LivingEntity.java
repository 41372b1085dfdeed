/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);

    protected LivingEntity(Location location, UUID id) {
        super(location, id);
        attributes.put(Attribute.SCALE, new AttributeInstance(1.0));
    }

    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }
}
