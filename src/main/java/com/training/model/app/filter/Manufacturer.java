/*
 * Adds no members to FilterEntity; it only gives manufacturers their own type.
 */
package com.training.model.app.filter;

public class Manufacturer extends FilterEntity {
}
