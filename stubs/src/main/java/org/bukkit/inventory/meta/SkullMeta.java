package org.bukkit.inventory.meta;

import java.util.Objects;

import com.destroystokyo.paper.profile.PlayerProfile;

/**
 * Stand-in for Paper's SkullMeta: a player head's meta, with the profile that gives its skin.
 */
public class SkullMeta extends ItemMeta {

    private PlayerProfile profile;

    public void setPlayerProfile(PlayerProfile profile) {
        this.profile = profile;
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && Objects.equals(profile, ((SkullMeta) other).profile);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
