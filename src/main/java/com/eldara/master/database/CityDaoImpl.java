/*
 * Reads every row of the city table through CityDatabaseManager and maps each one to a CityBean,
 * ordered by the letter column.
 */
package com.eldara.master.database;

import android.content.Context;
import android.database.Cursor;

import com.eldara.master.model.CityBean;

import java.util.ArrayList;
import java.util.List;

public class CityDaoImpl implements CityDao {

    private CityDatabaseManager cityDb ;

    public CityDaoImpl(Context context){
        this.cityDb = new CityDatabaseManager(context);
    }

    @Override
    public List<CityBean> getCities() {
        List<CityBean> cities = new ArrayList<>();
        String sql = "select * from city ORDER BY letter asc ";
        // Null selection args match the SQL, which has no placeholders; an empty table gives an
        // empty list.
        Cursor cursor = cityDb.query(sql, null);
        while(cursor.moveToNext()){
            CityBean cityBean = new CityBean();
            cityBean.setCid(cursor.getString(cursor.getColumnIndex("id")));
            cityBean.setName(cursor.getString(cursor.getColumnIndex("name")));
            cityBean.setLetter(cursor.getString(cursor.getColumnIndex("letter")));
            cities.add(cityBean);
        }
        // The cursor is closed here because query hands it to the caller.
        cursor.close();
        return cities;
    }
}
