package com.eldara.master.listener;

import com.baidu.location.BDLocation;

/**
 * Description: 定位接口<br/>
 */
public interface OnLocationListener {

    /**
     * description:定位成功
     * @param location 位置信息
     */
    void onLocationReceived(BDLocation location);

    /**
     * description:定位失败
     */
    void onLocationFailed();

}
