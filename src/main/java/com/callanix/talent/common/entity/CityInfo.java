/*
 * A mutable holder for a location's province, city and area names, their pinyin forms, and a
 * manual-selection flag. Setters fill it, and only the province and city pinyin can be read back
 * here.
 */
package com.callanix.talent.common.entity;

/**
 * A city: names and their pinyin, as the weather notes take them.
 */
public class CityInfo {

    private String mProvinceName;
    private String mCityName;
    private String mCityAreaName;
    private String mProvinceNamePinYin;
    private String mCityNamePinYin;
    private String mCityAreaNamePinYin;
    /**
     * Set only through setIsManualSelected and false until then.
     */
    private boolean mIsManualSelected;

    public void setProvinceName(String provinceName) {
        mProvinceName = provinceName;
    }

    public void setCityName(String cityName) {
        mCityName = cityName;
    }

    public void setCityAreaName(String cityAreaName) {
        mCityAreaName = cityAreaName;
    }

    public String getProvinceNamePinYin() {
        return mProvinceNamePinYin;
    }

    public void setProvinceNamePinYin(String provinceNamePinYin) {
        mProvinceNamePinYin = provinceNamePinYin;
    }

    public String getCityNamePinYin() {
        return mCityNamePinYin;
    }

    public void setCityNamePinYin(String cityNamePinYin) {
        mCityNamePinYin = cityNamePinYin;
    }

    public void setCityAreaNamePinYin(String cityAreaNamePinYin) {
        mCityAreaNamePinYin = cityAreaNamePinYin;
    }

    public void setIsManualSelected(boolean isManualSelected) {
        mIsManualSelected = isManualSelected;
    }
}
