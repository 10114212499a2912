/*
 * Plain holder for a level's number, id, name and children. Values are filled only through the
 * four-argument constructor and are exposed through getters, with no setters.
 */
package br.com.raldazo.taxifonedriver.dto;

import java.util.List;

class LevelImpl {

  private int num;
  private Long id;
  private String name;
  private List<Level> children;

  /**
   * The no-argument form leaves num at 0 and the other fields null.
   */
  public LevelImpl() {
  }

  public LevelImpl(int num, Long id, String name, List childeren) {
    this.num = num;
    this.id = id;
    this.name = name;
    this.children = childeren;
  }

  public int getNum() {
    return num;
  }

  public Long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public List getChildren() {
    return children;
  }
}
