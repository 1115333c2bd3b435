/*
 * Overrides QueryNode's join string to return a single space character.
 */
package org.zennora.xlifestealcore.libs.jedis.search.querybuilder;

public class IntersectNode extends QueryNode {
    @Override
    protected String getJoinString() {
        return " ";
    }
}
