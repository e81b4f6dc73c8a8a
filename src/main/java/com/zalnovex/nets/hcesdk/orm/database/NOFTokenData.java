/*
 * Maps token rows to the "nof_token" table, reusing TokenData's fields and constructors and adding
 * nothing of its own.
 */
package com.zalnovex.nets.hcesdk.orm.database;

import com.zalnovex.nets.hcesdk.model.Token;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "nof_token")
public class NOFTokenData extends TokenData {

    public NOFTokenData() {
    }

    public NOFTokenData(Token token) {
        super(token);
    }
}
