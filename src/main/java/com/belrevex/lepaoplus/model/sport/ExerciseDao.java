/*
 * Declares local storage operations for exercise records: saving, inserting, deleting by user or
 * by id, replacing a record's id, updating remark and photos, and querying by user, by year and
 * month with paging, or for statistics and photos. Only signatures are given, so behaviour on
 * missing rows or duplicates rests with the implementation.
 */
package com.belrevex.lepaoplus.model.sport;

import java.util.ArrayList;
import java.util.List;

public interface ExerciseDao {
	
	/**
	 * 运动轨迹记录若存在则不添加
	 * @param exercises
	 */
	public void saveIfNotExist(List<Exercise> exercises);
	
	/**
	 * 根据userId获取最后一次运动轨迹记录
	 * @param userId
	 */
	public Exercise getLastExercise(int userId);
	
	/**
	 * 添加新运动数据
	 */
	public int insert(Exercise exercise);
	/**
	 * 删除运动轨迹
	 * @param userId
	 */
	public void deleteExercisesByUserId(int userId);
	
	/**
	 * 根据app服务端返回的自己的exercise id来更新自己本地的id
	 * @param newId
	 */
	public void updateExerciseId(Exercise exercise, int newId);
	
	public void updateExercise(int exerciseId, String remark, List<ExercisePhoto> exercisePhotos);
	
	/** 更新图片的路径和是否上传状态
	 * @param exercisePhoto
	 */
	public void updateExercisePhoto(ExercisePhoto exercisePhoto);
	
	public ArrayList<Exercise> updateVisitorData(int userId);
	
	public ArrayList<Exercise> queryLocal(int userId);
	public ExerciseStatistics getStatistics(int userId);
	
	/**
	 * start and pageSize page through the records matching userId, year and month.
	 */
	public ArrayList<Exercise> query(int userId, int year, int month, int start, int pageSize);
	public ArrayList<ExercisePhoto> getLocalPhotos();
	
	public boolean isDataExist(int userId);
	
	public void deleteExercise(int exerciseId);
	
	public int getLowId();

	public int queryExerciseMonthConts(int userId, int year, int month);
	
}
