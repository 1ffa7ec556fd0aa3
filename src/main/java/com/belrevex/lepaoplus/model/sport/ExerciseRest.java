/*
 * Declares remote calls for exercises: two uploads returning an int, delete by id, a paged
 * download since a sync time returned as a String, and a monthly personal-sport list. Each call
 * signals failure with MCException.
 */
package com.belrevex.lepaoplus.model.sport;

import com.belrevex.lepaoplus.core.MCException;

import java.util.ArrayList;

public interface ExerciseRest {
	
	public int uploadExercise(Exercise exercise) throws MCException;
	
	public int uploadPersonalSport(Exercise personalSport) throws MCException;
	
	public void deleteExercise(int exerciseId) throws MCException;

	public String downloadExercise(long lastSyncTime, int pageIndex) throws MCException;

	public ArrayList<Exercise> getPersonalSports(int year, int month) throws MCException;

}
