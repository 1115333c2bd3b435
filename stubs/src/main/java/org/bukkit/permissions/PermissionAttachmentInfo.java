package org.bukkit.permissions;

/**
 * Stand-in for Paper's PermissionAttachmentInfo: a permission set on a player, and its value.
 */
public record PermissionAttachmentInfo(String getPermission, boolean getValue) {
}
