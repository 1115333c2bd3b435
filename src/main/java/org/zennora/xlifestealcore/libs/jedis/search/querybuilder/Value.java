/*
 * An abstract value that subclasses render through toString; isCombinable returns false unless a
 * subclass overrides it.
 */
package org.zennora.xlifestealcore.libs.jedis.search.querybuilder;

public abstract class Value {

    public boolean isCombinable() {
        return false;
    }

    @Override
    public abstract String toString();

}
