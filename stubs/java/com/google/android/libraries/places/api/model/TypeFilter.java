// Stand-in for the Places SDK 2.x type filter, which is not served here.
package com.google.android.libraries.places.api.model;

/**
 * Only ADDRESS here; the SDK's enum has more values.
 */
public enum TypeFilter {
    ADDRESS
}
