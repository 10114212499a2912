package br.com.raldazo.taxifonedriver.dto;

import java.util.List;

/**
 * A unit (level 3) of the job-generation options; its children are the departments.
 * JSON: {"id", "name", "children"}. Spinners show it by its name.
 */
public class Unit implements Level {

    private Long id;
    private String name;
    private List<Department> children;

    @Override
    public int getNum() {
        return 3;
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
    public List<Department> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return name;
    }
}
