/*
 * Holds a list of service items that callers reach through getResult().getServices(). Each item
 * keeps its type, name, icon and three status flags as strings. Both getters return null when
 * their field was never assigned, so callers check each step before using it.
 */
package com.loopj.http.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Services a mechanic can apply for. Flags are text: "0"/"1", apply_status "-1" when never
 * applied.
 */
public class OrderApplyData extends BaseEntity {
    private OrderApplyResult result;

    public OrderApplyResult getResult() { return result; }

    public static class OrderApplyResult implements Serializable {
        private List<OrderApplyServiceItem> services;

        public List<OrderApplyServiceItem> getServices() { return services; }
    }

    public static class OrderApplyServiceItem implements Serializable {
        private String service_type;
        private String service_name;
        private String icon;
        /**
         * The status flags are Strings, not numbers, so callers compare them with equals, not with
         * == or numeric operators.
         */
        private String is_opened;
        private String locked;
        private String apply_status;

        public String getService_type() { return service_type; }

        public String getService_name() { return service_name; }

        public String getIcon() { return icon; }

        public String getIs_opened() { return is_opened; }

        public String getLocked() { return locked; }

        public String getApply_status() { return apply_status; }
    }
}
