package com.seldeto.medicalcare.service;

/**
 * Receives the index of the tapped tab bar item.
 */
public interface ScrollTabBarItemClickListener {

    /**
     * when tab bar's item clicked, this callback will be notify
     * @param pos index
     */
    public void onItemClick(int pos);
}
