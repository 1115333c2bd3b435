package com.destroystokyo.paper.profile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Paper's PlayerProfile: an id with properties.
 */
public final class PlayerProfile {

    private final UUID id;
    private final Map<String, ProfileProperty> properties = new HashMap<>();

    public PlayerProfile(UUID id) {
        this.id = id;
    }

    public void setProperty(ProfileProperty property) {
        properties.put(property.name(), property);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PlayerProfile p && id.equals(p.id) && properties.equals(p.properties);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
