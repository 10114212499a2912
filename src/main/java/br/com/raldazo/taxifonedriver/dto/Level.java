/*
 * Serializable numbered, named node with an id and a list of child nodes.
 */
package br.com.raldazo.taxifonedriver.dto;

import java.io.Serializable;
import java.util.List;

public interface Level extends Serializable {
  
  public int getNum();
  
  public Long getId();

  public String getName();
  
  public List<? extends Level> getChildren();
}
