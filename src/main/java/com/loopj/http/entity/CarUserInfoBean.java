/*
 * Wraps a CarUserInfoResult that holds a single UserBean.
 */
package com.loopj.http.entity;

import java.io.Serializable;

/**
 * 获取指定汽车主人信息
 */
public class CarUserInfoBean extends BaseEntity {

	private static final long serialVersionUID = 6692509463672553941L;

	private CarUserInfoResult result;

    public CarUserInfoResult getResult() {
        return result;
    }

    public void setResult(CarUserInfoResult result) {
        this.result = result;
    }

    /**
     * As a non-static inner class, each instance keeps a hidden reference to its CarUserInfoBean,
     * so serializing it also writes the outer object, and creating one needs an outer instance.
     */
    public class CarUserInfoResult implements Serializable {

		private static final long serialVersionUID = -5075619320082763771L;
		private UserBean user;

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

    }

}
