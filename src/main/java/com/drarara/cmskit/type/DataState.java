package com.drarara.cmskit.type;

/**
 * State of a stored record; kept in the database by its name (DataStateConverter).
 */
public enum DataState {
    /**
     * Stored by name, so renaming a constant breaks existing rows, while reordering does not.
     */
    NORMAL,
    DELETED
}
