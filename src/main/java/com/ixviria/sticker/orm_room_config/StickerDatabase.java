/*
 * Declares a Room database at schema version 1 that holds only PincodeEntity rows, reached through
 * the abstract getPincodeDao accessor.
 */
package com.ixviria.sticker.orm_room_config;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.ixviria.sticker.orm_room_dao.PincodeDao;
import com.ixviria.sticker.orm_room_entity.PincodeEntity;

@Database(entities = {PincodeEntity.class}, version = 1, exportSchema = false)
public abstract class StickerDatabase extends RoomDatabase {
    public abstract PincodeDao getPincodeDao();
}
