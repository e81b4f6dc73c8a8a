package com.zalnovex.nets.hcesdk.orm.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite entity for the "system_param" table: one named value per row (database version, the
 * wrapped KEK and its salt, the data keys encrypted under the KEK, the default card).
 */
@DatabaseTable(tableName = "system_param")
public class SystemParamData {
    public static final String ID = "id";
    public static final String PARAMETER = "parameter";
    public static final String VALUE = "value";

    /**
     * generatedId lets the database assign id on insert; until then id stays 0.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    public long id;
    /**
     * The unique constraint makes a second insert with the same name fail, so change an existing
     * row's value instead.
     */
    @DatabaseField(columnName = PARAMETER, unique = true)
    public String parameter;
    @DatabaseField(columnName = VALUE)
    public String value;

    /**
     * No-argument constructor needed by ORMLite.
     */
    public SystemParamData() {
    }

    /**
     * Leaves id at 0 so the database assigns it when the row is created.
     */
    public SystemParamData(String parameter, String value) {
        this.parameter = parameter;
        this.value = value;
    }

    public String getParameter() {
        return parameter;
    }

    public String getValue() {
        return value;
    }

    /**
     * Only value has a setter; the parameter name is fixed once the row exists.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
