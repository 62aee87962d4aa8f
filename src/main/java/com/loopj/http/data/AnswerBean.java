package com.loopj.http.data;

import java.io.Serializable;

public class AnswerBean {

    /**
     * A service a mechanic offers, listed on the mechanic's home page.
     */
    public static class MasterServiceItem implements Serializable {
    }
}
