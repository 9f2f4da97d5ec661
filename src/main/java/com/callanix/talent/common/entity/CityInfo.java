package com.callanix.talent.common.entity;

/**
 * A city: names and their pinyin, as the weather notes take them.
 */
public class CityInfo {

    private int mCityCode;
    private String mProvinceName;
    private String mCityName;
    private String mCityAreaName;
    private String mProvinceNamePinYin;
    private String mCityNamePinYin;
    private String mCityAreaNamePinYin;
    private boolean mIsManualSelected;

    public int getCityCode() {
        return mCityCode;
    }

    public void setCityCode(int cityCode) {
        mCityCode = cityCode;
    }

    public String getProvinceName() {
        return mProvinceName;
    }

    public void setProvinceName(String provinceName) {
        mProvinceName = provinceName;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        mCityName = cityName;
    }

    public String getCityAreaName() {
        return mCityAreaName;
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

    public String getCityAreaNamePinYin() {
        return mCityAreaNamePinYin;
    }

    public void setCityAreaNamePinYin(String cityAreaNamePinYin) {
        mCityAreaNamePinYin = cityAreaNamePinYin;
    }

    public boolean isManualSelected() {
        return mIsManualSelected;
    }

    public void setIsManualSelected(boolean isManualSelected) {
        mIsManualSelected = isManualSelected;
    }
}
