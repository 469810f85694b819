/*
 * Mutable JavaBean carrying two BigDecimal totals, total and totalAll; both start null, and
 * nothing here links one to the other.
 */
package com.seldeto.medicalcare.domain;

import java.math.BigDecimal;

public class DocGeneralLedgerCustom {
    private BigDecimal total;

    private BigDecimal totalAll;

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public BigDecimal getTotalAll() {
        return totalAll;
    }

    public void setTotalAll(BigDecimal totalAll) {
        this.totalAll = totalAll;
    }
}
