/*
 * A query node renders itself as a string, either plainly or under a Parenthesize level of ALWAYS,
 * NEVER or DEFAULT.
 */
package org.zennora.xlifestealcore.libs.jedis.search.querybuilder;

public interface Node {
    enum Parenthesize {
        ALWAYS, NEVER, DEFAULT;
    }
    String toString(Parenthesize level);
    String toString();
}
