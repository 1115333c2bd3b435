/*
 * Overrides DisjunctNode's join string to return the pipe character "|".
 */
package org.zennora.xlifestealcore.libs.jedis.search.querybuilder;

public class DisjunctUnionNode extends DisjunctNode {
    @Override
    protected String getJoinString() {
        return "|";
    }
}
