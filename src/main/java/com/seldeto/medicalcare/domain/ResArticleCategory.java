package com.seldeto.medicalcare.domain;

/**
 * Mutable JavaBean with an id, a name and a boolean ckeck flag that starts false.
 */
public class ResArticleCategory {
    private String id;

    private String name;

    private boolean ckeck;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Uses the is prefix for a primitive boolean, so bean introspection reports a property named
     * ckeck.
     */
    public boolean isCkeck() {
        return ckeck;
    }

    public void setCkeck(boolean ckeck) {
        this.ckeck = ckeck;
    }
}
