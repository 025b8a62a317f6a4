/*
 * A greenDAO converter that stores an UploadType by constant name and rebuilds it with valueOf.
 * Renaming a constant breaks rows already saved.
 */
package com.drarara.cmskit.type.converter;

import com.drarara.cmskit.type.UploadType;

import org.greenrobot.greendao.converter.PropertyConverter;

public class UploadTypeConverter implements PropertyConverter<UploadType, String> {

    @Override
    public UploadType convertToEntityProperty(String databaseValue) {
        return UploadType.valueOf(databaseValue);
    }

    @Override
    public String convertToDatabaseValue(UploadType entityProperty) {
        return entityProperty.name();
    }
}
