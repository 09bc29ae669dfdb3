package model;

// "data" of the product version lookup; no caller reads its fields.
public class GDPRForceUpdateDetails {
}
