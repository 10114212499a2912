package br.com.raldazo.taxifonedriver.dto;

import java.util.List;

/**
 * One entry of the first level of the job-generation options; its children are the level-2
 * entries. JSON: {"id", "name", "children"}. Spinners show it by its name.
 */
public class Level1 implements Level {

    private Long id;
    private String name;
    private List<Level2> children;

    @Override
    public int getNum() {
        return 1;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<Level2> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return name;
    }
}
