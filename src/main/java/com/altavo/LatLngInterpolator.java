/*
 * Strategies for finding a point part way between two coordinates, where fraction 0 gives the
 * first point and 1 the second. Linear and LinearFixed interpolate latitude and longitude in
 * degrees, while Spherical follows the great circle on a unit sphere.
 */
package com.altavo;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * Plain per-axis interpolation. Between longitudes 170 and -170 it goes the long way, passing
     * 0 at fraction 0.5.
     */
    class Linear implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lon = (b.longitude - a.longitude) * fraction + a.longitude;

            return new LatLng(lat, lon);
        }
    }

    class LinearFixed implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;

            // Take the shortest path across the 180th meridian.
            if (Math.abs(lngDelta) > 180) {
                // Example: a at 170 and b at -170 give a delta of -340, corrected to 20, so
                // fraction 0.5 yields 180. This method does not wrap the result back into range.
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            double lon = lngDelta * fraction + a.longitude;
            return new LatLng(lat, lon);
        }
    }

    class Spherical implements LatLngInterpolator {

        @Override
        public LatLng interpolate(float fraction, LatLng from, LatLng to) {
            double fromLat = Math.toRadians(from.latitude);
            double fromLng = Math.toRadians(from.longitude);
            double toLat = Math.toRadians(to.latitude);
            double toLng = Math.toRadians(to.longitude);
            double cosFromLat = Math.cos(fromLat);
            double cosToLat = Math.cos(toLat);

            // Computes Spherical interpolation coefficients.
            double angle = computeAngleBetween(fromLat, fromLng, toLat, toLng);
            double sinAngle = Math.sin(angle);
            // For near-identical points sinAngle is near zero and the weights would divide by it,
            // so the start point is returned; antipodal points also land here.
            if (sinAngle < 1E-6) {
                return from;
            }
            // Slerp weights: a falls from 1 to 0 and b rises from 0 to 1 as fraction goes from 0
            // to 1.
            double a = Math.sin((1 - fraction) * angle) / sinAngle;
            double b = Math.sin(fraction * angle) / sinAngle;

            // Converts from latLng coordinates in 3D coordinates.
            double x = a * cosFromLat * Math.cos(fromLng) + b * cosToLat * Math.cos(toLng);
            double y = a * cosFromLat * Math.sin(fromLng) + b * cosToLat * Math.sin(toLng);
            double z = a * Math.sin(fromLat) + b * Math.sin(toLat);

            // Converts the weighted 3D point back to degrees; atan2 gives the angles without first
            // scaling the vector to unit length.
            double lat = Math.atan2(z, Math.sqrt(x * x + y * y));
            double lng = Math.atan2(y, x);
            return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
        }

        /**
         * Returns the central angle in radians, not a distance in metres.
         */
        private double computeAngleBetween(double fromLat, double fromLng, double toLat, double toLng) {
            // Haversine's formula
            double lat = fromLat - toLat;
            double lng = fromLng - toLng;
            double distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(lat / 2), 2) +
                    Math.cos(fromLat) * Math.cos(toLat) * Math.pow(Math.sin(lng / 2), 2)));
            return distance;
        }
    }
}
