/*
 * A greenDAO converter that stores a DataState as its constant name and restores it with valueOf.
 * Renaming a constant therefore breaks rows already written.
 */
package com.drarara.cmskit.type.converter;

import com.drarara.cmskit.type.DataState;

import org.greenrobot.greendao.converter.PropertyConverter;

public class DataStateConverter implements PropertyConverter<DataState, String> {

    @Override
    public DataState convertToEntityProperty(String databaseValue) {
        return DataState.valueOf(databaseValue);
    }

    @Override
    public String convertToDatabaseValue(DataState entityProperty) {
        return entityProperty.name();
    }
}
