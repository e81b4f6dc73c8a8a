package com.brirevio.vpn;

/**
 * Resolves a class of the SDK by the numeric id its build gave it. The table of those ids belonged
 * to the original build and is not in the tree; its names are hidden, and none is rebuilt here, so
 * every id is unknown.
 */
public class ClassResolver {

    public static Object resolve(char kind, int table, int id) throws ClassNotFoundException {
        throw new ClassNotFoundException("class #" + table + "/" + id);
    }
}
