package com.loopj.http.data;

import com.loopj.http.entity.MasterHomePage;

/**
 * A mechanic's profile (user/getinfo): the home-page profile plus follower count, level and
 * self-introduction.
 */
public class Master extends MasterHomePage.MasterHomePageResult {
    private int follower_count;
    private int level;
    private String word;

    public int getFollower_count() { return follower_count; }

    public void setLevel(int level) { this.level = level; }

    public String getWord() { return word; }
}
