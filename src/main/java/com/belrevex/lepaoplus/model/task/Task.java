/*
 * Declares an empty task model type with no fields or behavior.
 */
package com.belrevex.lepaoplus.model.task;

public class Task {
}
