/*
 * Holds the database file name as a public, mutable static string.
 */
package com.ixviria.sticker.orm_room_config;

public class DbName {
    public static String DBNAME="sticker_db_orm";
}
