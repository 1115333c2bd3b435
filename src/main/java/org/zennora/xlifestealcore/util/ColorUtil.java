package org.zennora.xlifestealcore.util;

import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Turns '&' colour codes, with &#RRGGBB for hex colours, into components, or strips them for
 * plain-text senders such as the console.
 */
public final class ColorUtil {

    /**
     * hexColors makes &#RRGGBB readable as well as the single-character codes.
     */
    private static final LegacyComponentSerializer SERIALIZER = LegacyComponentSerializer.builder()
            .character('&')
            .hexColors()
            .build();
    /**
     * Matches the same codes the serializer reads: &#RRGGBB, colours 0-9 and a-f, formats k-o and
     * reset r, in either case.
     */
    private static final Pattern CODES = Pattern.compile("&#[0-9a-fA-F]{6}|&[0-9a-fk-orA-FK-OR]");

    private ColorUtil() {
    }

    public static Component parse(String text) {
        return SERIALIZER.deserialize(text);
    }

    public static String strip(String text) {
        return CODES.matcher(text).replaceAll("");
    }
}
