package com.ralrefen.openlauncher.model;

import android.net.Uri;

/** A contact with a phone number, as the search panel lists it. */
public class ContactItem {

    private final String name;
    private final String phoneNumber;
    private final Uri uriThumbnail;
    private final Uri uriPerson;

    public ContactItem(String name, String phoneNumber, Uri uriThumbnail, Uri uriPerson) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.uriThumbnail = uriThumbnail;
        this.uriPerson = uriPerson;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** The contact's photo, or null. */
    public Uri getUriThumbnail() {
        return uriThumbnail;
    }

    /** The contact, for opening it in the contacts app. */
    public Uri getUriPerson() {
        return uriPerson;
    }
}
