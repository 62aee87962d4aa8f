/*
 * Flat, read-only record of a customer. It holds identity strings (uid, name, user_name,
 * avatar_file, title), car details (car, model year and name, brand, series, recent series),
 * rating strings and a list of CommentTag. Every field is returned exactly as stored.
 */
package com.loopj.http.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A customer as the order and question responses describe it.
 */
public class UserBean implements Serializable {
    private String uid;
    /**
     * name and user_name are separate fields. Neither getter falls back to the other, so a caller
     * must pick the one its response fills.
     */
    private String name;
    private String user_name;
    private String avatar_file;
    private String title;
    private String car;
    private String avg_append;
    /**
     * avg_append, favorable_rate_str and credit_score are strings. They can be shown directly but
     * must be parsed before any arithmetic.
     */
    private String favorable_rate_str;
    private String model_year;
    private String model_name;
    private String brand_name;
    private String series_name;
    private String car_series_recently;
    private String credit_score;
    /**
     * commented_tags is null until assigned, so check it before iterating.
     */
    private List<CommentTag> commented_tags;

    public String getUid() { return uid; }

    public String getName() { return name; }

    public String getUser_name() { return user_name; }

    public String getAvatar_file() { return avatar_file; }

    public String getTitle() { return title; }

    public String getCar() { return car; }

    public String getAvg_append() { return avg_append; }

    public String getFavorable_rate_str() { return favorable_rate_str; }

    public String getModel_year() { return model_year; }

    public String getModel_name() { return model_name; }

    public String getBrand_name() { return brand_name; }

    public String getSeries_name() { return series_name; }

    public String getCar_series_recently() { return car_series_recently; }

    public String getCredit_score() { return credit_score; }

    public List<CommentTag> getCommented_tags() { return commented_tags; }
}
