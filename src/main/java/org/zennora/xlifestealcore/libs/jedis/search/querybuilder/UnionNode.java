/*
 * Overrides QueryNode's join string to return the pipe character "|".
 */
package org.zennora.xlifestealcore.libs.jedis.search.querybuilder;

public class UnionNode extends QueryNode {

  @Override
  protected String getJoinString() {
    return "|";
  }

}
