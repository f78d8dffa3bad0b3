/*
 * Groups the exercises of one training day under its id, name and creation time. Exercises are
 * added one at a time to a list created in the constructor, and days order by ascending id.
 */
package com.training.tracker.data;

import java.util.ArrayList;

public class TrainingInDay implements Comparable<TrainingInDay> {
    private ArrayList<Exercise> exercises;

    private int id;
    private String name;
    private long create_on;
    private String comment;
    private int entryday_entry_id;
    private String value;

    private int entryday_id;

    /**
     * _create_on is unboxed into a long, so passing null throws a NullPointerException.
     */
    public TrainingInDay(int _id, String _name, Long _create_on) {
        this.id = _id;
        this.name = _name;
        this.create_on = _create_on;
        this.exercises = new ArrayList<>();
    }

    public void addExercise(Exercise e) {
        exercises.add(e);
    }

    public ArrayList<Exercise> getExercises() {
        return exercises;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored long boxed as a Long.
     */
    public Long getCreatedOd() {
        return create_on;
    }

    @Override
    public int compareTo(TrainingInDay compareTo) {
        return id - compareTo.id;
    }

    @Override
    public String toString() {
        return "TrainingInDay " + name + " (" + id + ") from " + create_on;
    }


    public static class Exercise {
        private int id;
        private int excId;
        private String name;
        private String comment;
        private Integer max;

        /**
         * max is an Integer and may be null, unlike the int fields.
         */
        public Exercise(int _id, int _excId, String _name, String _comment, Integer _max ){
            id = _id;
            excId = _excId;
            name = _name;
            comment = _comment;
            max = _max;
        }

        public int getId() {
            return id;
        }

        public int getExcId() {
            return excId;
        }

        public String getName() {
            return name;
        }

        public String getComment() {
            return comment;
        }

        public Integer getMax() {
            return max;
        }

        @Override
        public String toString() {
            return "TrainingInDay.Exercise " + id + ", Exercise " + name + " (" + excId + "), Comment : " + comment;
        }
    }
}
