package model;

// Element of NewPostCodeLookup "data"; no caller reads its fields.
public class NewPostCodeData {
}
