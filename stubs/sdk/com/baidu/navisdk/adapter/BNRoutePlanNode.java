package com.baidu.navisdk.adapter;

/** Stand-in for the Baidu navigation SDK's BNRoutePlanNode (not served by any registry): one point of a route. */
public class BNRoutePlanNode {

    private final double longitude;
    private final double latitude;

    private BNRoutePlanNode(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public static class Builder {
        private double longitude;
        private double latitude;

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public BNRoutePlanNode build() {
            return new BNRoutePlanNode(longitude, latitude);
        }
    }
}
