/*
 * Empty user model with no fields and only a default constructor.
 */
package com.pritarex.tmevent.model;

public class User {

    public User() {
    }
}
