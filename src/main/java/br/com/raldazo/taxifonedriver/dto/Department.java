package br.com.raldazo.taxifonedriver.dto;

import java.util.List;

/**
 * A department (level 4) of the job-generation options; below it come its cost centers instead of
 * child levels. JSON: {"id", "name", "costCenters"}. Spinners show it by its name.
 */
public class Department implements Level {

    private Long id;
    private String name;
    public List<String> costCenters;

    @Override
    public int getNum() {
        return 4;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * A department has no child levels.
     */
    @Override
    public List<Level> getChildren() {
        return null;
    }

    public List<String> getCostCenters() {
        return costCenters;
    }

    @Override
    public String toString() {
        return name;
    }
}
