package com.training.tracker.app;

import android.app.Application;

/**
 * Application base of the offline tracker. It keeps which dialog the tracker screens are showing,
 * so a dialog rebuilt by onPrepareDialog knows whether it adds, edits or comments.
 */
public class WorkoutTrackerApp extends Application {

	/**
	 * DEFAULT until a screen sets another mode. ADD and ADD_2 add a day or an exercise, EDIT renames
	 * a day and ADD_COMMENT comments on an exercise.
	 */
	public enum DialogStatus {
		DEFAULT, ADD, ADD_2, EDIT, ADD_COMMENT
	}

	/**
	 * One value for the whole process: the mode set last wins, whichever screen set it.
	 */
	private DialogStatus currentExerciseDialogStatus = DialogStatus.DEFAULT;

	public DialogStatus getCurrentExerciseDialogStatus() {
		return currentExerciseDialogStatus;
	}

	public void setCurrentExerciseDialogStatus(DialogStatus currentExerciseDialogStatus) {
		this.currentExerciseDialogStatus = currentExerciseDialogStatus;
	}
}
