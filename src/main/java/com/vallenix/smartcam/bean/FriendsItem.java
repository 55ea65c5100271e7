/*
 * Declares an empty public class with no fields or methods.
 */
package com.vallenix.smartcam.bean;

public class FriendsItem {
}
