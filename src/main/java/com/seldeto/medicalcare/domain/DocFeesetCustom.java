/*
 * Holds one doctor's fee settings: a minute count, a one-time fee, a per-minute overtime fee, a
 * start price and an update date string. All members are plain getters and setters with no
 * trimming or validation, so null and negative amounts are stored as given.
 */
package com.seldeto.medicalcare.domain;

import java.math.BigDecimal;

public class DocFeesetCustom {
    private String id;
    private Integer feeminute;
    private String doctorid;
    private String updatedate;
    /**
     * BigDecimal amounts keep exact decimal values, while feeminute stays a nullable Integer.
     */
    private BigDecimal onetimefee;
    private BigDecimal overtimeoneminutefee;
    /**
     * Spelled startPrice here, while the appointment and slot classes use startprice. Any
     * name-based mapping must therefore use the spelling that matches each class.
     */
    private BigDecimal startPrice;

    
    public BigDecimal getStartPrice() {
		return startPrice;
	}

	public void setStartPrice(BigDecimal startPrice) {
		this.startPrice = startPrice;
	}

	public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getFeeminute() {
        return feeminute;
    }

    public void setFeeminute(Integer feeminute) {
        this.feeminute = feeminute;
    }

    public String getDoctorid() {
        return doctorid;
    }

    public void setDoctorid(String doctorid) {
        this.doctorid = doctorid;
    }

    public String getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(String updatedate) {
        this.updatedate = updatedate;
    }

    public BigDecimal getOnetimefee() {
        return onetimefee;
    }

    public void setOnetimefee(BigDecimal onetimefee) {
        this.onetimefee = onetimefee;
    }

    public BigDecimal getOvertimeoneminutefee() {
        return overtimeoneminutefee;
    }

    public void setOvertimeoneminutefee(BigDecimal overtimeoneminutefee) {
        this.overtimeoneminutefee = overtimeoneminutefee;
    }
}
