// Stand-in for Google Play services' BitmapDescriptor, which is not served here: the image of a marker, which
// the stand-in map does not draw.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
