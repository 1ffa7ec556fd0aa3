/*
 * Keeps a user's exercise records in step between the local ExerciseDao and the server through
 * ExerciseRest. Saves and queries go straight to the DAO. syncExercise uploads rows still held
 * only on the phone, then pulls the server pages changed since the stored LAST_SYNC_TIME, then
 * calls uploadLocalPhoto to push pending photos. The syncing and uploadPhotoing flags keep a
 * second sync or photo upload from starting while one is running. updateExercise edits the
 * exercise held by setExercise, so setExercise must be called first.
 */
package com.belrevex.lepaoplus.mediator;

import com.belrevex.lepaoplus.MainApplication;
import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.core.MCSharePreference;
import com.belrevex.lepaoplus.core.exception.MCNetworkException;
import com.belrevex.lepaoplus.core.http.Http;
import com.belrevex.lepaoplus.core.http.JsonUtil;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.model.sport.ExerciseDao;
import com.belrevex.lepaoplus.model.sport.ExercisePhoto;
import com.belrevex.lepaoplus.model.sport.ExerciseRest;
import com.belrevex.lepaoplus.model.sport.ExerciseStatistics;
import com.belrevex.lepaoplus.util.Constant;
import com.belrevex.lepaoplus.util.ImageTransferUtil;
import com.belrevex.lepaoplus.util.NetUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class ExerciseMediator {

    private static final String TAG = ExerciseMediator.class.getSimpleName();

    private boolean syncing;

    private ExerciseDao exerciseDao;
    private ExerciseRest exerciseRest;

    public ExerciseMediator(ExerciseDao personalSportDao, ExerciseRest personalSportRest) {
        this.exerciseDao = personalSportDao;
        this.exerciseRest = personalSportRest;
    }

    /**
     * The row is inserted under the id that getLowId returns, not a server id. uploadExercise
     * later treats an id of zero or below as not yet uploaded, and deleteExercise skips the server
     * for ids below zero.
     */
    public void saveExercise(Exercise ps) {
        int lowId = exerciseDao.getLowId();
        MCLog.i(TAG, "lowId = " + lowId);
        ps.setId(lowId);
        exerciseDao.insert(ps);
    }
    
    /**
     * Reads the id from the exercise field. If setExercise was never called, exercise is null and
     * getId throws NullPointerException.
     */
    public void updateExercise(String rmark,ArrayList<ExercisePhoto> exercisePhotos){
    	exerciseDao.updateExercise(exercise.getId(),rmark,exercisePhotos);
    }
    
    public ArrayList<Exercise> updateVisitorData(int userId) {
    	return exerciseDao.updateVisitorData(userId);
	}
    
    public void deleteExercisesByUserId(int userId){
    	exerciseDao.deleteExercisesByUserId(userId);
    }

    /**
     * Returns false only when an MCException is thrown. Exceptions of any other type are not
     * caught here.
     */
    public Boolean deleteExercise(int exerciseId) {
        // delete from the both server and local.
        try {
            // The server delete runs first. If it throws, the local row is kept and false is
            // returned. A run never uploaded (a negative local id) has no server copy and is
            // deleted on the phone alone.
            if (exerciseId >= 0) {
                exerciseRest.deleteExercise(exerciseId);
            }
            exerciseDao.deleteExercise(exerciseId);
        } catch (MCException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean isDataExist(int userId) {
        return exerciseDao.isDataExist(userId);
    }

    public ArrayList<Exercise> getLocalPersonalSports(int userID, int year, int month, int pageNumber, int pageSize) {
        return exerciseDao.query(userID, year, month, pageNumber, pageSize);
    }

    public int getLocalPersonalSportsCont(int userID, int year, int month) {
        return exerciseDao.queryExerciseMonthConts(userID, year, month);
    }

    public ExerciseStatistics getStatistics(int userId) {
        return exerciseDao.getStatistics(userId);
    }

    /**
     * get the last exercise.
     * 
     * @return exercise
     */
    public Exercise getLastPersonalSport(int userId) {
        return exerciseDao.getLastExercise(userId);
    }

    public boolean isSyncing() {
        return syncing;
    }

    /**
     * <p>
     * 该方法先上传本地运动数据,然后下载服务器上的运动数据,成功后保存到本地.
     * </p>
     * <p>
     * 如果用户未登录,直接返回.
     * </p>
     * <p>
     * 网络不可用时直接返回.
     * </p>
     * */
    public void syncExercise(int userId) {
        if (userId <= 0)
            return;

        if (!NetUtil.isNetworkAvailable(MainApplication.Instance()))
            return;

        // The flag is set before any work starts and cleared only after the photo upload at the
        // end, so a call made during a sync returns at once.
        if (syncing)
            return;

        syncing = true;

        // upload local data.
        ArrayList<Exercise> localData = exerciseDao.queryLocal(userId);
        if (localData != null) {
            // Each run is uploaded on its own. A failed upload is only printed and leaves the row
            // with its local id, so the next sync picks it up again. On success, updateExerciseId
            // replaces the local id with the server id.
            for (Exercise ps : localData) {
                try {
                    int id = exerciseRest.uploadExercise(ps);
                    exerciseDao.updateExerciseId(ps, id);
                } catch (MCException e) {
                    e.printStackTrace();
                }
            }
        }

        // download data from server to local.
        int pageIndex = 0;
        // Starting at 1 makes the loop request page 0 once. The first response then replaces
        // pageCount. For example, if the server reports 3, pages 0, 1 and 2 are fetched, all with
        // the same lastUpdatedTime.
        int pageCount = 1;
        // Set by each page; a page without data ends the download before it is stored.
        long currentTime = 0;
        // When no time has been stored, 0 is sent.
        long lastUpdatedTime = MCSharePreference.getLong(MCSharePreference.LAST_SYNC_TIME, 0);
        try {
            // Any exception, from the network or from JSON parsing, leaves the loop before the
            // sync time is written. Pages already passed to saveIfNotExist stay saved, and the
            // next sync asks again from the old time.
            while (pageIndex < pageCount) {
                String jsonStr = exerciseRest.downloadExercise(lastUpdatedTime, pageIndex);

                // A response of two characters or fewer holds no page: the download stops there as
                // failed, so the stored sync time is kept.
                if (jsonStr != null && !"".equals(jsonStr) && jsonStr.length() > 2) {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    pageCount = jsonObject.getInt("pageCount");
                    // Every page overwrites this value. The one from the last page is what gets
                    // stored as LAST_SYNC_TIME and sent on the next sync.
                    currentTime = jsonObject.getLong("currentTime");
                    String exercises = jsonObject.getString("exercises");
                    ArrayList<Exercise> objList = JsonUtil.toList(exercises, Exercise.class);
                    // save to the local database.
                    exerciseDao.saveIfNotExist(objList);
                } else {
                    throw new MCNetworkException();
                }
                ++pageIndex;
            }

            // save sync time
            MCSharePreference.put(MCSharePreference.LAST_SYNC_TIME, currentTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // upload the local exerciseSnapshot photo.
        uploadLocalPhoto();
        // Runs whether or not the download failed, so pending photos are tried on every sync that
        // got past the early returns.
        syncing = false;
    }

    /**
     * Set only inside the synchronized block below and cleared after the loop. It is volatile so
     * the cleared value is seen by the next thread that checks it.
     */
    volatile boolean uploadPhotoing = false;

    /**
     * 上传所有未上传的照片,并保存Id
     */
    public void uploadLocalPhoto() {
        // The check and the set happen together under the lock, so only one thread can start the
        // upload. A second caller returns at once instead of waiting.
        synchronized (this) {
            if (uploadPhotoing == false) {
                uploadPhotoing = true; // add flag to make sure that only one
                                       // thread one time .
            } else {
                return;
            }
        }

        ArrayList<ExercisePhoto> localPhotos = exerciseDao.getLocalPhotos();
        // A thrown exception skips to the next photo. A null image URL breaks out of the loop and
        // leaves the remaining photos for a later call.
        for (ExercisePhoto exercisePhoto : localPhotos) {
            try {
                // 先上传图片,拿到图片在服务器上的地址
                String imgURL = ImageTransferUtil.uploadImage("https://server.example/magic/upload/uploadExerciseImage",
                        Constant.PATH_EXERCISE_PHOTO_DIR + File.separator + exercisePhoto.getPath());
                // The server path is set on the object even when it is null, but the DAO is only
                // updated in the non-null branch.
                exercisePhoto.setServerPath(imgURL);
                MCLog.i(TAG, "serverPath:" + imgURL);
                if (imgURL != null) {
                    String jsonStr = Http.post("https://server.example/magic/s/v1/exercise/uploadImageInfo", new String[]{"exercisePhoto"},
                            new Object[]{JsonUtil.toJson(exercisePhoto)});
                    JSONObject jobj = new JSONObject(jsonStr);
                    // The id returned by the server replaces the photo's local id before
                    // updateExercisePhoto writes the record.
                    int serverId = jobj.getInt("exercisePhotoId");
                    exercisePhoto.setId(serverId);
                    exerciseDao.updateExercisePhoto(exercisePhoto);
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            // stop when the image upload returned no server path
            break;
        }
        uploadPhotoing = false;
    }

    /**
     * Checks whether the finished exercise reaches the user's goal.
     */
    public boolean checkGoalHit(int userId, Exercise exercise) {
        // The goal type is read per user. The default, SPORT_MODE_NORMAL, matches neither case, so
        // it always returns false.
        int goalType = MCSharePreference.getInt(userId, MCSharePreference.SPORT_MODE, Constant.SPORT_MODE_NORMAL);
        boolean isHit = false;

        switch (goalType) {
            case Constant.SPORT_MODE_DURATION: {
                String value = MCSharePreference.getString(userId, MCSharePreference.SPORT_MODE_DURATION_VALUE, "5");
                // The stored value is in minutes and is converted to the unit getDuration is
                // compared in. The default "5" gives 5 × 60 × 1000 = 300000, and the goal counts
                // as hit only if the duration is strictly greater. A non-numeric stored string
                // throws NumberFormatException.
                if (Long.valueOf(value) * 60 * 1000L < exercise.getDuration()) {
                    isHit = true;
                }
            }
                break;
            case Constant.SPORT_MODE_DISTANCE: {
                String value = MCSharePreference.getString(userId, MCSharePreference.SPORT_MODE_DISTANCE_VALUE, "2.5");
                // The value is multiplied by 1000 before comparing with getDistance. The default
                // "2.5" gives 2500, again with a strictly-greater test.
                if (Double.valueOf(value) * 1000 < exercise.getDistance()) {
                    isHit = true;
                }
            }
                break;
            default:
                break;
        }
        return isHit;
    }

    /**
     * Set through setExercise and read by updateExercise.
     */
    private Exercise exercise;

    public Exercise getExercise() {
        return exercise;
    }

    public void setExercise(Exercise exercise) {
        this.exercise = exercise;
    }

    /**
     * Only an id of zero or below is uploaded. A positive id is taken as already on the server,
     * and the call does nothing. An MCException from the upload reaches the caller before the
     * local id is replaced, and then no photos are tried.
     */
    public void uploadExercise(Exercise exercise) throws MCException {
        if (exercise.getId() <= 0) {
            int id = exerciseRest.uploadExercise(exercise);
            exerciseDao.updateExerciseId(exercise, id);
            // 尝试上传本地图片
            uploadLocalPhoto();
        }
    }

    /**
     * Returns the raw JSON page that syncExercise parses; here the caller does the parsing.
     */
    public String getLoadExercisMessage(long currentTime, int pageIndex) throws MCException {
        return exerciseRest.downloadExercise(currentTime, pageIndex);
    }

    public void saveIfNotExist(ArrayList<Exercise> objList) {
        exerciseDao.saveIfNotExist(objList);
    }

}
