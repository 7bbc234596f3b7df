/*
 * Carries one response's trend entries together with average speed and distance, an overall score,
 * a count and the success, note and status fields. Fields are public and also reachable through
 * getter and setter pairs that only read or write the matching field, with no checks or copies, so
 * the list passed in is stored as given.
 */
package com.tallador.digitaldriver.Screens.Insight.modelClasses;

import java.util.List;

public class DrivingTrendRes {

    public List<DrivingTrend> list;

    public Float AverageSpeed;
    public Float AverageDistance;
    public Boolean Success;
    public String Note;
    public String Status;

    /**
     * Float here, while each DrivingTrend entry holds its score as an Integer.
     */
    public Float score;

    public Integer countInFiftyKM;


    /**
     * Assigns each argument to its field; the capitalized fields need no this prefix because their
     * names differ from the parameters by case.
     */
    public DrivingTrendRes(List<DrivingTrend> list, Float averageSpeed, Float averageDistance, Boolean success, String note, String status, Float score, Integer countInFiftyKM) {
        this.list = list;
        AverageSpeed = averageSpeed;
        AverageDistance = averageDistance;
        Success = success;
        Note = note;
        Status = status;
        this.score = score;
        this.countInFiftyKM = countInFiftyKM;
    }

    public List<DrivingTrend> getList() {
        return list;
    }

    public void setList(List<DrivingTrend> list) {
        this.list = list;
    }

    public Float getAverageSpeed() {
        return AverageSpeed;
    }

    public void setAverageSpeed(Float averageSpeed) {
        AverageSpeed = averageSpeed;
    }

    public Float getAverageDistance() {
        return AverageDistance;
    }

    public void setAverageDistance(Float averageDistance) {
        AverageDistance = averageDistance;
    }

    public Boolean getSuccess() {
        return Success;
    }

    public void setSuccess(Boolean success) {
        Success = success;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public Float getScore() {
        return score;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public Integer getCountInFiftyKM() {
        return countInFiftyKM;
    }

    public void setCountInFiftyKM(Integer countInFiftyKM) {
        this.countInFiftyKM = countInFiftyKM;
    }

}
