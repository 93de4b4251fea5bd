/*
 * Text-only holder for one service row; every field is a String and starts null.
 */
package com.ralvovo.gulou.bean;

/**
 * 服务列表的一行。
 */
public class BuyServiceEntity {
    private String serviceName;
    private String serviceDetail;
    /**
     * Prices are kept as text, so any arithmetic or comparison needs parsing first; no format is
     * checked here.
     */
    private String serviceNowPrice;
    private String serviceOldPrice;
    /**
     * distance and sold are also stored as given, with no unit or number format enforced.
     */
    private String distance;
    private String sold;

    public String getServiceName() { return serviceName; }
    public void setServiceName(String serviceName) { this.serviceName = serviceName; }
    public String getServiceDetail() { return serviceDetail; }
    public void setServiceDetail(String serviceDetail) { this.serviceDetail = serviceDetail; }
    public String getServiceNowPrice() { return serviceNowPrice; }
    public void setServiceNowPrice(String serviceNowPrice) { this.serviceNowPrice = serviceNowPrice; }
    public String getServiceOldPrice() { return serviceOldPrice; }
    public void setServiceOldPrice(String serviceOldPrice) { this.serviceOldPrice = serviceOldPrice; }
    public String getDistance() { return distance; }
    public void setDistance(String distance) { this.distance = distance; }
    public String getSold() { return sold; }
    public void setSold(String sold) { this.sold = sold; }
}
