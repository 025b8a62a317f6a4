/*
 * A greenDAO converter that stores a FileType as its constant name and reads it back with valueOf.
 * An unknown or null stored string throws.
 */
package com.drarara.cmskit.type.converter;

import com.drarara.cmskit.type.FileType;

import org.greenrobot.greendao.converter.PropertyConverter;

public class FileTypeConverter implements PropertyConverter<FileType, String> {

    @Override
    public FileType convertToEntityProperty(String databaseValue) {
        return FileType.valueOf(databaseValue);
    }

    @Override
    public String convertToDatabaseValue(FileType entityProperty) {
        return entityProperty.name();
    }
}
