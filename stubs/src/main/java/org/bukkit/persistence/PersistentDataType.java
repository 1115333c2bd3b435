package org.bukkit.persistence;

/**
 * Stand-in for Paper's PersistentDataType: the type of a stored value.
 */
public final class PersistentDataType<P, C> {

    /**
     * Only INTEGER exists here; Paper defines many types.
     */
    public static final PersistentDataType<Integer, Integer> INTEGER = new PersistentDataType<>(Integer.class);

    private final Class<C> complexType;

    private PersistentDataType(Class<C> complexType) {
        this.complexType = complexType;
    }

    public Class<C> getComplexType() {
        return complexType;
    }
}
