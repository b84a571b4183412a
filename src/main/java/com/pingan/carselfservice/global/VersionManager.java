/*
 * Declares an empty class with no fields or methods.
 */
package com.pingan.carselfservice.global;

public class VersionManager {
}
