/*
 * Declares a controller class that has no fields or methods.
 */
package com.pritarex.tmevent.page;

public class MainActivityController {
}
