/*
 * Plain holder of three values, a chartlet string, a catalog string and an int type, each set and
 * read through its own accessor.
 */
package com.seldeto.medicalcare.domain;

public class BigBitmap {
    /**
     * 存主键
     */
    private  String  chartlet;

    public void setChartlet(String chartlet) {
        this.chartlet = chartlet;
    }

    public  String getChartlet() {
        return chartlet;
    }

    /**
     * 存catalog
     */
    private  String  catalog;

    public  void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    /**
     * Returns the value stored by setCatalog.
     */
    public String getCalalog() {
        return catalog;
    }

    /**
     * 存type
     */
    private int  type;
    public  void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
