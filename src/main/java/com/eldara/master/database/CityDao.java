/*
 * Contract for loading the full list of stored city records.
 */
package com.eldara.master.database;

import com.eldara.master.model.CityBean;

import java.util.List;

public interface CityDao {
    List<CityBean>  getCities() ;
}
