package com.adventnet.netvax.client.action;

/**
 * The add-schedule form: the schedule type (Hourly, Daily, Weekly, Monthly or Once), the start
 * date (MM/DD/YYYY) and time (hours and minutes), the hourly interval, the days of a weekly
 * schedule (Sunday ... Saturday) and the day of a monthly one, as the user entered them.
 */
public class ScheduleActionForm {
    private String scheduleType;
    private String hourlyStartDate;
    private String hourlyStartTimeH;
    private String hourlyStartTimeM;
    private String hourlyInterval;
    private String dailyStartDate;
    private String[] weeklyDays;
    private String monthlyDayOfMonth;
    private String onceDate;

    public String getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }

    public String getHourlyStartDate() {
        return hourlyStartDate;
    }

    public void setHourlyStartDate(String hourlyStartDate) {
        this.hourlyStartDate = hourlyStartDate;
    }

    public String getHourlyStartTimeH() {
        return hourlyStartTimeH;
    }

    public void setHourlyStartTimeH(String hourlyStartTimeH) {
        this.hourlyStartTimeH = hourlyStartTimeH;
    }

    public String getHourlyStartTimeM() {
        return hourlyStartTimeM;
    }

    public void setHourlyStartTimeM(String hourlyStartTimeM) {
        this.hourlyStartTimeM = hourlyStartTimeM;
    }

    public String getHourlyInterval() {
        return hourlyInterval;
    }

    public void setHourlyInterval(String hourlyInterval) {
        this.hourlyInterval = hourlyInterval;
    }

    public String getDailyStartDate() {
        return dailyStartDate;
    }

    public void setDailyStartDate(String dailyStartDate) {
        this.dailyStartDate = dailyStartDate;
    }

    public String[] getWeeklyDays() {
        return weeklyDays;
    }

    public void setWeeklyDays(String[] weeklyDays) {
        this.weeklyDays = weeklyDays;
    }

    public String getMonthlyDayOfMonth() {
        return monthlyDayOfMonth;
    }

    public void setMonthlyDayOfMonth(String monthlyDayOfMonth) {
        this.monthlyDayOfMonth = monthlyDayOfMonth;
    }

    public String getOnceDate() {
        return onceDate;
    }

    public void setOnceDate(String onceDate) {
        this.onceDate = onceDate;
    }
}
