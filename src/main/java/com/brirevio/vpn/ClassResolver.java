package com.brirevio.vpn;

/**
 * Resolves a class of the SDK by the table and id numbers its callers name it by. It holds no
 * table of those ids, so every lookup throws ClassNotFoundException.
 */
public class ClassResolver {

    public static Object resolve(char kind, int table, int id) throws ClassNotFoundException {
        // For example, table 3 and id 17 give the message "class #3/17".
        throw new ClassNotFoundException("class #" + table + "/" + id);
    }
}
