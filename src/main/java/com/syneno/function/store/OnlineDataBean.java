package com.syneno.function.store;

import java.util.List;

/**
 * One entry of the effects store's catalogue as the server sends it: an effect package or a group
 * of them (child), with where its files and preview images lie (hostname + path + file).
 */
public class OnlineDataBean {
    private String id = "";
    private int type;
    private String hostname = "";
    private String path = "";
    private String name = "";
    private String pkgName = "";
    private String color;
    private String title;
    private String detailed;
    private String wh;
    private String downloadUrl = "";
    private boolean needBuy;
    private String smallImg;
    private String mediumImg;
    private String bigImg;
    private String sv;
    private boolean nsv;
    private String tutorialUrl = "";
    private String tutorialDescription;
    private String recommends;
    private String flow;
    private boolean zip;
    private List<OnlineDataBean> child;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetailed() {
        return detailed;
    }

    public void setDetailed(String detailed) {
        this.detailed = detailed;
    }

    public String getWh() {
        return wh;
    }

    public void setWh(String wh) {
        this.wh = wh;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public boolean isNeedBuy() {
        return needBuy;
    }

    public void setNeedBuy(boolean needBuy) {
        this.needBuy = needBuy;
    }

    public String getSmallImg() {
        return smallImg;
    }

    public void setSmallImg(String smallImg) {
        this.smallImg = smallImg;
    }

    public String getMediumImg() {
        return mediumImg;
    }

    public void setMediumImg(String mediumImg) {
        this.mediumImg = mediumImg;
    }

    public String getBigImg() {
        return bigImg;
    }

    public void setBigImg(String bigImg) {
        this.bigImg = bigImg;
    }

    public String getSv() {
        return sv;
    }

    public void setSv(String sv) {
        this.sv = sv;
    }

    public boolean getNsv() {
        return nsv;
    }

    public void setNsv(boolean nsv) {
        this.nsv = nsv;
    }

    public String getTutorialUrl() {
        return tutorialUrl;
    }

    public void setTutorialUrl(String tutorialUrl) {
        this.tutorialUrl = tutorialUrl;
    }

    public String getTutorialDescription() {
        return tutorialDescription;
    }

    public void setTutorialDescription(String tutorialDescription) {
        this.tutorialDescription = tutorialDescription;
    }

    public String getRecommends() {
        return recommends;
    }

    public void setRecommends(String recommends) {
        this.recommends = recommends;
    }

    public String getFlow() {
        return flow;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public boolean getZip() {
        return zip;
    }

    public void setZip(boolean zip) {
        this.zip = zip;
    }

    public List<OnlineDataBean> getChild() {
        return child;
    }

    public void setChild(List<OnlineDataBean> child) {
        this.child = child;
    }
}
