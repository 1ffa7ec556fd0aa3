/*
 * Declares an empty task-related type that has no members.
 */
package com.belrevex.lepaoplus.model.task;

public class TaskRest {
}
