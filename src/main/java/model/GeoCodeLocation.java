package model;

// Answer of the geocoding lookup (getLocationFromPostCode); no caller reads its fields.
public class GeoCodeLocation {
}
