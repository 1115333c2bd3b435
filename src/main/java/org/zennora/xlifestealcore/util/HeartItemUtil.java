package org.zennora.xlifestealcore.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.zennora.xlifestealcore.XLifestealCore;
import org.zennora.xlifestealcore.storage.ConfigManager;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import net.kyori.adventure.text.Component;

/**
 * Heart items are built from the heart-item settings and marked in their persistent data with
 * the hearts one item gives, so renamed or look-alike items are not taken for them.
 */
public final class HeartItemUtil {

    /**
     * Null until init runs, so init must come before any heart item is created or checked.
     */
    private static NamespacedKey heartKey;

    private HeartItemUtil() {
    }

    public static void init(XLifestealCore plugin) {
        heartKey = new NamespacedKey(plugin, "heart_item");
    }

    /**
     * A stack of amount heart items, each worth one heart.
     */
    public static ItemStack createHeartItem(XLifestealCore plugin, int amount) {
        ConfigManager config = plugin.getConfigManager();
        ItemStack item = new ItemStack(config.getHeartItemMaterial(), amount);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(ColorUtil.parse(config.getHeartItemName()));
        List<Component> lore = new ArrayList<>();
        for (String line : config.getHeartItemLore()) {
            lore.add(ColorUtil.parse(line));
        }
        meta.lore(lore);
        // Applied to every material, not only heads.
        meta.setCustomModelData(config.getHeartItemCustomModelData());
        String texture = config.getHeartItemTexture();
        // The texture applies only when the material gives SkullMeta and a texture is set. Other
        // materials keep their plain look.
        if (meta instanceof SkullMeta skull && !texture.isEmpty()) {
            // One profile id per texture, so heads made at different times still stack.
            PlayerProfile profile = Bukkit.createProfile(UUID.nameUUIDFromBytes(texture.getBytes(StandardCharsets.UTF_8)));
            profile.setProperty(new ProfileProperty("textures", texture));
            skull.setPlayerProfile(profile);
        }
        // Every created item carries the value 1, so one item always gives one heart.
        meta.getPersistentDataContainer().set(heartKey, PersistentDataType.INTEGER, 1);
        item.setItemMeta(meta);
        return item;
    }

    public static boolean isHeartItem(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        // Items without meta, such as air, are never heart items. Only the key counts, not the
        // name, lore or material.
        return meta != null && meta.getPersistentDataContainer().has(heartKey, PersistentDataType.INTEGER);
    }

    /**
     * The hearts that one item of the stack gives.
     */
    public static int getHeartValue(ItemStack item) {
        // Reads meta without a null check, so call this only on items isHeartItem accepted. A
        // missing value counts as 1.
        return item.getItemMeta().getPersistentDataContainer().getOrDefault(heartKey, PersistentDataType.INTEGER, 1);
    }
}
