/*
 * A custom attachment of the Sticker type holding two strings, catalog and chartlet. packData
 * writes them under keys of the same names and parseData restores both from that JSON, so the two
 * methods must keep the keys in step.
 */
package com.seldeto.medicalcare.CustomMessage;

import com.alibaba.fastjson.JSONObject;

/**
 * 贴图（大表情）消息: catalog 是表情组名, chartlet 是该组内的图片文件名
 */
public class StickerAttachment extends CustomAttachment {

    private static final String KEY_CATALOG = "catalog";
    private static final String KEY_CHARTLET = "chartlet";

    private String catalog;
    private String chartlet;

    public StickerAttachment() {
        super(CustomAttachmentType.Sticker);
    }

    public StickerAttachment(String catalog, String chartlet) {
        // Calls this() first so the Sticker type is passed to the superclass before the two fields
        // are filled.
        this();
        this.catalog = catalog;
        this.chartlet = chartlet;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_CATALOG, catalog);
        data.put(KEY_CHARTLET, chartlet);
        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        // fastjson getString yields null for a missing key, so a message packed without catalog or
        // chartlet parses back to null fields.
        this.catalog = data.getString(KEY_CATALOG);
        this.chartlet = data.getString(KEY_CHARTLET);
    }

    public String getCatalog() {
        return catalog;
    }

    public String getChartlet() {
        return chartlet;
    }
}
