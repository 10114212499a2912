package br.com.raldazo.taxifonedriver.dto;

import java.util.List;

/**
 * One entry of the second level of the job-generation options; its children are the units. JSON:
 * {"id", "name", "children"}. Spinners show it by its name.
 */
public class Level2 implements Level {

    private Long id;
    private String name;
    private List<Unit> children;

    @Override
    public int getNum() {
        return 2;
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
    public List<Unit> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return name;
    }
}
