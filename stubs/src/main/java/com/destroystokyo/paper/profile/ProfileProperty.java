package com.destroystokyo.paper.profile;

/**
 * Stand-in for Paper's ProfileProperty: a named value such as a skin texture.
 */
public record ProfileProperty(String name, String value) {
}
