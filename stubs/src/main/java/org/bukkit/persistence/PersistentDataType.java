/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.persistence;

/** A kind of value kept in a PersistentDataContainer. */
@FunctionalInterface
public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = () -> Byte.class;
    PersistentDataType<String, String> STRING = () -> String.class;

    Class<C> getComplexType();
}
