package com.fennolor.art.studio.social.model;

import java.util.List;

/** The community settings stored under config. */
public class Config {
    public boolean leaderBoardActive;
    public String leaderBoardMaintenanceMessage;
    public int notificationTtlDays;
    /**
     * No default list: null unless the stored config has one.
     */
    public List<HashTagCategory> hashTagCategory;
}
