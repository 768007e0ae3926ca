package com.dc.battery.monitor2_ancel.bean;

/**
 * One row of the language list: the display name and whether it is the chosen one.
 */
public class LanguageBean {

    private String name;
    private boolean select;

    public LanguageBean(String name, boolean select) {
        this.name = name;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
