/*
 * Mutable JavaBean holding an applydate string, an int status and two BigDecimal amounts;
 * accessors store and return values as given.
 */
package com.seldeto.medicalcare.domain;

import java.math.BigDecimal;

public class DocDrawMoneyApplyRecordCustom {
    private String applydate;

    /**
     * Primitive int, so status reads 0 when never set and cannot be null, unlike the two
     * BigDecimal fields.
     */
    private int status;

    /**
     * BigDecimal keeps total and curbalance exact. Both start null, and nothing here checks their
     * scale or sign.
     */
    private BigDecimal total;

    private BigDecimal curbalance;

    public String getApplydate() {
        return applydate;
    }

    public void setApplydate(String applydate) {
        this.applydate = applydate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public BigDecimal getCurbalance() {
        return curbalance;
    }

    public void setCurbalance(BigDecimal curbalance) {
        this.curbalance = curbalance;
    }
}
