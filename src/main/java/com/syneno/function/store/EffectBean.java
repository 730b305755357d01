package com.syneno.function.store;

import java.util.List;

/**
 * An effect package as the app keeps it: the catalogue entry with full image urls, and whether it
 * is built in (then it has an asset name and an icon resource).
 */
public class EffectBean extends OnlineDataBean {
    private List<String> smallImgUrlList;
    private List<String> midImgUrlList;
    private List<String> bigImgUrlList;
    private boolean buildin;
    private String assetName;
    private int resIconName;

    public List<String> getSmallImgUrlList() {
        return smallImgUrlList;
    }

    public void setSmallImgUrlList(List<String> smallImgUrlList) {
        this.smallImgUrlList = smallImgUrlList;
    }

    public List<String> getMidImgUrlList() {
        return midImgUrlList;
    }

    public void setMidImgUrlList(List<String> midImgUrlList) {
        this.midImgUrlList = midImgUrlList;
    }

    public List<String> getBigImgUrlList() {
        return bigImgUrlList;
    }

    public void setBigImgUrlList(List<String> bigImgUrlList) {
        this.bigImgUrlList = bigImgUrlList;
    }

    /** The first small preview url, or null. */
    public String getDefaultSmallImgUrl() {
        return smallImgUrlList != null && !smallImgUrlList.isEmpty() ? smallImgUrlList.get(0) : null;
    }

    public boolean isBuildin() {
        return buildin;
    }

    public void setBuildin(boolean buildin) {
        this.buildin = buildin;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public int getResIconName() {
        return resIconName;
    }

    public void setResIconName(int resIconName) {
        this.resIconName = resIconName;
    }
}
