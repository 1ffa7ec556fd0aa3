package com.belrevex.lepaoplus.model.sport;

import com.belrevex.lepaoplus.core.MCException;

import java.util.ArrayList;

/**
 * Server calls for exercises. Each one declares MCException, which callers must handle.
 */
public interface ExerciseRest {
	
	public int uploadExercise(Exercise model) throws MCException;
	
	public int uploadPersonalSport(Exercise model) throws MCException;
	
	public void deleteExercise(int exerciseId) throws MCException;

	public String downloadExercise(long exerciseId, int sportType) throws MCException;

	public ArrayList<Exercise> getPersonalSports(int sportType, int exerciseId) throws MCException;

}
